/*
 * Exposes the shared update repository's state to the UI and runs its background work as
 * coroutines through CoroutineLauncher, each given viewModelScope. Creation starts four such
 * coroutines across two init blocks, and refresh starts one more. onCleared unbinds the
 * repository's service connection, and cancelUpdate stops the manual work and records the
 * cancellation through the repository.
 */
package com.albevo.wave_iptv.update.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import updater.UpdateRepository
import nb.UpdateState
import sync.SyncState

import flows.EventStreams
import flows.ReadOnlyEventStream

import concurrency.CoroutineLauncher

import app.update.work.EnsureServiceConnectionLambda
import updates.ManualRefreshLambda
import app.update.work.ObserveStatusLambda
import app.update.work.RefreshUpdateLambda
import app.update.work.UpdateFlowCollectLambda

 class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    @JvmField val repository: UpdateRepository = UpdateRepository.getInstance(application)
    @JvmField val updateState = repository.state

     @JvmField val mutableStatus = MutableLiveData<SyncState?>()
     /**
      * status and uiState are the same object as mutableStatus, so a value posted through any of
      * the three reaches the observers of all of them.
      */
     @JvmField val status: MutableLiveData<SyncState?> = mutableStatus
     @JvmField val uiState: MutableLiveData<SyncState?> = mutableStatus

     @JvmField val mutableProgress = MutableLiveData<UpdateState?>()
     @JvmField val progress: MutableLiveData<UpdateState?> = mutableProgress

    init {
        Log.d("UpdateViewModel", "UpdateViewModel créé avec repository: $repository")
        Log.d("UpdateViewModel", "État initial: ${updateState.current()}")

        CoroutineLauncher.launch(viewModelScope, null, UpdateFlowCollectLambda(this, null), 3)

        CoroutineLauncher.launch(viewModelScope, null, RefreshUpdateLambda(this, null), 3)
    }

     @JvmField val _eventFlow = EventStreams.create(7)

     @JvmField val eventFlowReader = ReadOnlyEventStream(_eventFlow)

     val eventFlow get() = _eventFlow


    /**
     * Runs after _eventFlow and eventFlowReader are assigned, since Kotlin runs property
     * initializers and init blocks in declaration order.
     */
    init {
        CoroutineLauncher.launch(viewModelScope, null, ObserveStatusLambda(this, null), 3)
        CoroutineLauncher.launch(viewModelScope, null, EnsureServiceConnectionLambda(this, null), 3)
    }

    /**
     * Délie le service de mise à jour s'il est lié.
     */
    public override fun onCleared() {
        // Déconnecter le service explicitement
        if (repository.isBound) {
            // Unbinding only when isBound is set, then clearing the flag, keeps a later call from
            // unbinding a connection that is no longer bound.
            repository.context.unbindService(repository.serviceConnection)
            repository.isBound = false
            Log.d("UpdateRepository", "Service délié et callback supprimé")
        }
    }

    fun refresh() {
        CoroutineLauncher.launch(viewModelScope, null, ManualRefreshLambda(this, null), 3)
    }
 
    /** Cancels the manual update queued by the update service (its unique work) and shows it as cancelled. */
    fun cancelUpdate() {
        // Cancelling by unique name reaches the queued or running work with that name, whatever
        // its request id.
        androidx.work.WorkManager.getInstance(getApplication<Application>())
            .cancelUniqueWork(com.albevo.wave_iptv.UpdateService.MANUAL_WORK)
        // The running update is stopped by the user: the state shown ends as cancelled (not retried).
        repository.onUpdateComplete(getApplication<Application>().getString(com.apollogroup.tvplayer.R.string.update_cancelled), false)
    }
 }
