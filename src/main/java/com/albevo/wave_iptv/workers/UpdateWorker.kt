/*
 * Runs one automatic playlist update pass as a WorkManager job. doWork works out the target user
 * and playlist, takes the AUTO slot in UpdateModeState (or re-enqueues itself 300 s later), goes
 * foreground and builds a KeyListener engine. It then either walks the content types FILMS →
 * SERIES → CHANNELS in one run or processes EPG alone. Work continues across runs through a unique
 * follow-up request per playlist that carries is_follow_up, work_scope and forced_content_type.
 * Progress and status go to the "IPTVPrefs" shared preferences. The finally block and onStopped
 * both release the device locks, reset the engine and clear the AUTO mode.
 */
package com.albevo.wave_iptv.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.MainActivity
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import lb.KeyListener
import app.auth.SessionManager
import nb.GroupRepository
import nb.UpdateOptions
import o3.e_2
import app.util.AutoUpdateCoordinator
import app.util.ContentType
import app.util.HttpFetcher
import app.util.SearchIndexManager
import app.util.UpdateMode
import app.util.UpdateModeState
import app.util.UrlValidationUtils
import helpers.FileNameBuilder

/**
 * Per-run state lives in the fields below. doWork resets the flags and type at its start, and its
 * finally block and onStopped clear them again, so nothing is meant to outlive one run.
 */
class UpdateWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {
        private const val TAG = "UpdateWorker"
        private const val CHANNEL_ID = "update_service_channel"
        private const val NOTIFICATION_ID = 1002
        /**
         * Only ever logged, as "3600s", in doWork; no code here enforces it as a timeout.
         */
        private const val CHUNK_TIMEOUT_MS: Long = 60 * 60 * 1000L
        private const val PREFS_NAME = "IPTVPrefs"
        /**
         * Kept apart from PREFS_NAME so the EPG retry counter survives the status rewrites that
         * the other methods make to IPTVPrefs.
         */
        private const val STATE_PREFS_NAME = "UpdateWorkerState"

        /**
         * 120 minutes = 7,200,000 ms; acquireWakeLock passes it so the wake lock lapses on its own
         * even if releaseLocks is never reached.
         */
        @JvmField
        val WAKE_LOCK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(120)

        @JvmStatic
        fun resolveValidUrl(url: String?, isEpg: Boolean): String? {
            if (url.isNullOrEmpty()) return null
            val trimmed = url.trim()
            if (!trimmed.lowercase(Locale.ROOT).startsWith("https://")) {
                return null
            }
            if (isStreamReachable(trimmed, isEpg)) {
                return null
            }
            val withHttps = UrlValidationUtils.applyHttps(trimmed)
            if (!withHttps.isNullOrEmpty() && !TextUtils.equals(withHttps, trimmed) && isStreamReachable(withHttps, isEpg)) {
                Log.i(TAG, "${if (isEpg) "[EPG]" else "[M3U]"} fallback HTTP validé: ${UrlValidationUtils.maskCredentials(trimmed)} -> ${UrlValidationUtils.maskCredentials(withHttps)}")
                return withHttps
            }
            return null
        }

