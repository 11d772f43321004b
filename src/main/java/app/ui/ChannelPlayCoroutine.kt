/*
 * Suspends on ChannelRepository.fetchChannel with the activity's application context, the given
 * values and a fixed 3, and returns its result.
 */
package app.ui

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import org.threeten.bp.LocalDate as ChannelInfo

suspend fun channelPlayCoroutine(
    aud: VideoPlayerActivity_TV,
    video: Long,
    bitrate: Long,
    provider: ChaineTVEntity,
    script: ChannelInfo
): Any? {
    return ChannelRepository.fetchChannel(aud.applicationContext, video, bitrate, provider, script, 3)
}
