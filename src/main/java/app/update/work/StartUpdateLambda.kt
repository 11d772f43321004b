package app.update.work

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import nb.UnknownError
import nb.UpdateError
import nb.UpdateOptions

/**
 * Starts a content update with the options the user ticked. A failed start becomes an UpdateError
 * event, with fallback text when the exception has no message.
 */
internal class StartUpdateLambda(
    private val viewModel: UpdateViewModel,
    private val options: UpdateOptions,
    private val completion: kotlin.coroutines.Continuation<*>? = null
) : concurrency.SuspendBlock {
    override suspend fun invoke() {
        val error = viewModel.repository.startUpdate(options).exceptionOrNull()
        if (error != null) {
            viewModel.eventFlow.emit(UpdateError(UnknownError(error.message ?: "Error while starting")))
        }
    }
}
