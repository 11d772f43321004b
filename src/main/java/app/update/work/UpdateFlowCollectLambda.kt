/*
 * Collects the view model's update-state flow until cancelled; kind 0 makes the collector store
 * each value as the SyncState status.
 */
package app.update.work

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

internal class UpdateFlowCollectLambda(
    private val viewModel: UpdateViewModel,
    private val completion: kotlin.coroutines.Continuation<*>? = null
) : concurrency.SuspendBlock {
    override suspend fun invoke() {
        viewModel.updateState.flow.collect(UpdateStateCollector(viewModel, 0))
    }
}
