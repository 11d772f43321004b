/*
 * Both public loaders follow the same path. The channel is looked up in the database on the
 * calling coroutine's context, then the coroutine switches to the main thread, where
 * showDetailChannel fills the panel's views. loadProgramDetails takes the user and the programme
 * from its arguments. loadChannelDetails takes the active user from sessionManager and the
 * programme from channelSelectionListener, which the grid's long press sets.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Channel of the guide's details panel, read from the playlist (by its number, else its tvg id). */
private fun EpgFragment.findDetailChannel(userId: Long, playlistId: Long, channelId: String): ChaineTVEntity? {
    // The fragment's own DAO is used first, then the database's; with neither, the lookup gives
    // null and the panel hides the channel.
    val dao = channelDao ?: database?.getChaineTVDao() ?: return null
    val number = EpgFragment.parseChannelNumber(channelId)
    // A number lookup that finds nothing, or a channelId with no number, falls through to the tvg
    // id lookup with channelId unchanged.
    return (if (number != null) dao.findInPlaylist(number, userId, playlistId) else null)
        ?: dao.findByTvgIdInPlaylist(userId, playlistId, channelId)
}

private fun EpgFragment.showDetailChannel(
    channel: ChaineTVEntity?,
    entry: ProgramEntry?,
    detailChannelInfo: TextView?,
    detailLogo: ImageView?,
    detailProgressBar: ProgressBar?,
    detailProgressContainer: View?,
    detailProgressText: TextView?,
) {
    // The fragment may have been detached while the query ran, and no view is touched then.
    if (!isAdded) return
    if (channel == null) {
        detailChannelInfo?.visibility = View.GONE
        detailLogo?.visibility = View.GONE
    } else {
        detailChannelInfo?.text = "${channel.id}  ${channel.name}"
        detailChannelInfo?.visibility = View.VISIBLE
        if (detailLogo != null) {
            if (channel.logoUrl.isNullOrBlank()) {
                detailLogo.visibility = View.GONE
            } else {
                Glide.with(detailLogo).load(channel.logoUrl).into(detailLogo)
                detailLogo.visibility = View.VISIBLE
            }
        }
    }
    val now = System.currentTimeMillis()
    // The range is half open: with start 1000 and end 2000, now 2000 is no longer live and the
    // progress container is hidden.
    val live = entry != null && now >= entry.startTime && now < entry.endTime
    detailProgressContainer?.visibility = if (live) View.VISIBLE else View.GONE
    if (live && entry != null && detailProgressBar != null && detailProgressText != null) {
        // Without a container view, the bar itself is passed in its place.
        updateProgressDisplay(entry, detailProgressBar, detailProgressContainer ?: detailProgressBar, detailProgressText)
    }
}

/** Fills the details panel for a newly highlighted programme: its channel (from the database) and its progress. */
suspend fun EpgFragment.loadProgramDetails(
    channel: ProgramEntry,
    userId: Long,
    playlistId: Long,
    channelId: String,
    detailChannelInfo: TextView?,
    detailLogo: ImageView?,
    detailProgressBar: ProgressBar?,
    detailProgressContainer: View?,
    detailProgressText: TextView?,
) {
    val found = findDetailChannel(userId, playlistId, channelId)
    withContext(Dispatchers.Main) {
        showDetailChannel(found, channel, detailChannelInfo, detailLogo, detailProgressBar, detailProgressContainer, detailProgressText)
    }
}

/** Fills the details panel again for the last highlighted programme's channel. */
suspend fun EpgFragment.loadChannelDetails(
    playlistId: Long,
    channelId: String,
    detailChannelInfo: TextView?,
    detailLogo: ImageView?,
    detailProgressBar: ProgressBar?,
    detailProgressContainer: View?,
    detailProgressText: TextView?,
) {
    val found = findDetailChannel(sessionManager.activeUserId, playlistId, channelId)
    withContext(Dispatchers.Main) {
        showDetailChannel(found, channelSelectionListener, detailChannelInfo, detailLogo, detailProgressBar, detailProgressContainer, detailProgressText)
    }
}
