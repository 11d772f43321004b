/*
 * Asks the view model's repository to refresh its data and suspends until that call returns.
 */
package app.update.work

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

internal class RefreshUpdateLambda(
    private val viewModel: UpdateViewModel,
    private val completion: kotlin.coroutines.Continuation<*>? = null
) : concurrency.SuspendBlock {
    override suspend fun invoke() {
        viewModel.repository.refreshData()
    }
}
