/*
 * Retries focusing a view only while a field of the fragment still holds this runnable's target
 * value, and clears that field once the view takes focus. Kind selects the field: 0 and 1 check
 * pendingFocusChannelId, 2 checks currentDayOffset, and any other kind checks
 * menuAnimationDuration. Only kind 1 reschedules itself.
 */
package app.ui

import android.view.View

import com.albevo.wave_iptv.EpgFragment

class FocusRetryRunnable2(
    val fragment: EpgFragment,
    val position: Int,
    val view: View,
    val kind: Int
) : Runnable {

    override fun run() {
        val actualView = view
        val actualTargetId = position
        val epgFragment = fragment

        when (kind) {
            0 -> {
                // A newer target queued in the meantime makes this stale run do nothing.
                if (epgFragment.pendingFocusChannelId == actualTargetId) {
                    if (actualView.requestFocus()) {
                        epgFragment.pendingFocusChannelId = null
                    }
                }
            }
            1 -> {
                if (epgFragment.pendingFocusChannelId == actualTargetId) {
                    val focused = actualView.requestFocus()
                    if (focused) {
                        epgFragment.pendingFocusChannelId = null
                    } else {
                        // On failure it posts one retry as kind 0, which never reschedules, so a
                        // failed attempt at 0 ms gets one more try at 140 ms and then stops.
                        actualView.postDelayed(FocusRetryRunnable2(epgFragment, actualTargetId, actualView, kind = 0), 140L)
                    }
                }
            }
            2 -> {
                if (epgFragment.currentDayOffset == actualTargetId) {
                    if (actualView.requestFocus()) {
                        // Resetting to -1 stops later runs posted for a non-negative offset from
                        // matching.
                        epgFragment.currentDayOffset = -1
                    }
                }
            }
            else -> {
                if (epgFragment.menuAnimationDuration == actualTargetId) {
                    if (actualView.requestFocus()) {
                        epgFragment.menuAnimationDuration = -1
                    }
                }
            }
        }
    }
}
