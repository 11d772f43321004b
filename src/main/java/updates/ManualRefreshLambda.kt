package updates

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import concurrency.SuspendBlock
import kotlin.coroutines.Continuation

/**
 * Re-reads the update status on demand (refresh button, screen resumed) and publishes it.
 */
class ManualRefreshLambda(
    private val viewModel: UpdateViewModel,
    private val completion: Continuation<*>? = null
) : SuspendBlock {
    override suspend fun invoke() {
        viewModel.repository.refreshData()
    }
}
