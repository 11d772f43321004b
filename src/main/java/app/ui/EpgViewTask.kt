package app.ui

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * Deferred focus steps of the guide on one view, selected by kind. Kind 3: the view id still
 * waiting for the focus (menuAnimationDuration) is tried once more on its view; the wait ends
 * either way.
 */
class EpgViewTask(
    private val fragment: EpgFragment,
    private val viewId: Int,
    private val target: View,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                if (fragment.menuAnimationDuration != viewId) return
                if (target.isShown && target.isFocusable) target.requestFocus()
                fragment.menuAnimationDuration = -1
            }
        }
    }
}
