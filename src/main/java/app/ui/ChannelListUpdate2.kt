/*
 * Collects many small jobs from the program guide, series details, settings, splash, update
 * service and player screens into one Runnable whose run method switches on kind and casts the two
 * untyped fields to the types that branch expects. The constructor arguments must match those
 * casts, because a mismatch only fails, with a ClassCastException, once run executes. Some
 * branches queue more work: kind 4 hands changed episodes to kind 5 on the activity's I/O
 * executor, and kind 14 posts kind 18 when the first row is not laid out yet. Branches run on
 * whatever thread runs the job; some touch the database and others touch views.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import app.auth.SessionManager
import app.keymap.TabType
import app.tmdb.ChannelSelection
import app.util.AppUtils
import app.util.TimeZoneGuard
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SeriesSummaryScrollView
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.TextSizeSettingsFragment
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CountDownLatch

/**
 * Runnable regroupant plusieurs petites tâches (focus, mises à jour d'UI, écritures en base),
 * choisies selon [kind].
 */
class ChannelListUpdate2(
    val t0forcedKeywords: Any?,
    val forcedKeywords: Any?,
    val kind: Int
) : Runnable {

    /**
     * Builds the kind 1 focus job: the target adapter position goes into the first field and the
     * guide fragment into the second, matching the casts in that branch.
     */
    constructor(activity: ProgramGuideFragment, targetPosition: Int?) : this(targetPosition, activity, 1)

    override fun run() {
        // Each branch reads t0forcedKeywords and forcedKeywords as different types, so the
        // constructor argument order depends on the kind chosen.
        when (kind) {
            0 -> {
                // Fin de l'animation de la grille : on restaure sa position et son opacité
                val grid = t0forcedKeywords as ViewSwitcher
                val guideFragment = forcedKeywords as ProgramGuideFragment
                // Translation and alpha are reset before isGridAnimating is cleared, so
                // onGridAnimationEnd sees the grid at its final position and fully opaque.
                grid.translationY = 0.0f
                grid.alpha = 1.0f
                guideFragment.isGridAnimating = false
                guideFragment.onGridAnimationEnd()
            }
            1 -> {
                val guideFragment = forcedKeywords as ProgramGuideFragment
                val grid = guideFragment.getProgramGrid()
                // findViewHolderForAdapterPosition returns null when the row is not laid out,
                // which sends control to the grid fallback below.
                val viewHolder = grid.findViewHolderForAdapterPosition(t0forcedKeywords as Int)
                if (viewHolder?.itemView != null) {
                    viewHolder.itemView.requestFocus()
                }
                // Focus is checked again after the request because requestFocus can fail without
                // error; a missing holder or a refused request both end with the whole grid taking
                // focus.
                if (viewHolder?.itemView == null || !viewHolder.itemView.hasFocus()) {
                    Log.w(ProgramGuideFragment.TAG, "JumpToLive: Impossible de donner le focus au ViewHolder à l'index ${t0forcedKeywords as Int}, focus sur la grille.")
                    guideFragment.getProgramGrid().requestFocus()
                }
            }
            2 -> {
                // Fallback pour setupStartResumeButton
                val activity = t0forcedKeywords as SerieDetailsActivity
                Log.e("SerieDetailsActivity", "setupStartResumeButton (runOnUiThread Fallback) - Erreur, bouton désactivé.")
                val btn = forcedKeywords as Button
                btn.text = activity.getString(R.string.text_erreur)
                btn.isEnabled = false
                // Both click listeners are cleared, so the error state keeps no action from an
                // earlier setup of this button.
                btn.setOnClickListener(null)
                btn.setOnLongClickListener(null)
            }
            3 -> {
                val activity = t0forcedKeywords as SerieDetailsActivity
                val suppressRunnable = forcedKeywords as SuppressRunnable
                // The job runs at once and is then posted to the scroll view's queue, so it runs a
                // second time after the work already queued there.
                suppressRunnable.run()
                activity.detailsScrollView.post(suppressRunnable)
            }
            4 -> {
                // Enrichit les épisodes de la saison avec les métadonnées TMDB puis rafraîchit l'UI
                val activity = t0forcedKeywords as SerieDetailsActivity
                // Returns without work when the series info is missing or the activity is closing,
                // so a late TMDB result for a closed screen changes nothing.
                if (activity.serieInfo == null) return
                if (activity.isFinishing || activity.isDestroyed) return

                // The ChannelSelection carries TMDB season data: the season number, poster path,
                // overview and an episode map keyed by episode number.
                val localSeasonIndex = forcedKeywords as ChannelSelection
                val tmdbSeasonNumber = localSeasonIndex.seasonNumber
                if (tmdbSeasonNumber < 0) return

                // A season with no local episode list, or an empty one, has nothing to enrich.
                val episodes = activity.episodesBySeason?.get(tmdbSeasonNumber) as List<EpisodeEntity?>? ?: return
                if (episodes.isEmpty()) return

                val allEpisodesMap = localSeasonIndex.episodes
                val rawOverviewNetwork = localSeasonIndex.posterPath
                // A season result with no episodes, no poster and no overview carries nothing to
                // apply, so it is neither cached nor applied.
                if (allEpisodesMap.isEmpty() && TextUtils.isEmpty(rawOverviewNetwork) && TextUtils.isEmpty(localSeasonIndex.overview)) return

                activity.seasonMetadataCache.put(localSeasonIndex.seasonNumber, localSeasonIndex)

                if (activity.seasonAdapter != null && !TextUtils.isEmpty(rawOverviewNetwork)) {
                    // The poster path reaches the season adapter only when it is non-empty, so a
                    // blank response does not overwrite a stored poster.
                    activity.seasonAdapter.posterPaths.put(tmdbSeasonNumber, rawOverviewNetwork)
                }

                val updatedList = mutableListOf<EpisodeEntity>()
                val changedIndices = mutableListOf<Int>()
                val imageChangedIndices = mutableListOf<Int>()

                // Episodes are matched to TMDB entries by episode number, not by list position;
                // null episodes and numbers missing from the map are skipped, and changedIndices
                // records positions in this local list.
                for (i in episodes.indices) {
                    val episode = episodes[i] ?: continue
                    val tmdbInfo = allEpisodesMap[episode.episodeNum] ?: continue
                    var contentChanged = false
                    var imageChanged = false

                    val rawTitleNetwork = tmdbInfo.name
                    // Each field is overwritten only when TMDB has a non-empty value that differs,
                    // so local data is kept when the response is blank.
                    if (!TextUtils.isEmpty(rawTitleNetwork) && !TextUtils.equals(rawTitleNetwork, episode.getTitle())) {
                        episode.setTitle(rawTitleNetwork); contentChanged = true
                    }

                    val rawOverview = tmdbInfo.overview
                    if (!TextUtils.isEmpty(rawOverview) && !TextUtils.equals(rawOverview, episode.description)) {
                        // A new overview also sets imageChanged, so that row gets the
                        // CONTENT_AND_IMAGE payload below.
                        episode.description = rawOverview; contentChanged = true; imageChanged = true
                    }

                    val rawImageNetwork = tmdbInfo.stillPath
                    if (!TextUtils.isEmpty(rawImageNetwork) && !TextUtils.equals(rawImageNetwork, episode.getStillPath())) {
                        episode.setStillPath(rawImageNetwork); contentChanged = true; imageChanged = true
                    }

                    // Durée TMDB en minutes, stockée en secondes
                    val duration = tmdbInfo.runtime
                    // The runtime is applied only when no duration is stored yet: a 42-minute
                    // runtime on an episode with durationSecs 0 becomes 2520.
                    if (duration > 0 && episode.durationSecs == 0) {
                        episode.durationSecs = duration * 60; contentChanged = true
                    }

                    if (contentChanged) {
                        updatedList.add(episode)
                        changedIndices.add(i)
                        if (imageChanged) imageChangedIndices.add(i)
                    }
                }

                // Only changed episodes are handed to kind 5 on the I/O executor for the Room
                // write; the same objects are then read for the UI below.
                if (updatedList.isNotEmpty() && activity.database != null) {
                    activity.ioExecutor.execute(ChannelListUpdate2(activity, updatedList, 5))
                }

                // The visible episode list is refreshed only when the enriched season is the one
                // currently shown.
                if (activity.preferredSeason == tmdbSeasonNumber) {
                    val rv = activity.findViewById<RecyclerView>(R.id.rvEpisodes)
                    if (rv != null && rv.adapter is EpisodeAdapter) {
                        val focusedChild = activity.currentFocus
                        val focusedView = if (focusedChild != null) rv.findContainingItemView(focusedChild) else null
                        // The focused row's adapter position is captured before any notify call,
                        // because rebinding rows can move focus.
                        val focusedPos = if (focusedView != null) (focusedView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition else RecyclerView.NO_POSITION

                        var fallbackNetworkOverview = rawOverviewNetwork
                        // The fallback image is the season poster, or else the series tvgId; an
                        // empty result becomes null, so an empty string and null count as the same
                        // "no fallback".
                        if (TextUtils.isEmpty(fallbackNetworkOverview)) fallbackNetworkOverview = activity.serieInfo?.tvgId
                        val metaAdapter = rv.adapter as EpisodeAdapter
                        if (fallbackNetworkOverview != null && fallbackNetworkOverview.isEmpty()) {
                            fallbackNetworkOverview = null
                        }
                        val fallbackChanged: Boolean
                        if (metaAdapter.fallbackImageUrl == fallbackNetworkOverview) {
                            fallbackChanged = false
                        } else {
                            metaAdapter.fallbackImageUrl = fallbackNetworkOverview
                            fallbackChanged = true
                        }
                        // A changed fallback image can affect every row, so all positions from 0
                        // to episodes.size - 1 get an IMAGE_ONLY payload.
                        if (fallbackChanged) {
                            for (i in episodes.indices) {
                                metaAdapter.notifyItemChanged(i, "IMAGE_ONLY")
                            }
                        }

                        for (pos in changedIndices) {
                            // Changed rows get a content payload, widened to CONTENT_AND_IMAGE
                            // when the still or the overview changed.
                            metaAdapter.notifyItemChanged(pos, if (imageChangedIndices.contains(pos)) "CONTENT_AND_IMAGE" else "CONTENT_ONLY")
                        }

                        val adapter = rv.adapter
                        if (focusedPos != RecyclerView.NO_POSITION && adapter != null) {
                            val itemCount = adapter.itemCount
                            if (itemCount != 0) {
                                // A focused position past the end falls back to row 0: with
                                // focusedPos 7 and itemCount 5 the post targets 0.
                                val posToFocus = if (focusedPos < itemCount) focusedPos else 0
                                // Focus is restored through a posted job, so it runs after the
                                // notify calls above have been queued.
                                rv.post(androidx.activity.MultiActionRunnable(activity, rv, posToFocus, 19))
                            }
                        }
                    }

                    val selectedEp = activity.selectedEpisode
                    val activeEpIdx = activity.selectedEpisodeIndex
                    if (selectedEp != null && activeEpIdx >= 0) {
                        // The spotlight is refreshed only when the selected episode's index is
                        // among the rows TMDB changed; otherwise run ends here.
                        val matchIdx = changedIndices.firstOrNull { it == activeEpIdx } ?: return
                        val targetEp = if (episodes.size > matchIdx) episodes[matchIdx] else null
                        if (targetEp != null) {
                            activity.showEpisodeSpotlight(targetEp, matchIdx)
                        }
                    }
                }
            }
            5 -> {
                // Persistance en base Room
                val activity = t0forcedKeywords as SerieDetailsActivity
                val updatedList = forcedKeywords as MutableList<EpisodeEntity>
                try {
                    for (ep in updatedList) {
                        // Episodes with a null or -1 user or playlist id get the activity's ids
                        // before the batch update.
                        if (ep.userId == null || ep.userId == -1L) ep.userId = activity.userId
                        if (ep.playlistId == null || ep.playlistId == -1L) ep.playlistId = activity.playlistId
                    }
                    // The DAO receives a copy of the list; a null database makes the !! throw
                    // inside the try, where it is logged like any other failure and not rethrown.
                    activity.database!!.getEpisodeDao().updateEpisodes(ArrayList(updatedList))
                } catch (e: Exception) {
                    Log.w("SerieDetailsActivity", "persistEpisodeTmdbEnrichment: erreur update DB", e)
                }
            }
            6 -> {
                // Persistance en base Room
                val activity = t0forcedKeywords as SerieDetailsActivity
                val dbSerie = forcedKeywords as SerieEntity
                try {
                    // Only the -1 value is replaced here before the single-row update; failures
                    // are logged and not rethrown.
                    if (dbSerie.userId == -1L) dbSerie.userId = activity.userId
                    if (dbSerie.playlistId == -1L) dbSerie.playlistId = activity.playlistId
                    activity.database!!.getSerieDao().update(dbSerie)
                } catch (e: Exception) {
                    Log.w("SerieDetailsActivity", "persistSerieUpdate: erreur update DB", e)
                }
            }
            7 -> {
                val scrollView = t0forcedKeywords as SeriesSummaryScrollView
                val bufferType = forcedKeywords as TextView.BufferType
                SeriesSummaryScrollView.repeatSummary(scrollView, bufferType)
            }
            8 -> {
                val rv = forcedKeywords as RecyclerView
                val target = SettingsActivity.findFocusableChild(rv)
                // The helper can return the RecyclerView itself; that case is skipped, so focus
                // only moves onto a child.
                if (target != null && target != rv) {
                    target.requestFocus()
                }
            }
            9 -> {
                val listener = t0forcedKeywords as SettingsFocusListener
                val activity = listener.activity
                // isPending is cleared on every exit path, including a destroyed or finishing
                // activity, so the flag never stays set after this job.
                if (activity.isDestroyed) {
                    activity.isPending = false
                    return
                }
                if (activity.isFinishing) {
                    activity.isPending = false
                    return
                }

                val targetView = forcedKeywords as View
                targetView.requestFocus()
                Log.d("FadeMove", "Focus guard: restoring content focus after vertical navigation")
                activity.isPending = false
            }
            10 -> {
                // N'exécute la navigation qu'une seule fois
                val splashActivity = t0forcedKeywords as SplashActivity
                // getAndSet is atomic, so when this job runs more than once only the first call
                // sees false and runs the launcher.
                if (splashActivity.bootstrapDone.getAndSet(true)) {
                    Log.w("SplashActivity", "Navigation déjà déclenchée, ignore.")
                    return
                }
                val launcher = forcedKeywords as Runnable
                launcher.run()
            }
            11 -> {
                // Focus par défaut sur la première option visible et focusable
                val fragment = t0forcedKeywords as TextSizeSettingsFragment
                if (!fragment.isAdded) return
                val root = forcedKeywords as View
                val focused = root.findFocus()

                // A default is chosen only when nothing under root has focus or root itself has
                // it, so focus the user already placed is kept.
                if (focused == null || focused == root) {
                    var focus: View? = fragment.normalOption
                    // Options are tried in the order normal, small, large, extra large, and each
                    // is passed over when null, not shown or not focusable; the last one is
                    // requested without that check.
                    if (focus == null || !focus.isShown || !focus.isFocusable) {
                        focus = fragment.smallOption
                    }
                    if (focus == null || !focus.isShown || !focus.isFocusable) {
                        focus = fragment.largeOption
                    }
                    if (focus == null || !focus.isShown || !focus.isFocusable) {
                        focus = fragment.xLargeOption
                    }
                    focus?.requestFocus()
                }
            }
            12 -> {
                val updater = t0forcedKeywords as UpdateService
                val latch = forcedKeywords as CountDownLatch
                try {
                    // Initialisation de la base de données sur le thread de fond
                    updater.database = AppDatabase.getInstance(updater.applicationContext)
                    val db = updater.database
                    // The new instance is published under the AppDatabase class lock, so threads
                    // that sync on that lock see the value set here.
                    synchronized(AppDatabase::class.java) {
                        AppDatabase.cachedInstance = db
                    }
                    val prefs = updater.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    // The database_initialized flag is written only after getInstance returned; an
                    // exception skips it.
                    prefs.putBoolean("database_initialized", true)
                    UpdateService.commitPreferences(
                        prefs
                    )
                } catch (e: Exception) {
                    Log.e("UpdateService", "Erreur lors de l'initialisation de la base de données", e)
                } finally {
                    // countDown is in finally, so a thread waiting on this latch is released
                    // whether initialization succeeded or failed.
                    latch.countDown()
                }
            }
            13 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity
                val film = forcedKeywords as FilmEntity
                // The player activity is told to load the film by its localId.
                activity.loadFilm(film.localId)
            }
            14 -> {
                val rv = forcedKeywords as RecyclerView
                val lm = rv.layoutManager
                // With no layout manager no row can be looked up, so the list itself takes focus.
                if (lm == null) {
                    rv.requestFocus()
                    return
                }
                // Row 0 may not be laid out yet; the retry is posted as kind 18, which tries once
                // more and then falls back to focusing the list.
                val holder = lm.findViewByPosition(0)
                if (holder != null) {
                    holder.requestFocus()
                } else {
                    // la vue n'est pas encore créée, on réessaie au prochain passage
                    rv.post(ChannelListUpdate2(lm, rv, 18))
                }
            }
            15 -> {
                // Persister les épisodes enrichis par TMDB
                val activity = t0forcedKeywords as VideoPlayerActivity
                val updatedList = forcedKeywords as MutableList<EpisodeEntity>
                try {
                    for (ep in updatedList) {
                        // Episodes missing owner ids get the player activity's activeSeriesId and
                        // activeEpisodeId before the batch update.
                        if (ep.userId == null || ep.userId == -1L) ep.userId = activity.activeSeriesId
                        if (ep.playlistId == null || ep.playlistId == -1L) ep.playlistId = activity.activeEpisodeId
                    }
                    // The DAO receives a copy of the list; write errors are logged and not
                    // rethrown.
                    activity.database.getEpisodeDao().updateEpisodes(ArrayList(updatedList))
                } catch (e: Exception) {
                    Log.w("VideoPlayerActivity", "persistEpisodeTmdbEnrichment: erreur update DB", e)
                }
            }
            16 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity
                val fallbackTarget = forcedKeywords as View?
                var playPauseButton = activity.playerView.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)
                // The lookup order is exo_play_pause, then exo_play, then exo_pause, so a layout
                // with either a combined control or separate controls is found.
                if (playPauseButton == null) {
                    playPauseButton = activity.playerView.findViewById(androidx.media3.ui.R.id.exo_play)
                    if (playPauseButton == null) {
                        playPauseButton = activity.playerView.findViewById(androidx.media3.ui.R.id.exo_pause)
                    }
                }
                // A button that is not visible counts as missing: focus goes to exo_progress, then
                // to the caller's fallback view, which may be null.
                if (playPauseButton != null && playPauseButton.visibility == View.VISIBLE) {
                    Log.d("VideoPlayerActivity", "Focus défini sur le bouton play/pause")
                    playPauseButton.requestFocus()
                } else {
                    val progressBar = activity.playerView.findViewById<View>(androidx.media3.ui.R.id.exo_progress)
                    if (progressBar != null) {
                        progressBar.requestFocus()
                    } else {
                        fallbackTarget?.requestFocus()
                    }
                }
            }
            17 -> {
                val studioDetailsView = forcedKeywords as TextView
                val activity = t0forcedKeywords as VideoPlayerActivity

                val handler = activity.handler
                try {
                    val context = activity.applicationContext
                    // Any failure in this block, including a null from getInstance hitting !!,
                    // goes to the catch, which hides the studio line.
                    val database = AppDatabase.getInstance(context)!!

                    // The series is looked up by the current episode's series id; a missing series
                    // or studio passes a null name to VideoPlayerTextTask kind 3.
                    val episodeSerie = database.getSerieDao().findByIdString(activity.episode.getSeriesId())
                    val productionCompanyName = episodeSerie?.studio

                    // Mise à jour de l'UI sur le Thread Principal
                    handler.post(VideoPlayerTextTask(activity, productionCompanyName, studioDetailsView, 3))

                } catch (e: Exception) {
                    // En cas d'erreur, on s'assure qu'aucune information ne s'affiche
                    handler.post {
                        // Clearing and hiding are posted through the activity handler, so the view
                        // changes happen on that handler's thread.
                        studioDetailsView.text = ""
                        studioDetailsView.visibility = View.GONE
                    }
                }
            }
            18 -> {
                val lm = t0forcedKeywords as RecyclerView.LayoutManager
                val h = lm.findViewByPosition(0)
                // This is the second and last try at focusing row 0; if it is still not laid out,
                // the RecyclerView takes focus and nothing is posted again.
                if (h != null) h.requestFocus() else (forcedKeywords as RecyclerView).requestFocus()
            }
            19 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity
                val relatedAdapter = activity.episodeAdapter
                if (relatedAdapter != null) {
                    // The new list is passed together with the current film; a null adapter only
                    // logs, and the update is dropped.
                    relatedAdapter.updateData(forcedKeywords as List<FilmEntity>?, activity.film, null)
                } else {
                    Log.e("VideoPlayerActivity", "[RelatedContent] relatedContentAdapter est null lors de la mise à jour des films !")
                }
            }
            20 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity
                val playerToRelease = forcedKeywords as ExoPlayer
                try {
                    try {
                        // The player is detached from the controller before it is stopped and
                        // released; once one call throws, the calls after it are skipped and the
                        // error is only logged.
                        activity.playerController.detach(playerToRelease)
                        playerToRelease.playWhenReady = false
                        playerToRelease.stop()
                        playerToRelease.clearMediaItems()
                        playerToRelease.release()
                    } catch (e: Exception) {
                        Log.w("VideoPlayerActivity", "Erreur lors de la libération du player", e)
                    }
                    // activity.player is cleared only while it still holds this instance, so a
                    // player created meanwhile is kept; the finally block repeats the check for an
                    // exception leaving this block.
                    if (activity.player === playerToRelease) {
                        activity.player = null
                    }
                } finally {
                    if (activity.player === playerToRelease) {
                        activity.player = null
                    }
                }
            }
            21 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity_TV
                // Today's date is computed in the zone from TimeZoneGuard and compared with the
                // selected day.
                val todayIt = LocalDate.now(ZoneId.of(TimeZoneGuard.getSystemZone(activity).getId()))
                val isSelectedDayToday = (forcedKeywords as LocalDate) == todayIt
                val programListRV = activity.channelList3 ?: return
                if (activity.bufferingMonitor == null) return

                val lm = programListRV.layoutManager ?: return
                // For today the list aims at the live program; any other day starts at row 0, and
                // NO_POSITION also becomes 0 below.
                val targetPosition = if (isSelectedDayToday) activity.bufferingMonitor.livePosition else 0

                var finalTargetPosition = targetPosition
                if (finalTargetPosition == RecyclerView.NO_POSITION) {
                    finalTargetPosition = 0
                }
                // A target past the end is moved to the last row: with 10 items and a target of 12
                // the position becomes 9.
                if (activity.bufferingMonitor.getItemCount() > 0 && finalTargetPosition >= activity.bufferingMonitor.getItemCount()) {
                    finalTargetPosition = Math.max(0, activity.bufferingMonitor.getItemCount() - 1)
                    androidx.media3.exoplayer.audio.m_2.m(
                        finalTargetPosition,
                        "focusProgramListAfterDayChange: Position cible (",
                        ") invalide, ajust\u00c3\u00a9e.",
                        "VideoPlayerActivity_TV"
                    )
                }

                // An empty list has no row to scroll to, so only the list takes focus.
                if (activity.bufferingMonitor.getItemCount() == 0) {
                    activity.channelList3.requestFocus()
                    return
                }

                activity.scrollToPosition(finalTargetPosition)

                val handler = Handler(Looper.getMainLooper())
                val focusStep2 = androidx.activity.MultiActionRunnable(activity, finalTargetPosition, lm, 24)
                // Focus is handed to MultiActionRunnable kind 24 after 150 ms, after the
                // scrollToPosition call has had time to lay out the target row.
                handler.postDelayed(focusStep2, 150L)
            }
            22 -> {
                val channels = forcedKeywords as List<ChaineTVEntity>
                val activity = t0forcedKeywords as VideoPlayerActivity_TV
                try {
                    val dialog = Dialog(activity)
                    dialog.setContentView(R.layout.dialog_quality_chooser)
                    dialog.setCancelable(true)
                    val tvTitle = dialog.findViewById<TextView>(R.id.tvQualityTitle)
                    val tvSubtitle = dialog.findViewById<TextView>(R.id.tvQualitySubtitle)
                    val textSize = AppUtils.getUiTextSize(activity)
                    AppUtils.applyTextSizeWithConfig(tvTitle, textSize, 2)
                    AppUtils.applyTextSizeWithConfig(tvSubtitle, textSize, 3)
                    val rv = dialog.findViewById<RecyclerView>(R.id.rvQualityVariants)

                    rv.setLayoutManager(StickyFocusLinearLayoutManager())
                    rv.setFocusable(true)
                    rv.setFocusableInTouchMode(true)
                    // FOCUS_AFTER_DESCENDANTS lets a row take focus first, and the list itself
                    // only when no row can.
                    rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS)

                    rv.setAdapter(ChannelTvHolder(activity, channels, dialog, 2))

                    // initialSelection is the index of the channel whose id matches the current
                    // channel, or 0 when none matches or no channel is current.
                    var initialSelection = 0
                    val currentVariant = activity.currentChannel
                    if (currentVariant != null) {
                        for (i in channels.indices) {
                            if (channels[i].id == currentVariant.id) {
                                initialSelection = i
                                break
                            }
                        }
                    }
                    // Single-element arrays act as mutable holders shared by the show and dismiss
                    // listeners, so a change made in one is seen by the other.
                    val previousDescFocus = intArrayOf(ViewGroup.FOCUS_AFTER_DESCENDANTS)
                    val suspended = booleanArrayOf(true)
                    val dismissed = booleanArrayOf(true)
                    val selectionIndex = initialSelection
                    dialog.setOnShowListener(DialogFocusSuspender(activity, previousDescFocus, suspended, dismissed, rv, selectionIndex))
                    dialog.setOnDismissListener(DismissHandler(activity, previousDescFocus, suspended, dismissed, 0))
                    activity.styleDialog(dialog, dialog.findViewById(android.R.id.content))
                    dialog.show()
                } catch (e: Exception) {
                    // Any failure while building or showing the dialog is logged and not rethrown.
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de l'affichage du choix de chaîne", e)
                }
            }
            23 -> {
                val player = t0forcedKeywords as VideoPlayerActivity_TV
                // isControllerShown is set first, so onRemoteKey reads it as true.
                player.isControllerShown = true
                player.onRemoteKey(forcedKeywords as TabType)
            }
            24 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity_TV
                val exoPlayer = forcedKeywords as ExoPlayer
                // Tiles exist only in multi-screen mode; otherwise nothing happens.
                if (!activity.isMultiScreen) return
                var activeTile: ChannelContext? = null
                for (holder in activity.itemHolders) {
                    // The tile is matched by player identity (===), and the loop stops at the
                    // first match, skipping null holders.
                    if (holder != null && holder.player === exoPlayer) {
                        activeTile = holder
                        break
                    }
                }
                // No match, or a released tile, ends the job before any UI change.
                if (activeTile == null || activeTile.isReleased) return

                activity.hidePreview(activeTile, false)
                activity.updateTileSelection(false)
                activity.refreshTiles()
                activity.updateBottomBarVisibility()

                // Focus moves to the tile only when its index equals groupIndex; the other UI
                // refreshes above happen either way.
                if (activeTile.index == activity.groupIndex) {
                    val tileView = activeTile.view
                    tileView?.requestFocus()
                }
            }
            25 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity_TV
                val activeProgram = forcedKeywords as EPGEntity?
                if (activity.channelText != null) {
                    val title = activeProgram?.title
                    // A null program or an empty title shows the no-information string; the label
                    // is made visible in both cases.
                    if (activeProgram != null && !title.isNullOrEmpty()) {
                        activity.channelText.text = activeProgram.title
                    } else {
                        activity.channelText.text = activity.getString(R.string.btn_pas_dinformation)
                    }
                    activity.channelText.visibility = View.VISIBLE
                }

                val player = activity.player
                val videoSize = player?.videoSize
                // The current video size is applied again and the overlay refreshed; with no
                // player the size step is skipped.
                videoSize?.let { activity.onVideoSizeChanged(it) }
                activity.refreshOverlay()
            }
            26 -> {
                val activity = t0forcedKeywords as VideoPlayerActivity_TV
                val reminderRunnable = forcedKeywords as ReminderEntity
                val reminderDB = AppDatabase.getInstance(activity)!!

                val currentUserId = SessionManager.getInstance(activity).getActiveUserId()
                // When the reminder's playlist id is -1, the session's active playlist is used
                // instead.
                val reminderPlaylistId = if (reminderRunnable.getPlaylistId() != -1L) reminderRunnable.getPlaylistId() else SessionManager.getInstance(activity).getActivePlaylistId()

                var reminderChannelEntity: ChaineTVEntity? = null
                // Lookup by channel id needs a user id and playlist id other than -1 and a
                // positive channel id; if it is skipped or finds nothing, the content id is tried.
                if (currentUserId != -1L && reminderPlaylistId != -1L && reminderRunnable.getChannelId() > 0) {
                    val channelIdCandidate = reminderRunnable.getChannelId().toInt()
                    reminderChannelEntity = reminderDB.getChaineTVDao().findChannel(channelIdCandidate, currentUserId, reminderPlaylistId)
                }

                if (reminderChannelEntity == null && reminderRunnable.getContentId() != null) {
                    reminderChannelEntity = reminderDB.getChaineTVDao().findChannelByContentId(currentUserId, reminderPlaylistId, reminderRunnable.getContentId())
                }

                val reminderGroup: GroupEntity?
                var reminderGroupIsCustom = reminderRunnable.isCustomGroupContext()
                val reminderCustomEntries = ArrayList<ChaineTVEntity>()

                if (reminderRunnable.getGroupId() > 0L) {
                    reminderGroup = reminderDB.getGroupDao().getGroupById(reminderRunnable.getGroupId())
                    // A stored group's own isCustom flag overrides the flag saved on the reminder.
                    if (reminderGroup != null) reminderGroupIsCustom = reminderGroup.isCustom()

                    if (reminderGroupIsCustom) {
                        try {
                            // Custom group entries are rebuilt as channel references from content
                            // id and playlist; if loading fails partway, the list keeps what was
                            // added so far and the reminder still launches.
                            val customEntries = reminderDB.getCustomGroupEntryDao().getEntriesForGroup(reminderRunnable.getGroupId())
                            for (entry in customEntries) {
                                val epgChannelId = entry.contentId.toInt()
                                val resolvedChannel = VideoPlayerActivity_TV.createChannelRef(epgChannelId, entry.playlistId)
                                reminderCustomEntries.add(resolvedChannel)
                            }
                        } catch (customError: Exception) {
                            Log.w("VideoPlayerActivity_TV", "Impossible de charger les entr\u00c3\u00a9es du groupe custom ${reminderRunnable.getGroupId()}", customError)
                        }
                    }
                } else {
                    reminderGroup = null
                }

                try {
                    // The reminder is deleted only after its targets are resolved, and a failed
                    // delete is only logged, so the launch still happens.
                    reminderDB.getReminderDao().deleteById(reminderRunnable.getId())
                } catch (e: Exception) {
                    Log.w("VideoPlayerActivity_TV", "Erreur lors de la suppression du rappel apr\u00c3\u00a8s validation", e)
                }

                // The resolved channel, group and custom entries go to ReminderLaunchTask on the
                // UI thread; the channel and group may be null.
                activity.runOnUiThread(ReminderLaunchTask(activity, reminderChannelEntity, reminderRunnable, reminderGroup, reminderGroupIsCustom, reminderCustomEntries))
            }
            27 -> {
                val adap = t0forcedKeywords as EpisodeListAdapter
                val rv = forcedKeywords as RecyclerView
                val lm = rv.layoutManager
                // Focuses the row at the adapter's selectedPosition; if that row is not laid out,
                // findViewByPosition returns null and nothing happens.
                val v = lm?.findViewByPosition(adap.selectedPosition)
                v?.requestFocus()
            }
            28 -> {
                val adap = t0forcedKeywords as EpisodeListAdapter
                val rv = forcedKeywords as RecyclerView
                val lm = rv.layoutManager
                // Same lookup as kind 27: the row at selectedPosition takes focus only if it is
                // laid out.
                val v = lm?.findViewByPosition(adap.selectedPosition)
                v?.requestFocus()
            }
            else -> {
                val adap = t0forcedKeywords as OptionsAdapter
                val rv = forcedKeywords as RecyclerView
                val lm = rv.layoutManager
                // Every kind not listed above lands here and focuses the OptionsAdapter's selected
                // row, doing nothing when that row is not laid out.
                val v = lm?.findViewByPosition(adap.selectedPosition)
                v?.requestFocus()
            }
        }
    }
}
