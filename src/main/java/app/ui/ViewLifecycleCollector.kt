/*
 * Runs GuideStateCollector each time the fragment's view reaches STARTED, cancels it when the view
 * drops below STARTED, and starts it again on return.
 */
package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.albevo.wave_iptv.EpgFragment

class ViewLifecycleCollector(
    private val fragment: EpgFragment
) {
    suspend fun run() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            GuideStateCollector(fragment).run()
        }
    }
}
