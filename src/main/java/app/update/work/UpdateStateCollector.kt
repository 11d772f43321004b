/*
 * Routes flow values by kind: 0 casts the value to SyncState and sets the status, while any other
 * kind casts it to UpdateState, emits it as an event, then stores it as progress.
 */
package app.update.work

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.FlowCollector
import sync.SyncState
import nb.UpdateState

internal class UpdateStateCollector(
    private val viewModel: UpdateViewModel,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> viewModel.mutableStatus.value = value as SyncState
            else -> handleState(value as UpdateState)
        }
    }
    suspend fun handleState(state: UpdateState) {
        // Émettre l'événement
        viewModel.eventFlow.emit(state)
        
        // Mettre à jour l'état courant
        viewModel.mutableProgress.value = state
    }
}
