/*
 * Routes a click to one of three paths, picked by the kind code that the chosen constructor sets.
 * For kind 0 it starts a guide load coroutine on Dispatchers.IO in the fragment's view lifecycle
 * scope. For kind 1 it starts an assignment coroutine for a source id or a channel id. Both then
 * dismiss the fragment's popups. Kinds 10 and above go to onEditorClick, which subtracts 10 to get
 * the editor button number. The Ref objects are read in onClick, not in the constructors, so a
 * change made to them after the listener is built is the value that gets used.
 */
package app.ui

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.launch

import android.view.View
import androidx.media3.exoplayer.audio.m_2
import android.content.Intent
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import kotlin.jvm.internal.Ref

/**
 * Click handler for EPG entries; [kind] selects the branch: 0 and 1 for the guide's options popup,
 * 10 + n for button n of the EPG assignment editor (0 back, 1 general list, 2 EPG sources,
 * 3 search toggle, 4 automatic search, 5 text field).
 */
class EpgClickListener private constructor(
    private val kind: Int,
    private val value: Int,
    private val target: Any,
    private val startMillis: Long,
    private val endMillis: Long,
    private val ref: Any
) : View.OnClickListener {
    /**
     * Builds a kind 0 listener: value holds the source id and ref holds the BooleanRef, which is
     * read when the click happens.
     */
    constructor(
        fragment: EpgFragment,
        startMillis: Long,
        endMillis: Long,
        epgSourceId: Int,
        isFirst: Ref.BooleanRef
    ) : this(0, epgSourceId, fragment, startMillis, endMillis, isFirst)

    /**
     * Builds a kind 1 listener: value holds the channel id and ref holds the IntRef, whose element
     * can override that id when the click happens.
     */
    constructor(
        epgSourceId: Ref.IntRef,
        channelId: Int,
        fragment: EpgFragment,
        startMillis: Long,
        endMillis: Long
    ) : this(1, channelId, fragment, startMillis, endMillis, epgSourceId)

    /** Button action of the EPG assignment editor. */
    constructor(editor: EpgChannelAssignmentEditorFragment, action: Int) : this(10 + action, action, editor, 0L, 0L, Unit)

    /**
     * Read only on the kind 0 and 1 paths, where target is an EpgFragment; editor listeners keep
     * an EpgChannelAssignmentEditorFragment there instead.
     */
    private val fragment: EpgFragment get() = target as EpgFragment

    override fun onClick(view: View?) {
        if (kind >= 10) {
            onEditorClick(target as EpgChannelAssignmentEditorFragment, view)
            return
        }
        if (kind == 0) {
            val epgSourceId = this.value
            // Takes the current element of the BooleanRef at click time and passes it with the
            // time window to the load block.
            val isFirst = (this.ref as Ref.BooleanRef).element
            val pos = EpgFragment.epgRequestCount
            val lifecycleScope = m_2.c(fragment, "getViewLifecycleOwner(...)")
            val dispatcher = Dispatchers.Default
            lifecycleScope.launch(Dispatchers.IO, block = EpgLoadBlock(fragment, isFirst, startMillis, endMillis, epgSourceId))
            fragment.dismissPopups()
        } else {
            val epgSourceId = (this.ref as Ref.IntRef).element
            // A positive source id wins over the channel id. For example, an IntRef holding 0 with
            // channelId 42 gives 42, and one holding 7 gives 7.
            val pos = if (epgSourceId > 0) epgSourceId else this.value
            val pos2 = EpgFragment.epgRequestCount
            // Launches nothing when the fragment is detached or has no context, but the popups are
            // still dismissed below.
            if (fragment.isAdded && fragment.context != null) {
                val lifecycleScope = m_2.c(fragment, "getViewLifecycleOwner(...)")
                lifecycleScope.launch(block = EpgAssignmentLauncher(fragment, endMillis, startMillis, pos))
            }
            fragment.dismissPopups()
        }
    }

    private fun onEditorClick(editor: EpgChannelAssignmentEditorFragment, view: View?) {
        // Editor buttons do nothing once the editor fragment is no longer added.
        if (!editor.isAdded) return
        when (kind - 10) {
            0 -> editor.requireActivity().onBackPressedDispatcher.onBackPressed()
            // The as? cast means the list is shown only when the host is an
            // EpgChannelAssignmentActivity; with any other host nothing happens.
            1 -> (editor.activity as? EpgChannelAssignmentActivity)?.showList(editor.localChannelId, true)
            2 -> {
                val intent = Intent(editor.requireContext(), EpgSourcesAdvancedActivity::class.java)
                    .putExtra("extra_user_id", editor.userId)
                    .putExtra("extra_playlist_id", editor.playlistId)
                    .putExtra("extra_legacy_epg_url", editor.legacyEpgUrl)
                // Started for a result, so the result reaches the editor tagged with request code
                // 3001, together with the user, playlist and legacy URL extras.
                editor.startActivityForResult(intent, 3001)
            }
            3 -> {
                val container = editor.autoCandidatesContainer
                // Toggles the search area. A missing container counts as hidden, so show becomes
                // true and the search input is still made visible.
                val show = container == null || container.visibility != View.VISIBLE
                container?.visibility = if (show) View.VISIBLE else View.GONE
                editor.candidateSearchInput?.visibility = if (show) View.VISIBLE else View.GONE
                // Focus moves to the search input only when it is being shown, not when it is
                // hidden.
                if (show) editor.candidateSearchInput?.let { editor.requestInputFocus(it, true) }
            }
            // Action 5, and any higher action number, only moves focus to the clicked view, and
            // only when a view was passed.
            4 -> editor.scheduleSearch(true, true)
            else -> if (view != null) editor.requestFocusSafely(view)
        }
    }
}
