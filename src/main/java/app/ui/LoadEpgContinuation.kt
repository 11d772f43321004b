package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

// Coroutine body that resolves the watch stream for the given channel.
fun resolveWatchStreamBlock(
    fragment: EpgFragment,
    channelId: String,
    logoUrl: String?,
    startTime: Long,
    endTime: Long,
    matchedChannelName: String?,
    momentDiffusion: String?,
    matchedChannelSource: String?,
    matchedChannelCategory: String?,
    isFromMenu: Boolean,
    isSilent: Boolean,
    isFromWatchPlayPause: Boolean,
): suspend CoroutineScope.() -> Unit = {
    EpgFragment.resolveWatchStream(
        fragment,
        channelId,
        logoUrl,
        startTime,
        endTime,
        matchedChannelName,
        momentDiffusion,
        matchedChannelSource,
        matchedChannelCategory,
        isFromMenu,
        isSilent,
        isFromWatchPlayPause,
    )
}
