/*
 * Looks up the selected channel and its playlist name in the fragment's database, then fills the
 * channel row's views on the main thread. run() is a suspend function that does its database reads
 * on whichever dispatcher calls it. Only the final view update switches to Dispatchers.Main, where
 * StreamUiUpdate fills the views. A failed channel lookup ends run() before any view changes,
 * while a failed playlist lookup only leaves the playlist name null. The channel and view-update
 * steps rethrow coroutine cancellation instead of logging it.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelInfoLoader(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val titleView: TextView,
    private val streamName: String,
    private val logoView: ImageView,
    private val progressBar: ProgressBar,
    private val rowView: View,
    private val subtitleView: TextView
) {
    suspend fun run() {
        // If nothing matches, these defaults reach StreamUiUpdate: an empty channel name and null
        // category and playlist names, with no exception raised.
        var channelName = ""
        var categoryName: String? = null
        var playlistName: String? = null

        var chaineTvEntity: ChaineTVEntity? = null
        try {
            val selection = fragment.channelSelectionListener
            // The numeric lookup is tried first. A null number from resolveChannelNumber, or no
            // row for that number, moves on to the text fallback below.
            val numericId = fragment.resolveChannelNumber(selection)
            chaineTvEntity = if (numericId != null) {
                fragment.database.getChaineTVDao().findById(numericId)
            } else null
            if (chaineTvEntity == null) {
                // Falls back to a lookup by the selection id as text ("null" when nothing is selected)
                val fallbackKey = fragment.channelSelectionListener?.id.toString()
                chaineTvEntity = fragment.database.getChaineTVDao().findByTvgId(fallbackKey)
                    ?: fragment.database.getChaineTVDao().findByName(fallbackKey)
            }
            // Both names are trimmed. If no entity was found, the name becomes empty and the
            // category null, and the views are still updated.
            channelName = chaineTvEntity?.name?.trim() ?: ""
            categoryName = chaineTvEntity?.groupName?.trim()
        } catch (ex: Exception) {
            // Any failure in the channel lookup is logged and ends run(), so the views are left
            // unchanged.
            if (ex is CancellationException) throw ex
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "onScheduleSelected: unable to load channel",
                ex
            )
            return
        }

        // -1 marks no playlist, so the playlist query is skipped and playlistName stays null.
        if (playlistId != -1L) {
            try {
                playlistName = fragment.database.getPlaylistDao()
                    .getById(playlistId)
                    ?.name?.trim()
            } catch (ex: Exception) {
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "onScheduleSelected: unable to load playlist name",
                    ex
                )
            }
        }

        try {
            // Views are touched only inside this Main block, after all database work has finished.
            withContext(Dispatchers.Main) {
                StreamUiUpdate(
                    channelName = channelName,
                    categoryName = categoryName,
                    playlistName = playlistName,
                    titleView = titleView,
                    channelEntity = chaineTvEntity,
                    streamName = streamName,
                    fragment = fragment,
                    logoView = logoView,
                    progressBar = progressBar,
                    rowView = rowView,
                    subtitleView = subtitleView
                ).run()
            }
        } catch (ex: Exception) {
            // UI refresh failures are logged; cancellation is passed on.
            if (ex is CancellationException) throw ex
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "onScheduleSelected: unable to update channel views",
                ex
            )
        }
    }
}
