/*
 * Loads a cached guide result into the EPG fragment, then restores the start time, selection
 * state, list scroll and time focus, in that order. The grid data must be applied before the
 * scroll steps below so that they act on the new rows.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment
import java.time.LocalDate as ChannelInfo

class ApplyCacheCoroutine(
    private val fragment: EpgFragment,
    private val channels: List<Any?>,
    private val programs: Map<Any?, Any?>,
    private val date: ChannelInfo,
    private val startMillis: Long,
    private val keepCurrent: Boolean,
    private val focusMillis: Long
) {
    fun run() {
        fragment.logSecondVisit(
            "requestingProgramGuideFor:applyCache",
            "channels=${channels.size} programs=${programs.size}"
        )

        EpgFragment.applyEpgData(fragment, channels, programs, date)

        fragment.applyStartTime(startMillis)

        if (!keepCurrent) {
            fragment.handleUiEvent(UiEvent.RESET)
        }

        // isInitialized works as a one-shot flag: the first apply jumps the guide to row 0 and
        // clears it, so later applies keep the user's scroll position.
        if (fragment.isInitialized) {
            fragment.getGuideView().scrollToPosition(0)
            fragment.isInitialized = false
        }

        // Only the current day from ChannelInfo.now() scrolls the time axis to focusMillis; any
        // other date skips this step.
        if (date == ChannelInfo.now()) {
            fragment.timeScroller.scrollTo(focusMillis)
        }
    }
}
