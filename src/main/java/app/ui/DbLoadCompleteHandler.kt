/*
 * Coroutine callback run when a channel group's database load finishes: it logs the counts, hands
 * channels and programs to the fragment and marks the group loaded. It then emits a no-op UI event
 * unless notification was requested, and restores focus only for the default source.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import epg.ChannelInfo

class DbLoadCompleteHandler(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val channels: ArrayList<Any>,
    private val programs: Map<Any, Any>,
    private val source: ChannelInfo,
    private val shouldNotify: Boolean,
    private val focusId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.logSecondVisit(
            "requestingProgramGuideFor:dbLoadComplete",
            "group=$groupId channels=${channels.size} programs=${programs.size}"
        )
        fragment.applyEpgData(channels, programs, source)
        fragment.onGroupLoaded(groupId)
        if (!shouldNotify) {
            fragment.emitUiEvent(NoOpPresenter.INSTANCE)
        }
        if (source == ChannelInfo.defaultInstance()) {
            fragment.channelState.selectChannel(focusId)
        }
        // READY is applied last, once data and selection are in place.
        fragment.applyPlaybackState(ErrorState.READY)
    }
}
