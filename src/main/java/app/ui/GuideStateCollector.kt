package app.ui

import com.albevo.wave_iptv.EpgFragment
import updater.UpdateRepository

/**
 * Follows the update state while the guide's view is started: the "update in progress" banner
 * over the guide is shown while an update runs and hidden once it ends. run() suspends until the
 * collecting coroutine is cancelled.
 */
class GuideStateCollector(
    private val fragment: EpgFragment
) {
    suspend fun run() {
        val repository = UpdateRepository.getInstance(fragment.requireContext().applicationContext)
        repository.state.flow.collect { state ->
            fragment.setOverlayVisible(state.isRunning)
        }
    }
}
