/*
 * Suspends collecting the repository's status flow; kind 1 makes the collector cast each value to
 * UpdateState and republish it.
 */
package app.update.work

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

internal class ObserveStatusLambda(
    private val viewModel: UpdateViewModel,
    private val completion: kotlin.coroutines.Continuation<*>? = null
) : concurrency.SuspendBlock {
    override suspend fun invoke() {
        viewModel.repository.statusFlow.collect(UpdateStateCollector(viewModel, 1))
    }
}