        /**
         * EPG URLs are probed with HttpFetcher.openStream (8 s / 15 s timeouts). M3U URLs are
         * probed with a redirect-following connection (8 s / 8 s) whose stream goes through gzip
         * unwrapping. Any IOException while opening means unreachable. On success the stream is
         * closed at once without reading a byte, so only the ability to open it is tested.
         */
        @JvmStatic
        fun isStreamReachable(urlString: String, isEpg: Boolean): Boolean {
            val rawInputStream: InputStream? = try {
                if (isEpg) {
                    HttpFetcher.openStream(urlString, 8000, 15000, true)
                } else {
                    val url = URL(urlString)
                    val connection = HttpFetcher.openConnectionFollowingRedirects(url, 8000, 8000, true)
                    HttpFetcher.unwrapGzip(connection, connection.inputStream)
                }
            } catch (exception: IOException) {
                Log.w(TAG, "${if (isEpg) "[EPG]" else "[M3U]"} probe échouée pour ${UrlValidationUtils.maskCredentials(urlString)}: ${exception.message}")
                return false
            }
            try {
                rawInputStream?.close()
            } catch (_: IOException) {
            }
            return true
        }
    }

    /**
     * Replaced in doWork and recreateEngine, always after reset() on the previous instance; many
     * methods dereference it with !!, so they must run only after doWork has assigned it.
     */
    var engine: KeyListener? = null
    /**
     * Passed to runTypeUpdate only for EPG; onStopped sets it to true so the running EPG import
     * can see the stop.
     */
    val cancelFlag = AtomicBoolean(false)
    var wakeLock: PowerManager.WakeLock? = null
    var wifiLock: WifiManager.WifiLock? = null

    @Volatile
    var cancelRequested = false
    /**
     * Copy of engine.workerId taken after an EPG run, so onStopped still has an id to release when
     * the engine no longer reports one.
     */
    @Volatile
    var epgWorkerId: String? = null

    /**
     * Type being processed right now; onStopped uses it first to choose which type a resume should
     * target.
     */
    @Volatile
    var currentType: GroupRepository? = null
    /**
     * -1 means unresolved; checkPreconditions rejects a run while either id is still -1.
     */
    var userId: Long = -1L
    var playlistId: Long = -1L

    /**
     * Flags are reset first because onStopped may have set them on this instance.
     */
    override fun doWork(): Result {
        cancelFlag.set(false)
        currentType = null
        cancelRequested = false

        // A missing key or a non-Boolean value both count as a first launch, not a follow-up.
        val defaultFollowUp = inputData.keyValueMap["is_follow_up"] as? Boolean ?: false
        val session = SessionManager.getInstance(applicationContext)

        val sessionUserId = session.getActiveUserId()
        val sessionPlaylistId = session.getActivePlaylistId()
        // Ids passed in the input data win over the session; a missing or non-Long entry falls
        // back to the active session id.
        userId = (inputData.keyValueMap["user_id"] as? Long) ?: sessionUserId
        playlistId = (inputData.keyValueMap["playlist_id"] as? Long) ?: sessionPlaylistId

        Log.i(TAG, "🎯 Cible update: userId=$userId, playlistId=$playlistId")

        // Best effort only: a failure to lower the thread priority is ignored.
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        } catch (_: Exception) {
        }

        // Returning success, not retry, keeps WorkManager from rescheduling this request while a
        // manual run is in charge.
        if (AutoUpdateCoordinator.isFollowupSuppressed(applicationContext)) {
            Log.i(TAG, "🙅 Auto-update supprimée: exécution manuelle en cours, Worker ignoré.")
            return Result.success()
        }

        // Another update holds the mode slot. Instead of Result.retry, a fresh request is enqueued
        // 300 s out and this run ends as success, so runAttemptCount is not spent on lock
        // contention.
        if (!UpdateModeState.tryAcquire(UpdateMode.AUTO)) {
            val currentMode = UpdateModeState.getMode()
            Log.w(TAG, "Another update is already running ($currentMode), scheduling retry.")
            val initialDelay = 300L
            val reqBuilder = OneTimeWorkRequestBuilder<UpdateWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)
                .addTag("auto_update_lock_retry")

            val isFollowUp = inputData.keyValueMap["is_follow_up"] as? Boolean ?: defaultFollowUp
            val retryWorkScope = inputData.getString("work_scope")
            val retryForcedType = inputData.getString("forced_content_type")
            // The original inputs are carried over so the delayed retry targets the same playlist,
            // user, scope and forced type.
            val retryData = mutableMapOf<String, Any?>(
                "is_follow_up" to isFollowUp,
                "playlist_id" to playlistId,
                "user_id" to userId
            )
            if (retryWorkScope != null) {
                retryData["work_scope"] = retryWorkScope
            }
            if (retryForcedType != null) {
                retryData["forced_content_type"] = retryForcedType
            }
            reqBuilder.setInputData(Data.Builder().putAll(retryData).build())
            val retryRequest = reqBuilder.build()
            // REPLACE on a per-playlist name keeps at most one pending lock-retry per playlist; a
            // second contention resets the 300 s delay.
            val retryUniqueName = if (playlistId > 0L) {
                "auto_update_lock_retry_$playlistId"
            } else {
                "auto_update_lock_retry"
            }
            WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                retryUniqueName,
                ExistingWorkPolicy.REPLACE,
                listOf(retryRequest)
            )
            Log.i(TAG, "⏳ Lock occupé - nouvelle tentative planifiée dans ${initialDelay}s (lock détenu par $currentMode)")
            return Result.success()
        }

        // Cleared again in the finally block and in onStopped.
        AutoUpdateCoordinator.setAutoWorkerActive(applicationContext, true)

        val initialMsg = applicationContext.getString(R.string.update_notification_auto_progress)
        // If going foreground fails, the failure is only logged and the work carries on as
        // ordinary background work.
        try {
            val foregroundInfo = createForegroundInfo(initialMsg)
            setForegroundAsync(foregroundInfo)
        } catch (exception: Exception) {
            Log.w(TAG, "Impossible de démarrer le Worker en foreground", exception)
        }

        // Only a playlist id is known here, so the owner of that playlist row supplies the user
        // id; a missing row or a database error leaves userId unchanged.
        if (playlistId > 0L && userId <= 0L) {
            try {
                val db = AppDatabase.getInstance(applicationContext)
                if (db != null) {
                    db.getPlaylistDao().findById(playlistId)?.let {
                        userId = it.getUserOwnerId()
                    }
                }
            } catch (exception: Exception) {
                Log.w(
                    TAG,
                    "Impossible de résoudre l'utilisateur pour la playlist $playlistId",
                    exception
                )
            }
        }

        // Built before the stale-state check below, because that check asks this engine whether an
        // update is still marked active.
        engine?.reset()
        engine = KeyListener(applicationContext, userId, playlistId)

        // An unknown enum name is logged and treated as "no forced type" rather than failing the
        // run.
        val forcedTypeName = inputData.getString("forced_content_type")
        val forcedType = if (forcedTypeName != null) {
            try {
                GroupRepository.valueOf(forcedTypeName)
            } catch (exception: IllegalArgumentException) {
                Log.w(TAG, "⚠️ Type forcé invalide reçu: $forcedTypeName", exception)
                null
            }
        } else {
            null
        }

        val workScopeName = inputData.getString("work_scope")
        // Scope 1 is the content pipeline and 2 is the EPG-only run. The first candidate from
        // FileNameBuilder.valuesOf(2) whose e_2.l string equals work_scope is kept; no match, or
        // no work_scope at all, leaves 1.
        var workScope = 1
        if (workScopeName != null && workScopeName.isNotEmpty()) {
            for (existingScope in FileNameBuilder.valuesOf(2)) {
                if (e_2.l(existingScope) == workScopeName) {
                    workScope = existingScope
                    break
                }
            }
        }
        // A forced EPG type always selects scope 2, whatever work_scope said.
        if (forcedType == GroupRepository.EPG) {
            workScope = 2
        }

        val scopeName = e_2.l(workScope)
        Log.i(TAG, "📛 Tags Worker: ${tags}, followUp=${defaultFollowUp}, scope=$scopeName" + if (forcedType != null) ", forcedType=${forcedType.name}" else "")
        if (defaultFollowUp) {
            Log.d(TAG, "🔁 Worker identifié comme reprise planifiée (follow-up)")
        } else {
            Log.d(TAG, "🆕 Worker identifié comme lancement (auto/manuelle)")
            // A fresh content launch that finds the engine still marked active treats that state
            // as left over. Any pending follow-up is cancelled, the engine's lock and state are
            // released, its scoped progress keys are wiped and the IPTVPrefs flags are reset, so
            // the cycle restarts from scratch.
            if (workScope == 1 && engine?.isActive() == true) {
                Log.w(TAG, "⚠️ Mise à jour précédente toujours marquée active - réinitialisation forcée")
                cancelFollowUp()
                // Wipe the engine's stored progress so that a brand-new cycle starts
                val staleEngine = engine!!
                Log.w("UpdateEngine", "🔄 Réinitialisation complète demandée - démarrage d'un nouveau cycle de mise à jour")
                val staleWorkerId = staleEngine.workerId
                if (staleWorkerId != null) {
                    staleEngine.releaseLock(staleWorkerId)
                }
                staleEngine.clearState()
                val engineContext = staleEngine.context
                val progressEditor = engineContext.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE).edit()
                progressEditor.putBoolean(staleEngine.scopedKey("is_updating"), false)
                progressEditor.remove(staleEngine.scopedKey("current_content_type"))
                progressEditor.remove(staleEngine.scopedKey("update_start_time"))
                // Keys are rebuilt as "completed_<type>" and "completed_time_<type>" for every
                // GroupRepository value, lowercased with the default locale, and then passed
                // through scopedKey.
                for (contentType in GroupRepository.values()) {
                    progressEditor.remove(staleEngine.scopedKey("completed_" + contentType.name.lowercase(Locale.getDefault())))
                    progressEditor.remove(staleEngine.scopedKey("completed_time_" + contentType.name.lowercase(Locale.getDefault())))
                }
                progressEditor.apply()
                engineContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_updating", false)
                    .putBoolean("is_auto_update_in_progress", false)
                    .putString("last_update_status", engineContext.getString(R.string.update_preparation))
                    .putInt("last_update_progress", 0)
                    .apply()
            }
            // Every non-follow-up launch clears the counter, so EPG retries are counted per update
            // cycle.
            clearEpgRetryCount()
        }

        // runAttemptCount counts Result.retry outcomes of this one request; follow-ups are new
        // requests and start again at 0.
        val currentRetryCount = runAttemptCount

        if (currentRetryCount > 0) {
            Log.i(TAG, "🔁 Tentative $currentRetryCount / 120")
        }

        // Past 120 attempts the run gives up. It records the failure and cleans up itself, because
        // this return happens before the try/finally below; success stops WorkManager from
        // retrying further.
        if (currentRetryCount > 120) {
            Log.e(TAG, "❌ Limite de retries dépassée ($currentRetryCount > 120)")
            reportFailure("Limite de retries atteinte")
            cancelFollowUp()
            engine?.reset()
            currentType = null
            AutoUpdateCoordinator.setAutoWorkerActive(applicationContext, false)
            UpdateModeState.clearMode(UpdateMode.AUTO)
            return Result.success()
        }

        Log.i(TAG, "🚀 Worker optimisé démarré - CHUNKING PAR TYPE")
        Log.i(TAG, "⏰ Heure: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(Date())}")
        Log.i(TAG, "🆔 Worker ID: $id")
        Log.i(TAG, "⏱️ Timeout par type: ${CHUNK_TIMEOUT_MS / 1000}s")

        // Every return inside this try, including the early retry returns, goes through the
        // finally block, which releases the locks and the AUTO mode.
        return try {
            // Either lock may come back null when the system service is missing or acquisition
            // throws; releaseLocks copes with both.
            wifiLock = acquireWifiLock()
            wakeLock = acquireWakeLock()

            if (!checkPreconditions()) {
                Log.w(TAG, "⚠️ Préconditions non remplies")
                return Result.retry()
            }

            // handleNetworkWait records the network status for the UI; Result.retry then relies on
            // WorkManager backoff and the CONNECTED constraint of the request.
            if (!isNetworkAvailable()) {
                Log.w(TAG, "📡 Réseau indisponible ou non validé - tentative différée")
                handleNetworkWait(null)
                return Result.retry()
            }

            // Playlist URLs are normalized and saved first, and then the engine built earlier is
            // reset and replaced before it is started.
            normalizePlaylistUrls()
            recreateEngine()
            engine?.start()

            // A forced type wins; otherwise the engine supplies the type to resume from.
            var resolvedType: GroupRepository
            if (forcedType != null) {
                engine!!.setType(forcedType)
                resolvedType = forcedType
            } else {
                resolvedType = engine!!.getCurrentType()
            }
            // Scope 2 must process EPG, so a mismatch is corrected on the engine as well as
            // locally.
            if (workScope == 2 && resolvedType != GroupRepository.EPG) {
                Log.w(TAG, "📌 Worker EPG reçu mais type courant=$resolvedType - forçage EPG")
                engine!!.setType(GroupRepository.EPG)
                resolvedType = GroupRepository.EPG
            }

            currentType = resolvedType
            Log.i(TAG, "📋 Type actuel à traiter: ${resolvedType.label.uppercase(Locale.getDefault())}")

            // Defaults to keeping favorites when the preference has never been written.
            val keepFavorites = engine!!.context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("keep_favorites", true)

            val options = UpdateOptions(
                films = true,
                series = true,
                channels = true,
                epg = true,
                keepFavorites = keepFavorites
            )

            Log.d(TAG, "⚙️ Options: films=true, series=true, channels=true, epg=true")

            // Checked again just before the long-running step, since preparation can take long
            // enough for the network to drop.
            if (!isNetworkAvailable()) {
                Log.w(TAG, "📡 Réseau perdu pendant la préparation - nouvelle tentative ultérieure")
                handleNetworkWait(resolvedType)
                return Result.retry()
            }

            if (workScope == 2) {
                runEpgWorker(options)
            } else {
                runContentPipeline(resolvedType, options)
            }
        } catch (exception: Exception) {
            Log.e(TAG, "💥 Erreur critique Worker", exception)
            reportFailure(exception.message)
            Result.retry()
        } finally {
            releaseLocks()
            engine?.reset()
            currentType = null
            AutoUpdateCoordinator.setAutoWorkerActive(applicationContext, false)
            UpdateModeState.clearMode(UpdateMode.AUTO)
        }
    }

    /**
     * Processes content types in place, in the order FILMS → SERIES → CHANNELS, within this one
     * run, and hands EPG off to a separate scope-2 follow-up request. Each runTypeUpdate status is
     * mapped through FileNameBuilder.ordinalOf to pick the next step.
     */
    fun runContentPipeline(
        startingType: GroupRepository,
        options: UpdateOptions
    ): Result {
        // Starting at EPG means the content types are already done, so either an EPG follow-up is
        // queued 30 s out or, with EPG disabled, the whole update is finalized here.
        if (startingType == GroupRepository.EPG) {
            Log.i(TAG, "ℹ️ Pipeline contenu déjà terminé - bascule vers EPG")
            if (options.epg) {
                clearEpgRetryCount()
                scheduleFollowUp(GroupRepository.EPG, 2, 30L, "transition vers EPG", ExistingWorkPolicy.APPEND_OR_REPLACE)
            } else {
                Log.i(TAG, "ℹ️ Option EPG désactivée - finalisation immédiate")
                markAllTypesCompleted()
                cancelFollowUp()
            }
            return Result.success()
        }

        var type = startingType
        while (type != GroupRepository.EPG) {
            // Measured per type, only for the retry log message.
            val typeStartTime = System.currentTimeMillis()
            currentType = type
            Log.i(TAG, "🔄 Traitement ${type.label.uppercase(Locale.getDefault())} (bundle contenu)")
            // Written before each type so the UI shows that type's preparation message and start
            // time.
            markUpdateStarted(type)

            val status = engine!!.runTypeUpdate(type, options, null)
            val elapsed = System.currentTimeMillis() - typeStartTime

            // 0: type done, 1: whole update done, 2: retry later, other: critical error
            when (FileNameBuilder.ordinalOf(status)) {
                0 -> {
                }
                // The engine reports the whole update as finished, so the remaining types and EPG
                // are skipped.
                1 -> {
                    Log.i(TAG, "🎉 Mise à jour complète signalée depuis UpdateEngine (bundle contenu)")
                    markAllTypesCompleted()
                    cancelFollowUp()
                    return Result.success()
                }
                2 -> {
                    Log.w(TAG, "⚠️ ${type.label.uppercase(Locale.getDefault())} en échec - retry (${elapsed / 1000}s)")
                    // runAttemptCount >= 120 gives up here, while doWork checks > 120 at the start
                    // of the next attempt; whichever check comes first ends the retries.
                    recordRetry(type)

                    if (runAttemptCount >= 120) {
                        Log.e(TAG, "❌ Limite de retries atteinte pour ${type.label}")
                        reportFailure("Retry max atteint sur ${type.label}")
                        cancelFollowUp()
                        return Result.success()
                    }

                    return Result.retry()
                }
                else -> {
                    Log.e(TAG, "❌ Erreur critique sur ${type.label.uppercase(Locale.getDefault())}")
                    reportFailure("Erreur critique sur ${type.label}")
                    cancelFollowUp()
                    return Result.retry()
                }
            }

            // Example: starting at SERIES, SERIES succeeds and moves to CHANNELS, CHANNELS
            // succeeds and moves to EPG. The method then queues an EPG follow-up in 30 s and
            // returns success without processing EPG itself.
            val nextType: GroupRepository? = when (type) {
                GroupRepository.FILMS -> GroupRepository.SERIES
                GroupRepository.SERIES -> GroupRepository.CHANNELS
                GroupRepository.CHANNELS -> GroupRepository.EPG
                else -> null
            }

            Log.i(TAG, "✅ ${type.label.uppercase(Locale.getDefault())} terminé → ${nextType?.label?.uppercase(Locale.getDefault()) ?: "(fin)"}")
            // Each finished type is persisted and re-indexed right away, so progress survives if a
            // later type fails or the worker is stopped.
            markTypeCompleted(type)
            applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt("last_update_progress", 100)
                .putLong("last_update_time", System.currentTimeMillis())
                .apply()

            // Reached only for a type outside FILMS, SERIES and CHANNELS.
            if (nextType == null) {
                Log.i(TAG, "🎉 Tous les contenus terminés par pipeline contenu")
                markAllTypesCompleted()
                cancelFollowUp()
                return Result.success()
            }

            // APPEND_OR_REPLACE queues the EPG run behind any pending follow-up of the same name
            // instead of dropping it.
            if (nextType == GroupRepository.EPG) {
                if (options.epg) {
                    clearEpgRetryCount()
                    scheduleFollowUp(GroupRepository.EPG, 2, 30L, "bundle terminé", ExistingWorkPolicy.APPEND_OR_REPLACE)
                } else {
                    Log.i(TAG, "ℹ️ EPG désactivé - mise à jour complète")
                    markAllTypesCompleted()
                    cancelFollowUp()
                }
                return Result.success()
            }

            type = nextType
        }

        Log.i(TAG, "ℹ️ Aucun contenu à traiter - succès silencieux")
        return Result.success()
    }

    /**
     * Runs the EPG import as its own request. Completion, a counted retry with growing delay, or
     * failure is decided from the engine status.
     */
    fun runEpgWorker(options: UpdateOptions): Result {
        if (!options.epg) {
            Log.i(TAG, "ℹ️ EPG désactivé via options - finalisation directe")
            clearEpgRetryCount()
            markAllTypesCompleted()
            cancelFollowUp()
            return Result.success()
        }

        currentType = GroupRepository.EPG
        Log.i(TAG, "🔄 Traitement EPG (worker dédié)")
        markUpdateStarted(GroupRepository.EPG)
        // The flag is seeded from cancelRequested, so a stop that arrived before this point is
        // already visible to the import.
        cancelFlag.set(cancelRequested)

        val status = engine!!.runTypeUpdate(GroupRepository.EPG, options, cancelFlag)

        // Read after the run returns and kept in epgWorkerId for onStopped.
        val epgWorkerIdValue = engine?.workerId
        epgWorkerId = epgWorkerIdValue
        epgWorkerIdValue?.let { workerId ->
            try {
                // substring(0, 8) throws on ids shorter than 8 characters; the catch logs the
                // length instead.
                Log.d(TAG, "📋 EPG workerId capturé: ${workerId.substring(0, 8)}")
            } catch (_: Exception) {
                Log.d(TAG, "📋 EPG workerId capturé (long=${workerId.length})")
            }
        }

        return when (FileNameBuilder.ordinalOf(status)) {
            // Status 0 (type done) and 1 (whole update done) both end the cycle here, since EPG is
            // the last step.
            0, 1 -> {
                Log.i(TAG, "🎉 EPG terminé avec succès")
                clearEpgRetryCount()
                markTypeCompleted(GroupRepository.EPG)
                applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putInt("last_update_progress", 100)
                    .putLong("last_update_time", System.currentTimeMillis())
                    .apply()
                markAllTypesCompleted()
                cancelFollowUp()
                epgWorkerId = null
                Result.success()
            }
            2 -> {
                Log.w(TAG, "⚠️ EPG en échec - retry")
                recordRetry(GroupRepository.EPG)

                // Each EPG retry is a new follow-up request whose runAttemptCount restarts at 0,
                // so the count is persisted in UpdateWorkerState instead.
                val epgPrefs = applicationContext.getSharedPreferences(STATE_PREFS_NAME, Context.MODE_PRIVATE)
                val epgRetryCount = epgPrefs.getInt("epg_retry_count", 0) + 1
                epgPrefs.edit().putInt("epg_retry_count", epgRetryCount).apply()

                if (epgRetryCount > 50) {
                    Log.e(TAG, "❌ Limite de reprises EPG atteinte ($epgRetryCount)")
                    reportFailure("Retry max atteint sur EPG")
                    cancelFollowUp()
                    clearEpgRetryCount()
                    Result.success()
                } else {
                    // Delay grows by 10 s per retry and caps at 180 s: retry 1 → 10 s, retry 4 →
                    // 40 s, retry 18 or later → 180 s. The 51st retry gives up instead of
                    // scheduling.
                    val epgBackoffSeconds = if (epgRetryCount == 1) 10L else min(epgRetryCount * 10L, 180L)
                    scheduleFollowUp(
                        GroupRepository.EPG,
                        2,
                        epgBackoffSeconds,
                        "retry EPG (tentative $epgRetryCount)",
                        ExistingWorkPolicy.APPEND_OR_REPLACE
                    )
                    Log.i(TAG, "⏭️ Reprise EPG auto planifiée (tentative $epgRetryCount)")
                    // Success is returned because the retry travels as a new follow-up request,
                    // not through WorkManager backoff on this one.
                    Result.success()
                }
            }
            else -> {
                // This is the only EPG path that asks WorkManager to retry the current request.
                Log.e(TAG, "❌ Erreur critique pendant l'EPG")
                reportFailure("Erreur critique sur EPG")
                cancelFollowUp()
                clearEpgRetryCount()
                Result.retry()
            }
        }
    }

    /**
     * Called by WorkManager when the work is stopped, while doWork may still be running. It
     * signals cancellation, releases the engine lock, records the cancelled status and, unless a
     * manual run suppressed follow-ups, schedules a resume 10 s later.
     */
    override fun onStopped() {
        Log.w(TAG, "🛑 Worker onStopped() appelé - nettoyage en cours...")
        cancelRequested = true
        cancelFlag.set(true)

        val currentEngine = engine
        if (currentEngine != null) {
            // The engine's own workerId is preferred; the id captured by runEpgWorker is the
            // fallback when the engine no longer has one.
            val lockWorkerId = currentEngine.workerId
            if (lockWorkerId != null) {
                Log.w(TAG, "🔓 Release EPG lock sur annulation: ${lockWorkerId.substring(0, 8)}")
                currentEngine.releaseLock(lockWorkerId)
            } else if (epgWorkerId != null) {
                Log.w(TAG, "🔓 Tentative release EPG lock avec workerId capturé: ${epgWorkerId!!.substring(0, 8)}")
                currentEngine.releaseLock(epgWorkerId!!)
            }
        }
        epgWorkerId = null

        applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("last_update_status", applicationContext.getString(R.string.update_cancelled))
            .putLong("last_cancel_time", System.currentTimeMillis())
            .apply()

        // Cleared before scheduling a resume, so the coordinator does not see this stopped worker
        // as active.
        AutoUpdateCoordinator.setAutoWorkerActive(applicationContext, false)

        releaseLocks()

        if (AutoUpdateCoordinator.isFollowupSuppressed(applicationContext)) {
            Log.i(TAG, "⏸️ Pas de follow-up: annulation manuelle detectée.")
        } else {
            // A resume is queued only when the engine still reports an unfinished update;
            // scheduleFollowUp also repeats that check.
            engine?.let {
                if (it.isActive()) {
                    // Example: stopped during SERIES with currentType set gives a scope-1
                    // follow-up forced to SERIES; stopped during EPG gives a scope-2 EPG
                    // follow-up. REPLACE drops any follow-up already pending.
                    val failedType = currentType ?: it.getCurrentType()
                    if (failedType == GroupRepository.EPG) {
                        scheduleFollowUp(GroupRepository.EPG, 2, 10L, "reprise EPG après interruption", ExistingWorkPolicy.REPLACE)
                    } else {
                        scheduleFollowUp(failedType, 1, 10L, "reprise contenu après interruption", ExistingWorkPolicy.REPLACE)
                    }
                }
            }
        }

        engine?.reset()
        UpdateModeState.clearMode(UpdateMode.AUTO)
        Log.w(TAG, "🛑 Worker cleanup terminé")
    }

    /**
     * A partial wake lock that is not reference counted, so a single release frees it however many
     * times it was acquired; the timeout bounds it if release never happens.
     */
    fun acquireWakeLock(): PowerManager.WakeLock? {
        return try {
            val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager?
            if (pm == null) {
                null
            } else {
                val wl = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "WaveIPTV:UpdateWakeLock"
                )
                wl.setReferenceCounted(false)
                wl.acquire(WAKE_LOCK_TIMEOUT_MS)
                Log.d(TAG, "🔒 WakeLock acquis (${WAKE_LOCK_TIMEOUT_MS / 60_000} min)")
                wl
            }
        } catch (exception: Exception) {
            Log.w(TAG, "⚠️ Impossible d'acquérir le WakeLock", exception)
            null
        }
    }

    /**
     * The Wi-Fi lock has no timeout, so it stays held until releaseLocks runs from the finally
     * block or from onStopped.
     */
    fun acquireWifiLock(): WifiManager.WifiLock? {
        return try {
            val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            if (wm == null) {
                null
            } else {
                val lock = wm.createWifiLock(
                    WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "WaveIPTV:UpdateWifiLock"
                )
                lock.setReferenceCounted(false)
                lock.acquire()
                Log.d(TAG, "🔒 WifiLock acquis")
                lock
            }
        } catch (exception: Exception) {
            Log.w(TAG, "⚠️ Impossible d'acquérir le WifiLock", exception)
            null
        }
    }

    /**
     * Uses the same per-playlist unique name as scheduleFollowUp, so it cancels exactly the chain
     * that method builds.
     */
    fun cancelFollowUp() {
        WorkManager.getInstance(applicationContext).cancelUniqueWork(
            if (playlistId > 0L) "auto_update_followup_$playlistId" else "auto_update_followup"
        )
    }

    /**
     * Both fields are nulled afterwards, so the second call (finally after onStopped, or the
     * reverse) does nothing.
     */
    fun releaseLocks() {
        wifiLock?.let { lock ->
            if (lock.isHeld) {
                try {
                    lock.release()
                    Log.d(TAG, "🔓 WifiLock relâché")
                } catch (exception: Exception) {
                    Log.w(TAG, "⚠️ Erreur lors du release WifiLock", exception)
                }
            }
        }
        wifiLock = null

        wakeLock?.let { lock ->
            if (lock.isHeld) {
                try {
                    lock.release()
                    Log.d(TAG, "🔓 WakeLock relâché")
                } catch (exception: Exception) {
                    Log.w(TAG, "⚠️ Erreur lors du release WakeLock", exception)
                }
            }
        }
        wakeLock = null
    }

    /**
     * Example: a network with the internet capability that is neither validated nor a captive
     * portal passes the first test. A captive portal that is not validated fails it and falls
     * through to the deprecated isConnected check.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val isCaptivePortal = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
        if (hasInternet && (isValidated || !isCaptivePortal)) {
            return true
        }
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * Clears the running flags and the start time so the UI stops showing progress, and stamps the
     * error time.
     */
    fun reportFailure(message: String?) {
        Log.e(TAG, "Erreur de mise à jour automatique: $message")
        applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", false)
            .remove("update_start_time")
            .putString("last_update_status", applicationContext.getString(R.string.update_completed_failed))
            .putInt("last_update_progress", 0)
            .putLong("last_error_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Stores a per-type "retry_time_<type>" timestamp alongside the preparation message.
     */
    fun recordRetry(type: GroupRepository) {
        applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString("last_update_status", getPreparationMessage(type))
            .putLong("retry_time_" + type.name.lowercase(Locale.getDefault()), System.currentTimeMillis())
            .apply()
    }

    /**
     * is_updating goes false while is_auto_update_in_progress stays true, marking the update as
     * paused for network rather than finished. Without a type, any stale current_update_type is
     * removed.
     */
    fun handleNetworkWait(type: GroupRepository?) {
        val networkErrorMsg = applicationContext.getString(R.string.cloud_sync_error_network)
        val editor = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", true)
            .putString("last_update_status", networkErrorMsg)
            .putInt("last_update_progress", 0)
            .putLong("last_update_time", System.currentTimeMillis())

        if (type != null) {
            editor.putString("current_update_type", type.name)
        } else {
            editor.remove("current_update_type")
        }

        editor.apply()
    }

    fun markUpdateStarted(type: GroupRepository) {
        applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", true)
            .putBoolean("is_auto_update_in_progress", true)
            .putString("current_update_type", type.name)
            .putString("last_update_status", getPreparationMessage(type))
            .putLong("update_start_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Writes unscoped "completed_<type>" keys into IPTVPrefs and then asks SearchIndexManager to
     * re-index only that content type. Re-indexing is skipped when either id is still -1, and an
     * indexing error is only logged.
     */
    fun markTypeCompleted(type: GroupRepository) {
        val context = applicationContext
        val baseEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("completed_${type.name.lowercase(Locale.getDefault())}", true)
            .putLong("completed_time_${type.name.lowercase(Locale.getDefault())}", System.currentTimeMillis())

        val completedMessage = when (type) {
            GroupRepository.FILMS -> context.getString(R.string.update_films_completed)
            GroupRepository.SERIES -> context.getString(R.string.update_series_completed)
            GroupRepository.CHANNELS -> context.getString(R.string.update_channels_completed)
            else -> context.getString(R.string.update_completed_success_state)
        }

        baseEditor.putString("last_update_status", completedMessage).apply()

        Log.d(TAG, "✅ ${type.label.uppercase(Locale.getDefault())} marqué comme terminé")

        val reindexType = when (type) {
            GroupRepository.FILMS -> ContentType.FILMS
            GroupRepository.SERIES -> ContentType.SERIES
            GroupRepository.CHANNELS -> ContentType.CHANNELS
            GroupRepository.EPG -> ContentType.EPG
            else -> return
        }
        if (userId > -1 && playlistId > -1) {
            try {
                SearchIndexManager.getInstance(context)
                    .reindex(userId, playlistId, EnumSet.of(reindexType), "update_worker_${type.name.lowercase(Locale.ROOT)}")
            } catch (exception: Exception) {
                Log.w(TAG, "Impossible de planifier le reindex pour $type", exception)
            }
        }
    }

    /**
     * Finalizes the whole cycle in IPTVPrefs and then stamps the playlist's last-accessed date in
     * the database.
     */
    fun markAllTypesCompleted() {
        Log.i(TAG, "🎉 markAllTypesCompleted() APPELÉ - Début nettoyage état global")
        val context = applicationContext
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val wasUpdating = prefs.getBoolean("is_updating", false)
        val oldStatus = prefs.getString("last_update_status", "")
        val oldProgress = prefs.getInt("last_update_progress", 0)
        Log.d(TAG, "🔍 AVANT: is_updating=$wasUpdating, status='$oldStatus', progress=$oldProgress")

        val editor = prefs.edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", false)
            .remove("current_update_type")
            .remove("update_start_time")
            .putLong("last_update_check", System.currentTimeMillis())
            .putString("last_update_status", context.getString(R.string.update_completed_success_state))
            .putInt("last_update_progress", 100)

        Log.d(TAG, "🔍 CHANGEMENTS: is_updating=false, status='update_completed_success_state', progress=100")
        // commit() writes synchronously, so the read-back below logs the values actually stored.
        val committed = editor.commit()
        Log.d(TAG, "🔍 SharedPreferences commit() réussi: $committed")

        val nowUpdating = prefs.getBoolean("is_updating", false)
        val newStatus = prefs.getString("last_update_status", "")
        val newProgress = prefs.getInt("last_update_progress", 0)
        Log.d(TAG, "🔍 APRÈS: is_updating=$nowUpdating, status='$newStatus', progress=$newProgress")

        Log.i(TAG, "🧹 État global marqué comme terminé - 4 types traités")

        try {
            val sessionManager = SessionManager.getInstance(context)
            // When no playlist id was resolved, the session's active playlist is used; -1 there
            // skips the database stamp.
            val updatePlaylistId = if (playlistId > -1) playlistId else sessionManager.getActivePlaylistId()
            if (updatePlaylistId != -1L) {
                AppDatabase.getInstance(context)
                    ?.getPlaylistDao()
                    ?.updateLastAccessed(updatePlaylistId, Date())
                Log.d(TAG, "📅 Dernière mise à jour playlist (auto) mise à jour")
            }
        } catch (exception: Exception) {
            Log.w(TAG, "⚠️ Impossible de mettre à jour la date de dernière mise à jour (auto)", exception)
        }
    }

    /**
     * The notification channel is created on every call; a failure there is logged and the
     * notification is still built on that channel id.
     */
    fun createForegroundInfo(progressText: String): ForegroundInfo {
        val context = applicationContext
        
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (notificationManager != null) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.update_service_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = context.getString(R.string.update_service_channel_desc)
                }
                notificationManager.createNotificationChannel(channel)
            }
        } catch (exception: Exception) {
            Log.w(TAG, "Impossible de créer le canal de notification foreground", exception)
        }
        
        val openAppIntent = Intent(context, MainActivity::class.java)
        // FLAG_IMMUTABLE is set since the intent is never filled in later.
        val contentIntent: PendingIntent = PendingIntent.getActivity(
            context, 0, openAppIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.update_notification_title))
            .setContentText(progressText)
            .setSmallIcon(R.drawable.ic_sync)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        
        // On Android Q and newer the notification is declared as a data-sync foreground service;
        // older versions pass 0 as the type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification, 0)
        }
    }

    /**
     * The old engine is reset before its replacement, the same order doWork uses.
     */
    fun recreateEngine() {
        engine?.reset()
        engine = KeyListener(applicationContext, userId, playlistId)
    }

    /**
     * Requires engine to be set. Both ids come from the engine, not from the worker fields, and
     * any value other than -1 passes, including 0.
     */
    fun checkPreconditions(): Boolean {
        val workerEngine = engine!!
        val workerUserId = workerEngine.userId
        val workerPlaylistId = workerEngine.playlistId

        return if (workerUserId != -1L && workerPlaylistId != -1L) {
            Log.i("UpdateEngine", "✅ Préconditions OK (scopées worker) - userId=$workerUserId, playlistId=$workerPlaylistId")
            if (workerEngine.isActive()) {
                Log.d(TAG, "ℹ️ Mise à jour déjà en cours - reprise normale")
            }
            true
        } else {
            Log.w("UpdateEngine", "❌ Aucun utilisateur/playlist ciblé pour cette mise à jour - userId=$workerUserId, playlistId=$workerPlaylistId")
            Log.w(TAG, "❌ Échec préconditions UpdateEngine")
            false
        }
    }

    /**
     * Falls back to the generic preparation string for any type without its own message.
     */
    fun getPreparationMessage(type: GroupRepository): String {
        val context = applicationContext
        return when (type) {
            GroupRepository.FILMS -> context.getString(R.string.update_films_preparation)
            GroupRepository.SERIES -> context.getString(R.string.update_series_preparation)
            GroupRepository.CHANNELS -> context.getString(R.string.update_channels_preparation)
            GroupRepository.EPG -> context.getString(R.string.update_epg_preparation)
            else -> context.getString(R.string.update_preparation)
        }
    }

    /**
     * Normalizes the playlist's M3U and EPG URLs and may swap each for the result of
     * resolveValidUrl, which makes network probes. The row is saved only when something changed;
     * every error is logged and swallowed so the update still goes ahead.
     */
    fun normalizePlaylistUrls() {
        val context = applicationContext
        try {
            val sessionManager = SessionManager.getInstance(context)
            val targetPlaylistId = if (playlistId > -1) playlistId else sessionManager.getActivePlaylistId()
            if (targetPlaylistId == -1L) {
                return
            }

            val db = AppDatabase.getInstance(context) ?: return
            val dao = db.getPlaylistDao()
            val playlist = dao.findById(targetPlaylistId) ?: return

            var changed = false

            val originalM3u = playlist.getServerUrl()
            var normalizedM3u = UrlValidationUtils.normalizeUrl(originalM3u)
            // A normalized value that is blank never overwrites the stored URL.
            if (!TextUtils.isEmpty(normalizedM3u)) {
                normalizedM3u = normalizedM3u!!.trim()
            }
            if (!TextUtils.isEmpty(normalizedM3u) && !TextUtils.equals(originalM3u, normalizedM3u)) {
                playlist.setServerUrl(normalizedM3u)
                changed = true
                Log.i(TAG, "🔁 [M3U] URL normalisée avant auto-update: ${UrlValidationUtils.maskCredentials(normalizedM3u)}")
            }
            resolveValidUrl(playlist.getServerUrl(), false)?.let {
                playlist.setServerUrl(it)
                changed = true
            }

            val originalEpg = playlist.getEpgUrl()
            var normalizedEpg = UrlValidationUtils.normalizeUrl(originalEpg)
            if (!TextUtils.isEmpty(normalizedEpg)) {
                normalizedEpg = normalizedEpg!!.trim()
            }
            if (!TextUtils.isEmpty(normalizedEpg) && !TextUtils.equals(originalEpg, normalizedEpg)) {
                playlist.setEpgUrl(normalizedEpg)
                changed = true
                Log.i(TAG, "🔁 [EPG] URL normalisée avant auto-update: ${UrlValidationUtils.maskCredentials(normalizedEpg)}")
            }
            resolveValidUrl(playlist.getEpgUrl(), true)?.let {
                playlist.setEpgUrl(it)
                changed = true
            }

            if (changed) {
                dao.updatePlaylist(playlist)
                Log.i(TAG, "🔁 URL playlist normalisées pour l'auto-update (playlistId=$targetPlaylistId)")
            }
        } catch (exception: Exception) {
            Log.w(TAG, "⚠️ Impossible de normaliser les URL avant la mise à jour auto", exception)
        }
    }

    /**
     * Queues the next run for this playlist under its unique follow-up name. The work_scope, the
     * optional forced type and the ids are passed on so that doWork resumes the same target.
     * Nothing is queued once the engine no longer reports an active update.
     */
    fun scheduleFollowUp(
        type: GroupRepository?,
        scope: Int,
        delaySec: Long,
        reason: String,
        existingWorkPolicy: ExistingWorkPolicy
    ) {
        if (engine?.isActive() != true) {
            Log.w(TAG, "⏭️ Skip planification: mise à jour déjà terminée ou annulée")
            return
        }

        // targetType is used only for the log message; the enqueued data gets forced_content_type
        // only when a type was passed in.
        val targetType = type ?: engine!!.getCurrentType()
        val reqBuilder = OneTimeWorkRequestBuilder<UpdateWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(delaySec, TimeUnit.SECONDS)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)
            .addTag("auto_update_followup")
            .addTag("playlist_$playlistId")

        val inputArguments = mutableMapOf<String, Any?>(
            "is_follow_up" to true,
            "work_scope" to e_2.l(scope),
            "playlist_id" to playlistId,
            "user_id" to userId
        )
        if (type != null) {
            inputArguments["forced_content_type"] = type.name
        }
        reqBuilder.setInputData(Data.Builder().putAll(inputArguments).build())

        val retryRequest = reqBuilder.build()
        val followUpUniqueName = if (playlistId > 0L) {
            "auto_update_followup_$playlistId"
        } else {
            "auto_update_followup"
        }
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            followUpUniqueName,
            existingWorkPolicy,
            listOf(retryRequest)
        )

        val typeLabel = targetType.label.uppercase(Locale.getDefault())
        Log.i(TAG, "⏭️ Planification follow-up ${e_2.l(scope)} → $typeLabel dans ${delaySec}s ($reason)")
        Log.d(TAG, "📈 Backoff linéaire plafonné à 7200s (120 retries max)")
    }

    /**
     * The key is removed only when present, which avoids a write when there is nothing to clear.
     */
    fun clearEpgRetryCount() {
        val statePrefs = applicationContext.getSharedPreferences(STATE_PREFS_NAME, Context.MODE_PRIVATE)
        if (statePrefs.contains("epg_retry_count")) {
            statePrefs.edit().remove("epg_retry_count").apply()
        }
    }

    /** Renews the EPG lock of the running import (workerId) so it does not time out. */
    fun sendHeartbeat(workerId: String) {
        engine?.sendHeartbeat(workerId)
    }
}
