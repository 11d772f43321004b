/*
 * Shows a dialog that lists the given playlists for one channel, built from an inflated layout
 * with a vertical list and a cancel button. An empty list shows a toast instead, and no dialog is
 * opened. The adapter's selection callback is tied to both the fragment and the dialog. Focus
 * placement is posted to the list so that it runs after the dialog has been shown.
 */
package app.ui

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.z0_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.PlaylistEntity

/**
 * Shows the playlist selection dialog for a channel, or a toast when the user has no
 * playlists.
 */
class PlaylistSelectionDialog(
    private val fragment: EpgFragment,
    private val playlists: List<PlaylistEntity>,
    private val channelId: Long,
) {
    fun run() {
        // Returns early when the fragment is detached, because every requireContext call below
        // would throw.
        if (!fragment.isAdded) return
        if (playlists.isEmpty()) {
            AppUtils.makeToastFromResource(
                fragment.requireContext(),
                R.string.toast_no_playlists_for_user,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val dialogView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.dialog_multiple_playlist_selection, null)
        // The `!!` makes a layout without the list or the cancel button fail here with an
        // exception, while the title view is optional.
        val playlistRecyclerView = dialogView.findViewById<RecyclerView>(R.id.rvDialogPlaylists)!!
        val cancelButton = dialogView.findViewById<Button>(R.id.btnDialogCancel)!!
        dialogView.findViewById<TextView>(R.id.tvDialogTitle)?.setText(R.string.dialog_choisir_playlist_title)

        val dialog = AlertDialog.Builder(fragment.requireContext(), R.style.PlaylistSelectionDialogTheme)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // The dialog is created before the adapter so that the selection callback can receive it.
        val adapter = PlaylistAdapter(
            playlists,
            channelId,
            onSelected = z0_2(fragment, dialog, 4)
        )
        playlistRecyclerView.layoutManager = LinearLayoutManager(fragment.requireContext())
        playlistRecyclerView.adapter = adapter

        cancelButton.setOnClickListener(DialogDismissListener(dialog, 1))
        dialog.show()

        // Posting defers this work until the list has had a chance to lay out its rows inside the
        // now visible dialog.
        playlistRecyclerView.post(PlaylistFocusRunnable(playlists, playlistRecyclerView, channelId))
    }
}
