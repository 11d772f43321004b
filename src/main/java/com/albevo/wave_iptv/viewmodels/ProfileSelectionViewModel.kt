package com.albevo.wave_iptv.viewmodels

import app.data.dao.MultiDaoImpl

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.SingleLiveEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.UserDao

import app.bridge.TaggedHolder
import app.tasks.TaskRunnable
import app.auth.SessionManager
import app.auth.SubscriptionManager

import selection.PullFailureListener
import selection.SessionTransform

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sélection du profil et de la playlist active :
 * - récupère les utilisateurs/playlists depuis la base locale Room,
 * - met à jour la session locale via SessionManager.
 */
 open class ProfileSelectionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Companion field, so one thread-safe set is shared by every instance for the life of the
     * process.
     */
    companion object {
        @JvmField
        val concurrentSet: MutableSet<Any> = Collections.newSetFromMap(ConcurrentHashMap<Any, Boolean>())
    }

    // Room database and DAOs
    val userDao: UserDao
    val playlistDao: PlaylistDao

    // Internal UI state
    @JvmField
    val pending = MutableLiveData<Any>()
    @JvmField
    val selectedUser: MutableLiveData<Boolean> = MutableLiveData(false)
    @JvmField
    val profiles: MutableLiveData<Any> = MutableLiveData()
    @JvmField
    val playlists: MutableLiveData<Any> = MutableLiveData()

    // Session manager
    val profileRepository: SessionManager

    // Sync + premium detection for optional post-activation pull
    val syncDatabase: TaggedHolder
    val playlistSync: MultiDaoImpl
    val premiumManager: SubscriptionManager?

    @JvmField
    val executor: ExecutorService

    val mutableSelectedUser = SingleLiveEvent<Any>(1)
    @JvmField
    val mutablePlaylist = SingleLiveEvent<Any>(1)
    @JvmField
    val mutableStatus = SingleLiveEvent<Any>(1)

    @JvmField
    val activeProfile: LiveData<*>
    @JvmField
    val activePlaylist: LiveData<*>

    /**
     * shutdown lets already queued tasks, such as the initial one, finish but rejects new
     * submissions.
     */
    public override fun onCleared() {
        executor.shutdown()
    }

    init {
        // Unused instance
        MutableLiveData<Boolean>(false)

        val database = AppDatabase.getInstance(application)!!
        this.userDao = database.userDao()
        this.playlistDao = database.playlistDao()

        // Session manager
        this.profileRepository = SessionManager.getInstance(application)

        this.syncDatabase = TaggedHolder(application)
        this.playlistSync = MultiDaoImpl(application)
        this.premiumManager = SubscriptionManager.getInstance(application)

        // A single thread runs submitted tasks one at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor()

        // Recomputed through the transform whenever the session's user id changes.
        this.activeProfile = profileRepository.userIdLiveData.switchMap(SessionTransform(this, 0))

        // Playlist active dérivée de l'identifiant de playlist de la session
        val transform = SessionTransform(this, 1)
        val playlistIdSource = profileRepository.activePlaylistIdLiveData
        this.activePlaylist = playlistIdSource.switchMap(transform)

        // Tâche initiale sur l'executor
        executor.execute(TaskRunnable(this, 13))
    }

    fun getStringById(i: Int): String {
        // Uses the application context, which outlives this ViewModel, so no Activity is held.
        return getApplication<Application>().getString(i)
    }

    /**
     * Après activation d'une playlist mappée sur une playlist distante,
     * on déclenche un pull de cette playlist.
     */
    fun pullAfterActivation(userId: Long, playlistId: Long) {
        // -1 means no active playlist, so there is nothing to pull.
        if (playlistId == -1L) return

        // Vérification du mapping
        val syncMapping = (syncDatabase.value as PlaylistSyncMappingDao).findByPlaylist(playlistId)
        val remoteUuid = syncMapping?.remotePlaylistUuid
        // The trim drops every character <= ' ', so a UUID of "  " counts as no mapping.
        val hasMapping = remoteUuid != null && !remoteUuid.trim { it <= ' ' }.isEmpty()

        // A null subscription manager counts as not premium.
        val premiumActive = (premiumManager != null) && premiumManager.isPremiumActive()

        // This check only picks the log message. Without a mapping, the next check returns anyway,
        // so premium alone never triggers a pull.
        if (!premiumActive && !hasMapping) {
            Log.d(
                "ProfileSelectionVM",
                "maybePullAfterActivation() skipped: non premium and no mapping"
            )
            return
        }

        if (!hasMapping) {
            Log.d(
                "ProfileSelectionVM",
                "maybePullAfterActivation() skipped: no mapping for playlistId=$playlistId"
            )
            return
        }

        val syncSessionId = profileRepository.getSyncSessionId()
        // A blank session id is passed as null rather than as an empty string.
        val safeSessionId =
            if (syncSessionId != null && !syncSessionId.trim { it <= ' ' }.isEmpty()) syncSessionId else null

        // Only failures are observed here; a successful pull reports nothing back.
        playlistSync.pullPlaylists(
            userId,
            safeSessionId,
            remoteUuid,
            false
        ).addOnFailureListener(PullFailureListener(1))
    }

    /**
     * Met à jour la session active.
     *
     * @param userId     ID de l’utilisateur sélectionné
     * @param playlistId ID de la playlist active (ou -1)
     */
    fun updateSession(userId: Long, playlistId: Long) {
        // The session is switched first, so it changes even when the pull is skipped or fails.
        profileRepository.setActiveUserAndPlaylist(userId, playlistId)
        Log.i(
            "ProfileSelectionVM",
            "Session mise à jour - Utilisateur: $userId, Playlist: $playlistId"
        )

        // Pull optionnel
        pullAfterActivation(userId, playlistId)
    }

    /** The application context (outlives this ViewModel). */
    fun getContext(): android.content.Context = getApplication()

    /** Java callers read these fields through getters as well. */
    fun getPlaylists(): MutableLiveData<Any> = playlists

    fun getExecutor(): ExecutorService = executor

    fun getSelectedUser(): MutableLiveData<Boolean> = selectedUser
}
