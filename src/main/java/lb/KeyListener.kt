/*
 * Drives one playlist's update cycle as a stored state machine. start() marks the cycle active at
 * FILMS, and each runTypeUpdate call works on the stored type; on TYPE_DONE or ALL_DONE it stores
 * the next type, so a later caller resumes where the last one stopped. Catalogue types share one
 * M3U read, guarded by the catalogue_done flag. The EPG type streams XMLTV sources into the
 * database in batches, under a lock kept in its own preferences file. Status goes through
 * reportProgress to IPTVPrefs and out as a broadcast limited to this package. Stored keys pass
 * through scopedKey, so engines of other users or playlists don't see each other's stored state.
 */
package lb

import android.content.Context
import android.content.Intent
import android.util.Log
import app.iptv.update.ChangeSelection
import app.iptv.update.M3uPlaylistUpdater
import app.iptv.update.ProgressListener
import app.util.AppUtils
import app.util.EpgTimeUtils
import app.util.HttpFetcher
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import epg.ChannelMatcher
import nb.GroupRepository
import nb.UpdateOptions
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Update engine of one playlist: keeps the cycle's progress in UpdateProgressPrefs (keys scoped
 * to user and playlist), runs one content type at a time and reports its status to IPTVPrefs and
 * as UPDATE_STATUS broadcasts. The catalogues come from the playlist's M3U (for an Xtream
 * account its get.php export), read once per cycle; the guide comes from the playlist's XMLTV
 * address (xmltv.php for Xtream). The EPG import holds a lock named by [workerId].
 */
class KeyListener(val context: Context, val userId: Long, val playlistId: Long) {

    /**
     * Id of the EPG lock this engine holds, set by updateEpg once acquireLock succeeds; volatile
     * so a value written on one thread is visible to reset() on another.
     */
    @Volatile
    var workerId: String? = null

