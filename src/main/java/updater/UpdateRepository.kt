/*
 * Links the process to UpdateService through a single instance. It binds to the service, receives
 * its status and completion broadcasts through a receiver registered at construction, and turns
 * them into SyncState snapshots in state and UpdateState events in statusFlow. refreshData
 * rebuilds the snapshot from the bound service and the stored "IPTVPrefs" keys, preferring the
 * live values. startUpdate sends the options as an intent and publishes a running state at once.
 */
package updater

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.update.repository.UpdateBroadcastReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import nb.UpdateOptions
import nb.UpdateState
import sync.SyncState
import sync.SyncStatus

/**
 * Process-wide link to [UpdateService]: binds to it, listens to its status broadcasts and keeps
 * the update state for the view models ([state] for the snapshot, [statusFlow] for each event).
 */
class UpdateRepository private constructor(val context: Context) {

    /**
     * Only the connection callbacks set this; it becomes true when the binder arrives, not when
     * bindService is called.
     */
    @Volatile
    var isBound = false

    /**
     * refreshData reads this on an IO thread while the main-thread connection callbacks write it,
     * hence volatile; it is null while unbound.
     */
    @Volatile
    var service: UpdateService? = null

    val state = UpdateStateStore()

    /**
     * There is no replay, so an event emitted with no collector is lost. tryEmit never suspends
     * and drops an event when 16 are already waiting for a slow collector.
     */
    private val statusEvents = MutableSharedFlow<UpdateState>(extraBufferCapacity = 16)
    val statusFlow: SharedFlow<UpdateState> = statusEvents

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of another type gives null and leaves the repository unbound.
            service = (binder as? UpdateService.LocalBinder)?.service
            isBound = service != null
            Log.d(TAG, "Service connecté")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            isBound = false
            Log.d(TAG, "Service déconnecté")
        }
    }

    private val receiver = UpdateBroadcastReceiver(this)

    init {
        val filter = IntentFilter().apply {
            addAction(UpdateService.ACTION_STATUS)
            addAction(UpdateService.ACTION_COMPLETE)
        }
        // The receiver is registered on the application context and is not exported, so only
        // broadcasts from within the app reach it.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun bindService() {
        if (isBound) return
        val bound = context.bindService(Intent(context, UpdateService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        Log.d(TAG, "bindService: $bound")
    }

    /** Reads the last stored status (IPTVPrefs) and publishes it as the current snapshot. */
    suspend fun refreshData() {
        val snapshot = withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            // Either the stored flag or the live service flag is enough to report running;
            // progress comes from the service only and is 0 while unbound.
            val running = prefs.getBoolean("is_updating", false) || service?.isUpdating == true
            // An empty live status falls back to the stored one, then to the empty string.
            val text = service?.lastStatus?.takeIf { it.isNotEmpty() } ?: prefs.getString("last_update_status", "") ?: ""
            val percent = service?.lastProgress ?: 0
            SyncState(running, text, percent, null, if (running) SyncStatus.RUNNING else SyncStatus.IDLE).also {
                it.finishedAt = prefs.getLong("last_update_time", 0L)
            }
        }
        state.publish(snapshot)
    }

    /** Asks the service to run an update with these options. */
    suspend fun startUpdate(options: UpdateOptions): Result<Unit> = withContext(Dispatchers.Main) {
        // Any exception thrown by startService comes back as a failed Result instead of
        // propagating.
        runCatching {
            val intent = Intent(context, UpdateService::class.java).apply {
                action = UpdateService.ACTION_UPDATE
                putExtra("update_films", options.films)
                putExtra("update_series", options.series)
                putExtra("update_channels", options.channels)
                putExtra("update_epg", options.epg)
                putExtra("keep_favorites", options.keepFavorites)
            }
            context.startService(intent)
            // Publishes a running state at 0 percent before the service sends its first status.
            onStatusUpdate(0, "")
        }
    }

    fun onStatusUpdate(progress: Int, status: String) {
        state.publish(SyncState(true, status, progress, null, SyncStatus.RUNNING))
        statusEvents.tryEmit(UpdateState(progress, status))
    }

    fun onUpdateComplete(message: String, success: Boolean) {
        // On failure the progress stays where the last status left it, so 40 stays 40, and the
        // message becomes the error; on success it is set to 100.
        val done = SyncState(false, message, if (success) 100 else state.current().progress,
            if (success) null else nb.UnknownError(message), if (success) SyncStatus.COMPLETED else SyncStatus.ERROR)
        done.finishedAt = System.currentTimeMillis()
        // A run that ended in failure can be started again from the error dialog.
        done.retryable = !success
        state.publish(done)
        statusEvents.tryEmit(UpdateState(done.progress, message))
    }

    companion object {
        private const val TAG = "UpdateRepository"

        @Volatile
        private var instance: UpdateRepository? = null

        @JvmStatic
        fun getInstance(context: Context): UpdateRepository =
            instance ?: synchronized(this) {
                instance ?: UpdateRepository(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        fun currentStatusText(service: UpdateService): String = service.lastStatus

        @JvmStatic
        fun currentStatusCode(service: UpdateService): Int = service.lastProgress
    }
}
