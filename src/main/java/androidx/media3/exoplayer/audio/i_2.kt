/*
 * Runs one deferred task chosen by an integer id, taking its inputs from a target object and three
 * untyped argument slots, and mostly mutates that target's fields or calls its methods. Some
 * branches do blocking work such as database queries, APK downloads, backups and group-order
 * saves, then hand their result to the UI thread through runOnUiThread or a Handler post, wrapped
 * in another runnable. Other branches run on the UI thread and adjust focus, adapters or
 * visibility directly. Branches 23 and 13 create new instances of this class with ids 21 and 14,
 * so one task can continue in a later step. Branch 6 ends by clearing the adapter's updating flag
 * in a finally block, so another update can start afterwards.
 */
package androidx.media3.exoplayer.audio

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.emoji2.text.l_2
import androidx.fragment.app.h_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.EpisodeDaoImpl
import app.auth.SessionManager
import app.lookup.ActorContentSupplier
import app.support2.LoadRequest
import app.sync.StringUtils
import app.tmdb.ApiClient
import app.ui.ActorLoadCallback
import app.ui.ActorLoadErrorHandler
import app.ui.AppVersionUpdater
import app.ui.BackgroundTaskRunnable
import app.ui.ChannelGroupAdapter
import app.ui.ChannelHistoryAdapter
import app.ui.ChannelKeyWrapper
import app.ui.DetailTextRunnable
import app.ui.EpisodeAdapter
import app.ui.FavoriteChannelItem
import app.ui.FilmsCallback
import app.ui.FilterViews
import app.ui.GroupListUiTask
import app.ui.GroupOrderSaveTask
import app.ui.ImageRowAdapter
import app.ui.ListHost
import app.ui.PreferencesBackupRunnable
import app.ui.ProgramEntry
import app.ui.SimpleProgram
import app.ui.TextViewUpdater
import app.ui.UiActionRunnable
import app.ui.UiTaskRunnable
import app.util.AppUtils
import app.util.MultiHelper
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.entity.UserEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

/**
 * Runnable that performs one of several deferred tasks, selected by [taskId], on the given arguments.
 */
