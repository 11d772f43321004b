/*
 * Runnable posted against an EpgFragment that does one job chosen by mode. In modes 0 and 1 and in
 * the default case, a false flag also clears refreshing. Mode 3 chains into mode 1, so a deferred
 * refresh is followed by clearing filterEnabled.
 */
package app.ui

import java.time.LocalDate
import com.albevo.wave_iptv.EpgFragment

class EpgFragmentRunnable(
    @JvmField val mode: Int,
    @JvmField val fragment: EpgFragment, @JvmField val flag : Boolean
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                fragment.restoreFocusIfNeeded()
                if (!flag) {
                    fragment.refreshing = false
                }
            }
            1 -> {
                fragment.filterEnabled = false
                if (!flag) {
                    fragment.refreshing = false
                }
            }
            2 -> {
                fragment.apply {
                    // The menu is shown only while the fragment is attached and auto focus is off,
                    // and flag is passed through unchanged.
                    if (isAdded && !isDetached && !this.autoFocusEnabled) {
                        showIntegratedMenu(flag)
                    }
                }
            }
            3 -> {
                fragment.apply {
                    postDeferredRefresh()
                    // Reposts this class in mode 1 with the same flag, so filterEnabled is cleared
                    // 600 ms later. Nothing is posted when the view is null.
                    view?.postDelayed(EpgFragmentRunnable(1, fragment, flag), 600)
                }
            }
            else -> {
                fragment.apply {
                    // When the selected date is today, EpgTask runs after 200
                    // ms instead of focusing the right button.
                    if (selectedDate == LocalDate.now()) {
                        view?.postDelayed(EpgTask(this, 4), 200)
                    } else {
                        rightButton?.requestFocus()
                    }

                    if (!flag) {
                        refreshing = false
                    }

                }
            }
        }
    }
}
