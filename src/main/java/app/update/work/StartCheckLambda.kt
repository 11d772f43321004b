/*
 * Builds update options with every flag turned on, then starts the update in a separate coroutine
 * on the view model's scope and turns a failed Result into an error event.
 */
package app.update.work

import androidx.lifecycle.viewModelScope
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.launch
import nb.UnknownError
import nb.UpdateError
import nb.UpdateOptions

internal class StartCheckLambda(
    private val viewModel: UpdateViewModel,
    private val completion: kotlin.coroutines.Continuation<*>? = null
) : concurrency.SuspendBlock {
    override suspend fun invoke() {
        // Créer des options de mise à jour par défaut avec toutes les vérifications activées
        val options = UpdateOptions(
            films = true,
            series = true,
            channels = true,
            epg = true,
            keepFavorites = true,
            forceRefresh = true,
            manualTrigger = true
        )
        
        // Because this is launched in viewModelScope, invoke returns before startUpdate finishes,
        // and the work is cancelled along with the view model.
        viewModel.viewModelScope.launch {
            val result = viewModel.repository.startUpdate(options)
            val error = result.exceptionOrNull()
            if (error != null) {
                // A failure with no message still yields this fallback text.
                val message = error.message ?: "Error while starting"
                viewModel.eventFlow.emit(UpdateError(UnknownError(message)))
            }
        }
    }
}