    /**
     * Cycle state (is_updating, current type, start time, catalogue_done) is kept here, so it
     * outlives any one engine object.
     */
    private val progressPrefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE)
    private val lockPrefs = context.getSharedPreferences("UpdateEngineLocks", Context.MODE_PRIVATE)

    /**
     * Suffixes a key with user and playlist: "is_updating" for user 5 and playlist 12 becomes
     * "is_updating_5_12".
     */
    fun scopedKey(key: String): String = "${key}_${userId}_$playlistId"

    fun isActive(): Boolean = progressPrefs.getBoolean(scopedKey("is_updating"), false)

    /** Opens a cycle at FILMS unless one is already running. */
    fun start() {
        // A second start while is_updating is set keeps the running cycle's type and start time
        // instead of rewinding to FILMS.
        if (isActive()) return
        progressPrefs.edit()
            .putBoolean(scopedKey("is_updating"), true)
            .putString(scopedKey("current_content_type"), GroupRepository.FILMS.name)
            .putLong(scopedKey("update_start_time"), System.currentTimeMillis())
            .putBoolean(scopedKey("catalogue_done"), false)
            .apply()
    }

    fun getCurrentType(): GroupRepository {
        val stored = progressPrefs.getString(scopedKey("current_content_type"), null)
        // A missing or unrecognised stored name falls back to FILMS.
        return GroupRepository.entries.firstOrNull { it.name == stored } ?: GroupRepository.FILMS
    }

    fun setType(type: GroupRepository) {
        progressPrefs.edit().putString(scopedKey("current_content_type"), type.name).apply()
    }

    /** Forgets the cycle: the next start begins at FILMS and reads the catalogue again. */
    fun clearState() {
        progressPrefs.edit()
            .remove(scopedKey("catalogue_done"))
            .remove(scopedKey("current_content_type"))
            .apply()
    }

    /** Releases what this engine holds (the EPG lock); the stored cycle stays. */
    fun reset() {
        workerId?.let { releaseLock(it) }
        workerId = null
    }

    fun releaseLock(owner: String) {
        val key = scopedKey("epg_lock")
        // The owner check stops one worker from removing a lock that another took over after
        // LOCK_TIMEOUT_MS.
        if (lockPrefs.getString(key, null) == owner) {
            lockPrefs.edit().remove(key).apply()
        }
    }

    /** Keeps the EPG lock of owner alive (its time is renewed) while owner still holds it. */
    fun sendHeartbeat(owner: String) {
        val key = scopedKey("epg_lock")
        synchronized(LOCK) {
            // Only the holder may refresh the timestamp; renewing it within LOCK_TIMEOUT_MS keeps
            // acquireLock from treating the lock as stale.
            if (lockPrefs.getString(key, null) == owner) {
                lockPrefs.edit().putLong("${key}_since", System.currentTimeMillis()).apply()
            }
        }
    }

    private fun acquireLock(): String? {
        val key = scopedKey("epg_lock")
        synchronized(LOCK) {
            val holder = lockPrefs.getString(key, null)
            val since = lockPrefs.getLong("${key}_since", 0L)
            // A held lock blocks only while younger than LOCK_TIMEOUT_MS: a holder whose time is
            // one hour old gives null, while one three hours old is taken over. A missing time
            // reads as 0, so that holder counts as stale.
            if (holder != null && System.currentTimeMillis() - since < LOCK_TIMEOUT_MS) return null
            val id = UUID.randomUUID().toString()
            // commit() finishes the write before the new id is returned, unlike the apply() calls
            // elsewhere.
            lockPrefs.edit().putString(key, id).putLong("${key}_since", System.currentTimeMillis()).commit()
            return id
        }
    }

    /** Stores and broadcasts the status of the running update. */
    fun reportProgress(message: String, percent: Int) {
        // The last status stays in IPTVPrefs for readers that start after the broadcast;
        // setPackage keeps the broadcast to this app's receivers.
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
            .putString("last_update_status", message)
            .putInt("last_update_progress", percent)
            .apply()
        val intent = Intent(UpdateService.ACTION_STATUS).setPackage(context.packageName)
            .putExtra("status", message)
            .putExtra("progress", percent)
        context.sendBroadcast(intent)
    }

    /**
     * Runs one type. Catalogue types share one read of the M3U (the first one of the cycle does
     * it, for every type the options select); EPG imports the guide. On success the stored type
     * moves to the next one.
     */
    fun runTypeUpdate(type: GroupRepository, options: UpdateOptions, cancelFlag: AtomicBoolean?): TypeResult {
        // A missing database counts as temporary (RETRY) and a deleted playlist as final
        // (CRITICAL); neither advances the stored type.
        val database = AppDatabase.getInstance(context) ?: return TypeResult.RETRY
        val playlist = database.getPlaylistDao().getPlaylist(playlistId) ?: return TypeResult.CRITICAL
        val result = try {
            if (type == GroupRepository.EPG) {
                // With guide import off, the EPG step still returns ALL_DONE and ends the cycle.
                if (options.epg) updateEpg(database, playlist, cancelFlag) else TypeResult.ALL_DONE
            } else {
                updateCatalogue(database, playlist, options, cancelFlag)
            }
        } catch (e: Exception) {
            // Any exception from either branch becomes RETRY, so the stored type stays and the
            // same type runs again on the next call.
            Log.e(TAG, "Update of ${type.label} failed", e)
            TypeResult.RETRY
        }
        // Only the two success results move the cycle forward; when type.next() is null the stored
        // type is left as is.
        if (result == TypeResult.TYPE_DONE || result == TypeResult.ALL_DONE) {
            val next = type.next()
            if (next != null) setType(next)
        }
        return result
    }

    private fun updateCatalogue(database: AppDatabase, playlist: PlaylistEntity, options: UpdateOptions, cancelFlag: AtomicBoolean?): TypeResult {
        // The first catalogue type of a cycle reads the M3U for every selected type and sets
        // catalogue_done; later catalogue types then return TYPE_DONE without a second download.
        if (progressPrefs.getBoolean(scopedKey("catalogue_done"), false)) return TypeResult.TYPE_DONE
        // With nothing selected, the read counts as finished, so the catalogue types pass straight
        // through.
        if (!options.films && !options.series && !options.channels) {
            progressPrefs.edit().putBoolean(scopedKey("catalogue_done"), true).apply()
            return TypeResult.TYPE_DONE
        }
        // A missing server address won't change on retry, hence CRITICAL.
        val url = catalogueUrl(playlist) ?: return TypeResult.CRITICAL
        val updater = M3uPlaylistUpdater(context, database, userId, playlistId)
        val ok = updater.updatePlaylistFromUrl(url, ChangeSelection(options.films, options.series, options.channels), listener(cancelFlag))
        // A failed read leaves catalogue_done unset, so the retry downloads the whole M3U again.
        if (!ok) return TypeResult.RETRY
        progressPrefs.edit().putBoolean(scopedKey("catalogue_done"), true).apply()
        return TypeResult.TYPE_DONE
    }

    /**
     * Imports the playlist's enabled EPG sources in priority order (each programme keeps its
     * source's id), or the playlist's own EPG URL when it has none. A guide channel is taken from
     * the first source that has it.
     */
    private fun updateEpg(database: AppDatabase, playlist: PlaylistEntity, cancelFlag: AtomicBoolean?): TypeResult {
        // Enabled sources with a blank URL are dropped and the rest are trimmed; only when none
        // remain is the playlist's own guide address used, with a null source id.
        @Suppress("UNCHECKED_CAST")
        val sources = (database.getPlaylistEpgSourceDao().getEnabledSources(userId, playlistId) as List<PlaylistEpgSourceEntity>)
            .filter { !it.url.isNullOrBlank() }.map { Pair<Long?, String>(it.sourceId, it.url.trim()) }
            .ifEmpty { listOfNotNull(epgUrl(playlist)?.let { Pair<Long?, String>(null, it) }) }
        if (sources.isEmpty()) return TypeResult.ALL_DONE
        // A fresh lock held by another worker makes this run RETRY; the new id goes into workerId
        // so reset() can release it.
        val lock = acquireLock() ?: return TypeResult.RETRY
        workerId = lock
        try {
            val matcher = ChannelMatcher.create(database, playlistId)
            // taken holds the guide channels already filled by earlier sources. seen collects the
            // current source's channels and joins taken only after that source ends, so every
            // programme of a channel from one source is kept. For example, if source A has c1 and
            // source B has c1 and c2, B adds only c2.
            val taken = HashSet<String>()
            var count = 0
            var cleared = false
            for ((sourceId, url) in sources) {
                // A source that doesn't answer is left out; the old guide goes once one answers.
                val stream = HttpFetcher.openStream(url, 8000, 30000, true) ?: continue
                if (!cleared) database.epgDao().deleteProgramsForPlaylist(playlistId)
                cleared = true
                stream.use { input ->
                    val parser = XmlPullParserFactory.newInstance().newPullParser()
                    parser.setInput(input, "UTF-8")
                    val seen = HashSet<String>()
                    val batch = ArrayList<EPGEntity>(EPG_BATCH)
                    var programme: EPGEntity? = null
                    var event = parser.eventType
                    while (event != XmlPullParser.END_DOCUMENT) {
                        // Cancel is checked on each parser event; returning here still releases
                        // the lock through finally.
                        if (cancelFlag?.get() == true) return TypeResult.RETRY
                        // For text and other non-tag events name is null, so those events match no
                        // branch.
                        val name = parser.name
                        if (event == XmlPullParser.START_TAG) {
                            when {
                                name == "programme" -> {
                                    val channelId = matcher.resolveChannelId(parser.getAttributeValue(null, "channel"))
                                    // A programme whose channel can't be resolved, or was supplied
                                    // by an earlier source, leaves programme null, so its title,
                                    // desc and icon tags are skipped too. The channel is marked
                                    // seen as soon as the tag opens, even if that programme later
                                    // fails the checks.
                                    programme = if (channelId == null || channelId in taken) null else EPGEntity().also {
                                        seen.add(channelId)
                                        it.sourceId = sourceId
                                        it.epgChannelId = channelId
                                        it.start = EpgTimeUtils.normalizeTimestamp(parser.getAttributeValue(null, "start"))
                                        it.stop = EpgTimeUtils.normalizeTimestamp(parser.getAttributeValue(null, "stop"))
                                    }
                                }
                                programme != null && name == "title" -> programme.title = AppIntroActivity.readTextSafely(parser, "title")
                                programme != null && name == "desc" -> programme.description = AppIntroActivity.readTextSafely(parser, "desc")
                                // Only the first icon of a programme is kept.
                                programme != null && name == "icon" && programme.icon.isNullOrEmpty() -> programme.icon = parser.getAttributeValue(null, "src")
                            }
                        } else if (event == XmlPullParser.END_TAG && name == "programme") {
                            val done = programme
                            // A programme is stored only if it has both start and stop after
                            // normalising and passes isValid(); count includes only stored
                            // programmes.
                            if (done != null && done.start != null && done.stop != null) {
                                done.playlistId = playlistId
                                if (done.isValid()) {
                                    batch.add(done)
                                    count++
                                }
                            }
                            programme = null
                            // Each EPG_BATCH (2000) stored programmes are flushed. A copy is
                            // handed over because batch is cleared and refilled right after;
                            // progress stays at 90 with the running count.
                            if (batch.size >= EPG_BATCH) {
                                AppUtils.insertEpgBatch(database, ArrayList(batch), false, true)
                                batch.clear()
                                reportProgress(context.getString(com.apollogroup.tvplayer.R.string.update_epg_processing_progress, count), 90)
                            }
                        }
                        event = parser.next()
                    }
                    // The last partial batch is passed as is, since it isn't reused.
                    if (batch.isNotEmpty()) AppUtils.insertEpgBatch(database, batch, false, true)
                    taken.addAll(seen)
                }
            }
            // If no source opened, nothing was deleted or written, so the run retries.
            if (!cleared) return TypeResult.RETRY
            reportProgress(context.getString(com.apollogroup.tvplayer.R.string.update_epg_completed, count), 100)
            return TypeResult.ALL_DONE
        } finally {
            releaseLock(lock)
        }
    }

    private fun listener(cancelFlag: AtomicBoolean?) = object : ProgressListener {
        // M3uPlaylistUpdater reads this as "may go on": true while no stop was asked for.
        override fun isCancelled(): Boolean = cancelFlag?.get() != true && !Thread.currentThread().isInterrupted

        // Bridges the updater's (progress, message) order to reportProgress(message, percent).
        override fun reportProgress(progress: Int, message: String) = this@KeyListener.reportProgress(message, progress)

        override fun onSectionDone(sectionId: String, success: Boolean) {
            Log.d(TAG, "Section terminée: $sectionId ($success)")
        }
    }

    private fun catalogueUrl(playlist: PlaylistEntity): String? {
        // Trims the address and strips trailing slashes, so the path added below gets no double
        // slash; a null or blank address gives no URL.
        val server = playlist.serverUrl?.trim()?.trimEnd('/') ?: return null
        if (server.isEmpty()) return null
        // Account playlists use the server's get.php export with encoded credentials; any other
        // playlist uses the server address itself as the M3U address.
        return if (isXtream(playlist)) {
            "$server/get.php?username=${enc(playlist.username)}&password=${enc(playlist.password)}&type=m3u_plus&output=ts"
        } else {
            server
        }
    }

    private fun epgUrl(playlist: PlaylistEntity): String? {
        val custom = playlist.epgUrl?.trim()
        // An explicit guide address wins; otherwise only account playlists get a derived xmltv.php
        // address, and other playlists have none.
        if (!custom.isNullOrEmpty()) return custom
        val server = playlist.serverUrl?.trim()?.trimEnd('/') ?: return null
        return if (isXtream(playlist) && server.isNotEmpty()) {
            "$server/xmltv.php?username=${enc(playlist.username)}&password=${enc(playlist.password)}"
        } else {
            null
        }
    }

    /**
     * A playlist counts as an account login only when its type is "id" and it has a username.
     */
    private fun isXtream(playlist: PlaylistEntity): Boolean =
        playlist.type == "id" && !playlist.username.isNullOrEmpty()

    /**
     * Null becomes an empty parameter; URLEncoder uses form encoding, so a space becomes '+' and
     * '&' becomes %26.
     */
    private fun enc(value: String?): String = java.net.URLEncoder.encode(value ?: "", "UTF-8")

    companion object {
        private const val TAG = "UpdateEngine"
        private const val EPG_BATCH = 2000
        // Two hours (7,200,000 ms); a lock older than this is treated as abandoned.
        private const val LOCK_TIMEOUT_MS = 2 * 60 * 60 * 1000L
        // Monitor shared by every engine in the process, so lock acquisition and heartbeats run
        // one at a time, even across users and playlists.
        private val LOCK = Any()
    }
}
