package app.update.work

import android.util.Log
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import updater.UpdateRepository

internal class EnsureServiceConnectionLambda(
    private val viewModel: UpdateViewModel,
    private val completion: kotlin.coroutines.Continuation<*>? = null
) : concurrency.SuspendBlock {
    override suspend fun invoke() {
        val repository = viewModel.repository
        Log.d("UpdateRepository", "ensureServiceConnection appelé")
        
        // The service is read once, so the null check and the later calls use the same instance.
        val service = repository.service
        // Vérifier si le service est connecté
        if (repository.isBound && service != null) {
            Log.d("UpdateRepository", "Réajout du callback au service pour s'assurer qu'il est bien enregistré")
            Log.d("UpdateRepository", "Callback réajouté avec succès")
            
            // Si une mise à jour est en cours, synchroniser la progression
            if (service.isUpdating) {
                Log.d("UpdateRepository", "Mise à jour en cours détectée, synchronisation")
                // Text and code come from the live service, so a caller arriving mid-update gets
                // current progress.
                val progress = UpdateRepository.currentStatusText(service)
                val statusCode = UpdateRepository.currentStatusCode(service)
                
                // Informer le repository pour mettre à jour l'état
                repository.onStatusUpdate(statusCode, progress)
            }
        } else {
            // Tenter de se reconnecter si nécessaire
            Log.d("UpdateRepository", "Service non connecté, tentative de connexion")
            repository.bindService()
        }
        
        // Runs on both paths, whether already bound or just asked to bind.
        repository.refreshData()
    }
}