class i_2(
    val taskId: Int,
    val target: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : Runnable {

    /**
     * Picks the user id for the preferences screen. It takes the first user with a positive id
     * whose parental mode the DAO reports active. If there is none, it takes the first user with a
     * positive id, and otherwise it leaves 0. Example: users with ids 0, 5 (inactive) and 9
     * (active) give 9; with 9 inactive too, the fallback pass gives 5.
     */
    private fun pickActiveUser() {
        val users = firstArg as ArrayList<*>?
        val fragment = target as PreferencesFragment
        // Stays 0 when the fragment has no context, no user id is positive, or anything in the try
        // throws, and 0 is then passed on to the UI runnable.
        var activeId: Long = 0
        try {
            val ctx = fragment.context
            if (ctx != null) {
                val dao = EpisodeDaoImpl.getInstance(ctx)
                var foundActive = false
                // A null list makes this throw, but the catch below swallows it, so the UI step
                // still runs with activeId 0 and a null list.
                val iterator = users!!.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // Ids of zero or below are skipped before the DAO is queried, so only positive
                    // ids reach isParentalActive.
                    if (item != null && (item as UserEntity).userId > 0L && dao.isParentalActive(item.userId)) {
                        activeId = item.userId
                        foundActive = true
                        break
                    }
                }
                // The second pass ignores parental state and is only needed when the first loop
                // found no active user.
                if (!foundActive) {
                    val iterator2 = users.iterator()
                    while (iterator2.hasNext()) {
                        val item = iterator2.next() as UserEntity?
                        if (item != null && item.userId > 0L) {
                            activeId = item.userId
                            break
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        // The isAdded check keeps requireActivity from throwing on a detached fragment. In that
        // case the result is dropped, and neither runnable from secondArg nor thirdArg is
        // forwarded.
        if (fragment.isAdded) {
            fragment.requireActivity().runOnUiThread(
                BackgroundTaskRunnable(fragment, activeId, users, secondArg as Runnable?, thirdArg as Runnable?, 2)
            )
        }
    }

    /**
     * Finds the episode that the series start/resume button should target. Among progress entries
     * with positive progress and duration, not marked watched and with a last-watched date, it
     * keeps the one watched most recently. It then looks that episode up in the episode map. If
     * the lookup fails, it falls back to findNextUnwatchedEpisode. The result is posted to the UI
     * thread, and any exception in either phase posts the error runnable instead.
     */
    private fun resolveResumeEpisode() {
        val progressMap = firstArg as ConcurrentHashMap<*, *>
        val btn = thirdArg as Button?
        val patterns = SerieDetailsActivity.SERIES_NUMBER_PATTERN
        val activity = target as SerieDetailsActivity
        m_2.u(
            StringBuilder("setupStartResumeButton (Executor) - Début recherche épisode pour bouton User=")
                .append(activity.userId).append(" Playlist="),
            activity.playlistId,
            TAG_SERIES
        )

        // resume becomes true only when a progress entry was chosen and its EpisodeEntity was
        // found in the map.
        var resumeProgress: EpisodeProgressEntity? = null
        var resumeEpisode: EpisodeEntity? = null
        var resume = false
        var error: Exception? = null
        var latestDate: Date? = null

        try {
            Log.d(TAG_SERIES, "setupStartResumeButton (Executor) - Recherche dans episodeProgressMap (taille: ${progressMap.size}) de l'épisode à reprendre...")
            var iterator = progressMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val progress = entry.value as EpisodeProgressEntity?
                val lastWatchedDate = progress?.lastWatchedDate
                // Example: A (progress 300, duration 1200, unwatched, older date), B (progress 0)
                // and C (progress 50, duration 900, newer date) give C. B is only logged as
                // ignored.
                if (progress != null && progress.progress > 0L && !progress.isWatched && progress.duration > 0L && lastWatchedDate != null) {
                    Log.v(TAG_SERIES, "  -> Candidat Reprise: EpID=${progress.episodeId} Prog=${progress.progress} Date=$lastWatchedDate")
                    // Comparison is strictly after, so on equal dates the entry reached first
                    // wins, and ConcurrentHashMap gives no particular iteration order.
                    if (latestDate == null || lastWatchedDate.after(latestDate)) {
                        latestDate = lastWatchedDate
                        Log.d(TAG_SERIES, "  -> Nouveau candidat le plus récent: EpID=${progress.episodeId}")
                        resumeProgress = progress
                    }
                } else if (progress != null) {
                    Log.v(TAG_SERIES, "  -> Candidat IGNORÉ: EpID=${progress.episodeId} Prog=${progress.progress} Vu=${progress.isWatched} Dur=${progress.duration} Date=${progress.lastWatchedDate}")
                }
            }
        } catch (e: Exception) {
            // A failure while scanning skips the episode lookup entirely and goes straight to the
            // error path below.
            error = e
        }

        if (error == null) {
            val episodesMap = secondArg as Map<String, EpisodeEntity>?
            try {
                // A progress entry whose episode is missing from the map leaves resume false, so
                // the next-unwatched search below still runs.
                if (resumeProgress != null) {
                    val resumeEpisodeId = resumeProgress.episodeId
                    resumeEpisode = SerieDetailsActivity.findEpisodeById(resumeEpisodeId, episodesMap)
                    if (resumeEpisode != null) {
                        Log.d(TAG_SERIES, "setupStartResumeButton (Executor) - Épisode à REPRENDRE trouvé via Map: ${resumeEpisode.title} (S${resumeEpisode.season}E${resumeEpisode.episodeNum})")
                        resume = true
                    } else {
                        Log.w(TAG_SERIES, "setupStartResumeButton (Executor) - Progression trouvée pour EpID $resumeEpisodeId mais EpisodeEntity non trouvée dans episodesMap !")
                    }
                }
                if (!resume) {
                    Log.d(TAG_SERIES, "setupStartResumeButton (Executor) - Aucun épisode à reprendre. Recherche du premier non vu...")
                    resumeEpisode = activity.findNextUnwatchedEpisode(episodesMap, progressMap)
                    if (resumeEpisode != null) {
                        Log.d(TAG_SERIES, "setupStartResumeButton (Executor) - Épisode à COMMENCER trouvé: ${resumeEpisode.title} (S${resumeEpisode.season}E${resumeEpisode.episodeNum})")
                    } else {
                        Log.w(TAG_SERIES, "setupStartResumeButton (Executor) - Aucun épisode trouvé, même pas le premier non vu.")
                    }
                }
                if (resumeEpisode != null) {
                    Log.d(TAG_SERIES, "setupStartResumeButton (Executor) - Préparation UI -> Épisode: ${resumeEpisode.title}, Reprendre: $resume")
                } else {
                    Log.d(TAG_SERIES, "setupStartResumeButton (Executor) - Préparation UI -> Aucun épisode")
                }
                // This is posted even when resumeEpisode is null. The return keeps the error path
                // below from running after a successful lookup.
                activity.runOnUiThread(h_2(activity, btn, resumeEpisode, resume, 3))
                return
            } catch (e: Exception) {
                error = e
            }
        }
        // Only reached after an exception in either phase, so error is non-null here.
        Log.e(TAG_SERIES, "setupStartResumeButton (Executor) - Erreur recherche épisode pour bouton", error)
        activity.runOnUiThread(UiActionRunnable(activity, btn, 2))
    }

    /**
     * Looks up the series by its string id and shows its genre in the TextView, or the fallback
     * text when the genre is null or empty. The result goes through the activity's Handler, so the
     * lookup itself may run off the UI thread. Any exception still posts the fallback, with a
     * different mode value.
     */
    private fun loadSeriesTitle() {
        val st = firstArg as String?
        val fallback = secondArg as String?
        val el = thirdArg as TextView?
        val a = target as VideoPlayerActivity
        val h = a.handler
        try {
            var rv = fallback
            // If getInstance returns null, the not-null assertion throws, and the catch below
            // posts the fallback.
            val s = AppDatabase.getInstance(a.applicationContext)!!.getSerieDao().findByStringId(st)
            if (s != null && !s.genre.isNullOrEmpty()) {
                rv = s.genre
            }
            val fr = rv
            h.post(TextViewUpdater(fr, el, 3))
        } catch (_: Exception) {
            h.post(TextViewUpdater(fallback, el, 4))
        }
    }

    /**
     * Parses the rating string as a score out of 10. The star bar gets half of it, and the layout
     * is shown with VISIBLE (0) or hidden with GONE (8). Example: "7.4" sets the bar to 3.7 and
     * the text to "7.4/10". "N/A" or an empty string hides the layout. The default locale decides
     * the decimal separator, for example "7,4/10".
     */
    private fun updateRatingDisplay() {
        val ratingBar = firstArg as RatingBar
        val tvRatingValue = secondArg as TextView
        val TAG = VideoPlayerActivity.FORCED_KEYWORDS
        val rating = target as String?
        val layout = thirdArg as LinearLayout
        if (rating != null && rating.isNotEmpty()) {
            try {
                val v = rating.toFloat()
                ratingBar.rating = v / 2.0f
                tvRatingValue.text = String.format(Locale.getDefault(), "%.1f/10", v)
                layout.visibility = 0
            } catch (e: NumberFormatException) {
                layout.visibility = 8
            }
        } else {
            layout.visibility = 8
        }
    }

    /**
     * Reads the TV HDR mode from the primary SharedPreferences, which defaults to 0 when unset,
     * and writes it into modeHolder[0]. The caller's one-element array therefore sees the current
     * mode. The label is set only when a TextView was passed.
     */
    private fun updateHdrModeText() {
        val hdrSet = VideoPlayerActivity_TV.hiddenControlIds
        val a_tv = target as VideoPlayerActivity_TV
        val prefs = secondArg as MultiHelper
        val sharedPrefs = prefs.primary as SharedPreferences
        val currentMode = sharedPrefs.getInt("hdr_mode_tv", 0)
        val modeHolder = firstArg as IntArray
        modeHolder[0] = currentMode
        (thirdArg as TextView?)?.text = a_tv.getHdrModeLabel(currentMode)
    }

    /**
     * taskId selects a branch. Each branch reads target and the three args with its own casts, so
     * callers must pass exactly those types in that order or the cast throws ClassCastException.
     * Null is accepted only where the cast is nullable. Kinds 0-2 (library internals, no project
     * caller) dropped.
     */
    override fun run() {
        // Any id outside 3 to 28 falls through to the else branch, which does the reminder channel
        // lookup.
        when (taskId) {
            3 -> {
                // Applies a finished actor playlist lookup: it replaces the activity's extra map,
                // picks the playlists to query, and starts the actor content load.
                val activity = target as ActorDetailsActivity
                val resultMap = firstArg as HashMap<*, *>
                val extraMap = activity.extraMap
                extraMap.clear()
                extraMap.putAll(resultMap as Map<Long, String>)
                val activePlaylists = activity.playlistIds
                val resultPlaylists = secondArg as ArrayList<Long>
                if (activity.allPlaylists) {
                    activePlaylists.clear()
                    activePlaylists.addAll(resultPlaylists)
                } else if (activity.playlistId == -1L || (!extraMap.isEmpty() && !extraMap.containsKey(activity.playlistId))) {
                    activity.allPlaylists = true
                    activity.playlistId = -1L
                    activePlaylists.clear()
                    activePlaylists.addAll(resultPlaylists)
                }
                activity.refreshAdapter()
                // In all-playlists mode, a new ArrayList is handed to the async supplier rather
                // than the activity's own list. Otherwise the single selected playlist is used.
                val targetPlaylists = if (activity.allPlaylists) ArrayList(activePlaylists) else Collections.singletonList<Long>(activity.playlistId)
                val userId = activity.userId
                // With no playlist to query, the empty state is shown and no load is started.
                if (targetPlaylists.isEmpty()) {
                    activity.showEmptyState(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur))
                } else {
                    activity.setLoadingVisible(true)
                    val language = activity.getLocale().toLanguageTag()
                    // The supplier runs on the repository's executor. Because exceptionally is
                    // chained after thenAccept, it also handles exceptions thrown by the success
                    // callback.
                    val repo = activity.actorRepository
                    val path = thirdArg as String?
                    CompletableFuture.supplyAsync(
                        ActorContentSupplier(repo, path, language, userId, targetPlaylists),
                        repo.executor
                    ).thenAccept(ActorLoadCallback(activity, 0))
                        .exceptionally(ActorLoadErrorHandler(activity, 0))
                }
                return
            }
            4 -> {
                // Downloads the APK and reports the outcome to the UI thread. On failure, the
                // mode-2 updater is queued before the mode-1 updater that the finally block
                // queues.
                val fragment = target as AppVersionFragment
                val ctx = firstArg as Context?
                val url = secondArg as String?
                val fileName = thirdArg as String?
                var error: Exception? = null
                try {
                    try {
                        val file = fragment.downloadApk(ctx, url, fileName)
                        if (fragment.isAdded) {
                            // The downloaded file is kept and shown only if the fragment is still
                            // attached; otherwise the file is not stored on the fragment.
                            fragment.apkFile = file
                            fragment.requireActivity().runOnUiThread(UiTaskRunnable(fragment, file, 1))
                        }
                    } catch (e: Exception) {
                        error = e
                    }
                    if (error != null) {
                        Log.w("AppVersionFragment", "Erreur lors du téléchargement de l'APK", error)
                        if (fragment.isAdded) {
                            fragment.requireActivity().runOnUiThread(AppVersionUpdater(fragment, 2))
                        }
                    }
                } finally {
                    // The finally block runs on success and failure alike. A detached fragment
                    // cannot post to the UI, so downloadInProgress is cleared directly instead.
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(AppVersionUpdater(fragment, 1))
                    } else {
                        fragment.downloadInProgress = false
                    }
                }
                return
            }
            5 -> {
                // Refreshes favorite channel rows after an EPG query. firstArg holds adapter
                // positions, secondArg the channel ids at the same indexes, and thirdArg maps
                // channel id to EPG entry. secondArg must be at least as long as firstArg. Nothing
                // happens once the activity is finishing or destroyed, or while the adapter is
                // null.
                val host = target as ListHost
                val activity = host.activity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val adapter = host.adapter
                    if (adapter != null) {
                        val currentList = ListHost.copyItems(adapter.currentList)
                        val positions = firstArg as ArrayList<Int>
                        for (i in positions.indices) {
                            val pos = positions[i]
                            val channelId = (secondArg as ArrayList<*>)[i] as String?
                            var adapterIndex = pos
                            // When the view type at position 0 is 0, adapter positions are one
                            // ahead of the copied list. Example: pos 3 reads currentList[2].
                            if (host.adapter.getItemViewType(0) == 0) adapterIndex--
                            if (adapterIndex in currentList.indices) {
                                val item = currentList[adapterIndex] as FavoriteChannelItem
                                // Rows whose channel id no longer matches the requested one are
                                // skipped, because the list may have changed since the query was
                                // made.
                                if (Objects.equals(item.ch.tvgId, channelId)) {
                                    val epg = (thirdArg as HashMap<*, *>)[channelId] as EPGEntity?
                                    val titleChanged = !Objects.equals(item.title, if (epg != null) epg.title else activity.getString(R.string.text_information_non_disponible))
                                    var timeChanged = false
                                    if (!titleChanged && epg != null) {
                                        try {
                                            // Times use 14 digits followed by a zone offset. The
                                            // offset in the text takes precedence over the UTC
                                            // zone set on the formatter. A parse failure marks the
                                            // row as changed, which forces a full rebind.
                                            val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                                            timeChanged = !(item.startTime == sdf.parse(epg.start)!!.time && item.endTime == sdf.parse(epg.stop)!!.time)
                                        } catch (_: Exception) {
                                            timeChanged = true
                                        }
                                    }
                                    // A changed title or time rebinds the whole row. Otherwise
                                    // only the progress is recomputed and sent as a payload, so
                                    // the row is not fully redrawn.
                                    val shouldRebind = titleChanged || timeChanged
                                    if (shouldRebind) {
                                        item.bindEpg(epg)
                                        host.adapter.notifyItemChanged(pos)
                                        o3.e_2.w(StringBuilder("[FAV] notifyItemChanged (rebind complet) pos=").append(pos).append(", titre="), item.title, "ChannelFavManager")
                                    } else {
                                        item.updateProgress()
                                        val progressAdapter = host.adapter
                                        // Only the payload path checks pos against the adapter's
                                        // item count before notifying.
                                        if (pos >= 0 && pos < progressAdapter.itemCount) {
                                            progressAdapter.notifyItemChanged(pos, "PAYLOAD_PROGRESS_UPDATE")
                                        }
                                        Log.d("ChannelFavManager", StringUtils.buildMessage(pos, "[FAV] notifyItemChangedWithPayload (progression seule) pos=", ", progress=").append(item.progress).toString())
                                    }
                                }
                            }
                        }
                    }
                }
                return
            }
            6 -> {
                val positions = firstArg as ArrayList<Int>
                val channelsCopy = secondArg as ArrayList<ChaineTVEntity?>
                val epgResults = thirdArg as HashMap<String, EPGEntity?>
                // Refreshes rows of the channel history list. Positions in firstArg match channels
                // in secondArg by index, and EPG entries in thirdArg are keyed by tvg id. Rows
                // whose wrapped item or channel is null, or whose tvg id is empty, are left
                // untouched.
                val adapter = target as ChannelHistoryAdapter
                // Cleared in the finally block, so the flag is released even when the views are
                // missing or the loop throws.
                val updateRunning = adapter.updating
                try {
                    if (adapter.recyclerView != null && adapter.activity != null) {
                        val currentList = adapter.currentList
                        if (currentList != null && currentList.isNotEmpty()) {
                            for (i in positions.indices) {
                                val pos = positions[i]
                                if (pos in currentList.indices && i < channelsCopy.size) {
                                    val obj = currentList[pos]
                                    if (obj is ChannelKeyWrapper) {
                                        val progress = obj.item
                                        val info = channelsCopy[i]
                                        if (progress != null && info != null) {
                                            val tvgId = info.tvgId
                                            if (tvgId != null && tvgId.isNotEmpty()) {
                                                val epg = epgResults[tvgId]
                                                val oldStart = progress.startTime
                                                val oldEnd = progress.endTime
                                                val oldTitle = progress.title
                                                // These defaults are what a row without an EPG entry
                                                // is compared against: the "not available" title and
                                                // both times 0.
                                                var newTitle = adapter.activity.getString(R.string.text_information_non_disponible)
                                                var newStart = 0L
                                                var newEnd = 0L
                                                if (epg != null) {
                                                    // A failed parse keeps the values read so far and the default title
                                                    try {
                                                        val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                                                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                                                        newStart = sdf.parse(epg.start)!!.time
                                                        newEnd = sdf.parse(epg.stop)!!.time
                                                        newTitle = epg.title
                                                    } catch (_: Exception) {
                                                    }
                                                }
                                                // Example: a row showing "News" with no EPG entry
                                                // now gets the "not available" title and zero times,
                                                // and its tvg id is removed from the cache. A row
                                                // whose title and times match only has its progress
                                                // refreshed.
                                                if (!Objects.equals(oldTitle, newTitle) || oldStart != newStart || oldEnd != newEnd) {
                                                    val cache = adapter.cache
                                                    if (epg != null) {
                                                        ChannelHistoryAdapter.updateProgramme(progress, epg)
                                                        cache.put(tvgId, epg)
                                                    } else {
                                                        progress.title = adapter.activity.getString(R.string.text_information_non_disponible)
                                                        progress.startTime = 0L
                                                        progress.endTime = 0L
                                                        progress.progress = 0
                                                        cache.remove(tvgId)
                                                    }
                                                    // Both notify paths check pos against the adapter's
                                                    // item count, because the list may have shrunk since
                                                    // the positions were computed.
                                                    if (pos >= 0 && pos < adapter.itemCount) {
                                                        adapter.notifyItemChanged(pos)
                                                    }
                                                } else {
                                                    progress.progress = progress.getProgress(adapter.activity)
                                                    if (pos >= 0 && pos < adapter.itemCount) {
                                                        adapter.notifyItemChanged(pos, "PAYLOAD_PROGRESS_UPDATE")
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    updateRunning.set(false)
                }
                return
            }
            7 -> {
                val TAG = ContentMoreInfoActivity.DEFAULT_VALUE
                // Handles the trailer lookup result. An error reports the trailer as unavailable.
                // A video id opens the watch link, the app link and a search query. With no id, a
                // search-results page for the built query is opened, unless the title or the query
                // is empty.
                val activity = target as ContentMoreInfoActivity
                val request = secondArg as LoadRequest?
                val throwable = firstArg as Throwable?
                if (throwable != null) {
                    Log.w("ContentMoreInfo", "Trailer fetch failed", throwable)
                    activity.onTrailerUnavailable()
                } else {
                    val videoId = thirdArg as String?
                    if (!TextUtils.isEmpty(videoId)) {
                        // request must be non-null whenever there is no error, or the not-null
                        // assertion throws.
                        activity.openTrailer(
                            Uri.parse("https://www.youtube.com/watch?v=$videoId"),
                            Uri.parse("vnd.youtube:$videoId"),
                            activity.buildSearchQuery(request!!.title)
                        )
                    } else {
                        val requestTitle = request!!.title
                        if (TextUtils.isEmpty(requestTitle)) {
                            activity.onTrailerUnavailable()
                        } else {
                            val searchQuery = activity.buildSearchQuery(requestTitle)
                            if (TextUtils.isEmpty(searchQuery)) {
                                activity.onTrailerUnavailable()
                            } else {
                                // Uri.encode escapes the query, so spaces and symbols in the title
                                // stay inside the search_query parameter.
                                val uri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(searchQuery))
                                activity.openTrailer(uri, null, searchQuery)
                            }
                        }
                    }
                }
                return
            }
            8 -> {
                // Replaces the fragment's channel list, rebuilds the group tabs from the groups
                // and per-group counts, and reapplies the current search text. Loading is cleared
                // only afterwards, so the empty state and summary are computed from the new data.
                val fragment = target as EpgChannelAssignmentListFragment
                fragment.allChannels.clear()
                fragment.allChannels.addAll(firstArg as ArrayList<app.lookup.ProfileRecord>)
                fragment.buildGroupTabs(secondArg as List<GroupEntity>?, thirdArg as Map<Long, Int>?)
                fragment.applyFilter(fragment.getSearchText())
                fragment.setLoading(false)
                fragment.updateEmptyState()
                fragment.updateSummary()
                return
            }
            9 -> {
                val completedDownloadId = EpgFragment.DEFAULT_VALUE
                // Tries to focus the first program row. If that row's view is not laid out yet,
                // another runnable built from the same layout manager, fragment and list is posted
                // 150 ms later. A null layout manager takes that retry path too.
                val fragment = firstArg as EpgFragment
                val adapter = secondArg as ChannelGroupAdapter
                val epgRecyclerView = thirdArg as RecyclerView
                val lm = target as LinearLayoutManager?
                val first = lm?.findViewByPosition(0)
                if (first != null) {
                    // The flag is set before requestFocus, which can trigger focus callbacks
                    // immediately. It is reset if the view refuses focus.
                    fragment.focusingFirstItem = true
                    val requested = first.requestFocus()
                    if (requested) {
                        fragment.firstItemFocused = true
                        SystemClock.uptimeMillis()
                        fragment.onFirstItemFocused()
                    } else {
                        fragment.focusingFirstItem = false
                    }
                    if (requested && adapter.groups.size > 0) {
                        val firstGroup = adapter.groups[0] as GroupEntity
                    }
                } else {
                    Log.w("com.albevo.wave_iptv.EpgFragment", "focusFirstItem - Premier ViewHolder non trouvé, retry")
                    epgRecyclerView.postDelayed(l_2(lm, fragment, epgRecyclerView, 27), 150L)
                }
                return
            }
            10 -> {
                val completedDownloadId = EpgFragment.DEFAULT_VALUE
                // Formats the program's start and end times and posts them, with its description,
                // to the UI thread. Nothing is posted when the fragment has no activity.
                val fragment = target as EpgFragment
                val channelTimes = firstArg as ProgramEntry
                val timeRange = fragment.formatTimeRange(channelTimes.startTime, channelTimes.endTime)
                val prog = secondArg as SimpleProgram
                val activity = fragment.getActivity()
                if (activity != null) {
                    val tv = thirdArg as TextView?
                    val description = prog.description
                    activity.runOnUiThread(DetailTextRunnable(tv, timeRange, fragment, description, 1))
                }
                return
            }
            11 -> {
                val TAG = EpgFragment.DEFAULT_VALUE
                // Acts only when the guide grid cannot scroll further up, meaning it is at the
                // top. Focus then moves to the header chip found from the filter views, or to
                // thirdArg when no chip is found.
                val epgListUp = target as ProgramGuideGridView
                val fragment = firstArg as EpgFragment
                val currentCh = secondArg as FilterViews
                if (!epgListUp.canScrollVertically(-1)) {
                    val headerChip = EpgFragment.findHeaderView(currentCh)
                    EpgFragment.focusView(fragment, headerChip ?: (thirdArg as View?), "EPG_UP_toHeader(deferred)")
                }
                return
            }
            12 -> {
                val TAG = EpgFragment.DEFAULT_VALUE
                // Gives focus to the target list first, then to the row at the IntRef index in
                // firstArg's list. If that row has no view holder yet, thirdArg gets the focus
                // instead. The IntRef is read at run time, so the caller can update the index
                // after posting.
                val epgList = target as RecyclerView
                val index = secondArg as Ref.IntRef
                if (!epgList.hasFocus()) {
                    epgList.requestFocus()
                }
                val vh = (firstArg as RecyclerView).findViewHolderForAdapterPosition(index.element)
                if (vh != null) {
                    val itemView = vh.itemView
                    if (itemView != null) {
                        itemView.requestFocus()
                        return
                    }
                }
                (thirdArg as View?)?.requestFocus()
                return
            }
            13 -> {
                val TAG = EpgFragment.DEFAULT_VALUE
                // Restores focus to a remembered program, but only when no channel focus is
                // pending and focus is not already in the guide. A visible index is focused at
                // once; otherwise id 14 repeats the attempt 80 ms later with the same IntRef and
                // fallback view. Example: visible rows 5 to 12 with index 15 defer the attempt.
                val fragment = target as EpgFragment
                val programIndex = secondArg as Ref.IntRef
                if (fragment.pendingFocusChannelId == null && !fragment.isFocusInGuide()) {
                    if (!fragment.getProgramGrid().hasFocus()) {
                        fragment.getProgramGrid().requestFocus()
                    }
                    val epgList4 = firstArg as RecyclerView
                    val lm3 = epgList4.layoutManager
                    val layoutManager = lm3 as? LinearLayoutManager
                    // Without a LinearLayoutManager, first and last are both 0, so only index 0
                    // counts as visible, and the view passed to restoreFocus is null.
                    val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    val last = layoutManager?.findLastVisibleItemPosition() ?: 0
                    val fallbackChipRef = thirdArg as View?
                    if (first <= programIndex.element && programIndex.element <= last) {
                        val viewToFocus = layoutManager?.findViewByPosition(programIndex.element)
                        if (fragment.restoreFocus(viewToFocus, fallbackChipRef)) {
                            fragment.onFocusRestored("restorePreciseFocus:visibleProgram")
                        }
                    } else {
                        epgList4.postDelayed(i_2(14, fragment, layoutManager, programIndex, fallbackChipRef), 80L)
                    }
                }
                return
            }
            14 -> {
                val TAG = EpgFragment.DEFAULT_VALUE
                // The delayed half of id 13. It checks the pending-channel and in-guide conditions
                // again, because they may change during the 80 ms wait. A null layout manager
                // passes a null view, which leaves the fallback chip to restoreFocus.
                val fragment = target as EpgFragment
                val programIndex = secondArg as Ref.IntRef
                if (fragment.pendingFocusChannelId == null && !fragment.isFocusInGuide()) {
                    val mgr4 = firstArg as LinearLayoutManager?
                    val viewToFocus4 = mgr4?.findViewByPosition(programIndex.element)
                    if (fragment.restoreFocus(viewToFocus4, thirdArg as View?)) {
                        fragment.onFocusRestored("restorePreciseFocus:delayedProgram")
                    }
                }
                return
            }
            15 -> {
                // Loads the image URL from secondArg into the view, with logo as an extra
                // argument, only when EpisodeAdapter.canLoadImage allows it for that view.
                val adapter = target as ImageRowAdapter
                val imageView = firstArg as ImageView?
                if (EpisodeAdapter.canLoadImage(imageView)) {
                    val logo = thirdArg as String?
                    adapter.imageLoader.loadImage(imageView, secondArg as String?, 3, null, null, logo)
                }
                return
            }
            16 -> {
                val type = firstArg as String?
                val query = secondArg as String?
                val translation = thirdArg as String?
                val interpolator = FilmsActivity.decelerateInterpolator
                // Builds a new detail item from the type, query and translation strings. If
                // construction throws, the item is cleared, and the initial content is loaded in
                // both cases. Nothing happens once the activity is finishing or destroyed.
                val activity = target as FilmsActivity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    try {
                        activity.currentDetailItem = ApiClient(type, query, translation)
                    } catch (e: Exception) {
                        activity.currentDetailItem = null
                    }
                    activity.loadInitialContent(null)
                }
                return
            }
            17 -> {
                // Clears audioSink on every call, before the focus checks. While focus is locked
                // or pending, nothing else happens.
                val a = target as FilmsActivity
                a.audioSink = null
                val focusLocked = a.focusLocked
                if (!focusLocked && !a.focusPending) {
                    val v = firstArg as View?
                    val nowFocused = v != null && v.hasFocus()
                    // A one-element array held by the caller that remembers the last focus state
                    // seen. The side menu is animated only when that state flips. Example: false
                    // followed by a focused view stores true and animates with true.
                    val prev = secondArg as BooleanArray
                    if (nowFocused != prev[0]) {
                        prev[0] = nowFocused
                        val sideLabels = thirdArg as Array<TextView>?
                        if (nowFocused) {
                            a.animateSideMenu(true, sideLabels, null)
                        } else {
                            a.animateSideMenu(false, sideLabels, null)
                        }
                    }
                }
                return
            }
            18 -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                // A category id of -1 loads content asynchronously: the callable runs on the
                // RxJava io scheduler and its result is delivered on the Android main thread. Any
                // other id is stored as the current category and opened directly with the name and
                // thirdArg.
                val activity = target as FilmsActivity
                val catId = firstArg as Long
                val catName = secondArg as String?
                if (catId == -1L) {
                    val callable = androidx.media3.datasource.d_2(activity, catName, 7)
                    val flowable = io.reactivex.rxjava3.core.Single.fromCallable(callable).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    val scheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
                    val consumer = androidx.media3.exoplayer.analytics.a_2(activity, catName, 19)
                    val error = FilmsCallback(activity, 5)
                    var observer: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.disposables.Disposable.empty()
                    try {
                        // A NullPointerException from subscribe is rethrown unchanged. Any other
                        // Throwable is rethrown wrapped in a new NullPointerException with the
                        // original as its cause.
                        observer = flowable.observeOn(scheduler).subscribe(consumer, error)
                    } catch (nullPointerException: NullPointerException) {
                        throw nullPointerException
                    } catch (th22: Throwable) {
                        com.bumptech.glide.d_2.z(th22)
                        val nullPointerException2 = NullPointerException("subscribeActual failed")
                        nullPointerException2.initCause(th22)
                        throw nullPointerException2
                    }
                    // Adding the Disposable to the activity's container lets the subscription be
                    // disposed together with the others kept there.
                    activity.disposables.add(observer)
                } else {
                    activity.currentCategoryId = catId
                    activity.openCategory(catId, catName, thirdArg as String?)
                }
                return
            }
            19 -> {
                // Saves the group order in one database transaction, then reports success or
                // failure on the UI thread. An empty copy saves nothing and shows neither message.
                val saveType = firstArg as String?
                val rawDataCopy = secondArg as ArrayList<*>
                val saveExecutor = thirdArg as ExecutorService
                val fragment = target as GroupListFragment
                var saveSuccess = false
                try {
                    try {
                        Log.d("GroupListFragment", "Sauvegarde en arrière-plan de l'ordre pour le type: $saveType")
                        if (rawDataCopy.isNotEmpty()) {
                            fragment.database.runInTransaction(GroupOrderSaveTask(fragment, rawDataCopy, 1))
                            saveSuccess = true
                        }
                    } catch (e: Exception) {
                        Log.e("GroupListFragment", "Erreur lors de la sauvegarde en arrière-plan de l'ordre pour le type: $saveType", e)
                        if (fragment.isAdded && fragment.activity != null) {
                            fragment.activity?.runOnUiThread(GroupListUiTask(fragment, 4))
                        }
                    }
                } catch (t: Throwable) {
                    // Errors that the inner catch does not handle still shut down the executor
                    // before propagating. shutdown lets tasks already submitted, including this
                    // one, finish.
                    saveExecutor.shutdown()
                    throw t
                }
                // Success is reported only while the fragment is attached and has a context. A
                // save that completed after detaching shows nothing.
                if (saveSuccess && fragment.isAdded && fragment.context != null) {
                    fragment.activity!!.runOnUiThread(GroupListUiTask(fragment, 3))
                }
                saveExecutor.shutdown()
                return
            }
            20 -> {
                // Handles the trailer result for this fragment. An error or a missing title or
                // query shows the unavailable toast. A video id opens the watch link, the app link
                // and a query. Otherwise a search-results page for the query is opened.
                val fragment = target as MyWaveFragment
                val throwable = firstArg as Throwable?
                val request = secondArg as LoadRequest?
                if (throwable != null) {
                    val requestTitle = request!!.title
                    fragment.showTrailerUnavailableToast()
                } else {
                    val videoId = thirdArg as String?
                    if (!TextUtils.isEmpty(videoId)) {
                        fragment.openTrailer(
                            Uri.parse("https://www.youtube.com/watch?v=$videoId"),
                            Uri.parse("vnd.youtube:$videoId"),
                            fragment.buildTrailerQuery(request!!.title)
                        )
                    } else {
                        val requestTitle = request!!.title
                        if (TextUtils.isEmpty(requestTitle)) {
                            fragment.showTrailerUnavailableToast()
                        } else {
                            val searchQuery = fragment.buildTrailerQuery(requestTitle)
                            if (TextUtils.isEmpty(searchQuery)) {
                                fragment.showTrailerUnavailableToast()
                            } else {
                                val uri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(searchQuery))
                                fragment.openTrailer(uri, null, searchQuery)
                            }
                        }
                    }
                }
                return
            }
            21 -> {
                // Shows the backup file's name, taken from result.b cast to File, in the status
                // view, and binds the backup status from the SharedPreferences in thirdArg. The
                // toast is shown even when no status view was passed, but thirdArg is cast to a
                // non-null type only when there is a status view.
                val fragment = target as PreferencesFragment
                val statusTv = firstArg as TextView?
                val result = secondArg as p5.g_2
                if (statusTv != null) {
                    statusTv.text = fragment.getString(R.string.prefs_backup_success, (result.b as File).name)
                    fragment.bindBackupStatus(statusTv, thirdArg as SharedPreferences)
                }
                AppUtils.makeToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.prefs_backup_success, (result.b as File).name),
                    1
                ).show()
                return
            }
            22 -> {
                pickActiveUser()
                return
            }
            23 -> {
                // Runs the manual backup, preparing it before creating it, then posts id 21 with
                // the result. On failure it posts the error runnable. In both cases nothing is
                // posted once the fragment is detached.
                val ctx = firstArg as Context?
                val statusTv = secondArg as TextView?
                val prefs = thirdArg as SharedPreferences?
                val fragment = target as PreferencesFragment
                try {
                    AppUtils.prepareBackup(ctx)
                    val result = AppUtils.createBackup(ctx)
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(i_2(21, fragment, statusTv, result, prefs))
                    }
                } catch (e: Exception) {
                    Log.e("PreferencesFragment", "Manual backup failed", e)
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(PreferencesBackupRunnable(fragment, statusTv, 1))
                    }
                }
                return
            }
            24 -> {
                resolveResumeEpisode()
                return
            }
            25 -> {
                // Pushes the episode list, the current episode and the series title into the
                // episode adapter. If the adapter is null, the data is dropped and an error is
                // logged.
                val v = target as VideoPlayerActivity
                val adapter = v.episodeAdapter
                if (adapter != null) {
                    val episodes = firstArg as ArrayList<*>?
                    val currentEp = secondArg as EpisodeEntity?
                    val seriesTitle = thirdArg as String?
                    adapter.updateData(episodes, currentEp, seriesTitle)
                } else {
                    Log.e("VideoPlayerActivity", "[RelatedContent] relatedContentAdapter est null lors de la mise à jour des épisodes !")
                }
                return
            }
            26 -> {
                updateRatingDisplay()
                return
            }
            27 -> {
                loadSeriesTitle()
                return
            }
            28 -> {
                updateHdrModeText()
                return
            }
            else -> {
                // Resolves a reminder to a channel for the TV player. The reminder's playlist is
                // used unless it is -1, in which case the active playlist is used. The numeric
                // channel lookup runs only when the user, the playlist and a positive channel id
                // are known. Otherwise, or when that lookup finds nothing, the reminder's content
                // id is searched as a tvg id.
                val hdrSet = VideoPlayerActivity_TV.hiddenControlIds
                val a = target as VideoPlayerActivity_TV
                val db = AppDatabase.getInstance(a)!!
                val userId = SessionManager.getInstance(a).getActiveUserId()
                val rem = firstArg as ReminderEntity
                // Example: a reminder with playlist -1, channel 0 and a content id, with active
                // playlist 3, skips the numeric lookup and searches playlist 3 by tvg id.
                val targetPlaylistId: Long = if (rem.playlistId != -1L) {
                    rem.playlistId
                } else {
                    SessionManager.getInstance(a).getActivePlaylistId()
                }
                var ch: Any? = if (userId != -1L && targetPlaylistId != -1L && rem.channelId > 0L)
                    // The channel id is narrowed to Int with toInt, which keeps only the low 32
                    // bits of the Long.
                    db.getChaineTVDao().findByChannelId(rem.channelId.toInt(), userId, targetPlaylistId)
                else null
                if (ch == null && rem.contentId != null) {
                    ch = db.getChaineTVDao().findByTvgIdInPlaylist(userId, targetPlaylistId, rem.contentId)
                }
                val finalCh = ch
                // The result is handed to the UI thread even when no channel was found, with
                // finalCh null.
                a.runOnUiThread(com.google.firebase.firestore.core.c_2(a, rem, finalCh, secondArg as TextView?, thirdArg as ImageView?, 8))
                return
            }
        }
    }

    /**
     * The single log tag shared by all logging in resolveResumeEpisode.
     */
    private companion object {
        const val TAG_SERIES = "SerieDetailsActivity"
    }
}
