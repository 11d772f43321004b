/*
 * Routes focus changes to the fragment's selected-view update for modes 0 and 1; every other mode
 * ignores them.
 */
package app.ui

import android.view.View
import com.albevo.wave_iptv.EpgFragment

class EpgFocusListener(private val fragment: EpgFragment, private val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (mode) {
            // Throws if focus arrives with a null view.
            0 -> fragment.updateSelectedView(view!!, hasFocus)
            1 -> fragment.updateSelectedView(view!!, hasFocus)
            2 -> {}
            else -> {}
        }
    }
}
