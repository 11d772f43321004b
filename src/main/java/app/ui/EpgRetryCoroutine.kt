/*
 * Returns a suspend block to be launched later that keeps every request argument, so the delayed
 * check can repeat the same loadEpgDataSilently call with its last flag set to true.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.time.LocalDate

// Reloads the EPG data once more if the expected group was not rendered after a short delay.
fun epgRetryBlock(
    groupId: Long,
    startTime: Long,
    endTime: Long,
    fragment: EpgFragment,
    channel: LocalDate,
    callback: Long?,
): suspend CoroutineScope.() -> Unit = {
    delay(2600L)
    if (fragment.isAdded && !fragment.isDetached) {
        if (!fragment.isRequestSuperseded(groupId, callback)) {
            val rendered = fragment.renderedGroupId()
            val expected = fragment.expectedGroupId(groupId)
            // A null rendered group counts as a mismatch, like any other group that differs from
            // the expected one.
            if (rendered == null || rendered != expected) {
                fragment.logEpgEvent(
                    "loadEpgDataSilently:failsafeRetry",
                    "group=$groupId rendered=$rendered expected=$expected token=$callback",
                )
                fragment.loadEpgDataSilently(groupId, channel, startTime, endTime, callback, true)
            }
        }
    }
}
