/*
 * Runs one deferred UI or data action, chosen by `kind`, against the objects stored at
 * construction. Callers pair a target, an optional argument and an int, and `run()` casts them to
 * the types that branch expects. Most branches restore RecyclerView focus after layout or
 * scrolling. Others debounce playlist and channel switches on a Handler, delay splash navigation,
 * build the favorites channel cache, show playlist-delete dialogs, push progress text, or query
 * the database for a series' resume episode and post the result to the UI thread. Pending-task
 * slots and last-switch timestamps live on the target activities, so repeated instances of this
 * runnable coordinate through them rather than through this object.
 */
package androidx.activity

import android.os.SystemClock
import android.support.v4.media.session.h_2
import android.support.v4.os.d_2
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.media3.exoplayer.audio.m_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ResultCallback
import app.data.PlaylistState
import app.tmdb.ChannelSelection
import app.ui.ChannelCache
import app.ui.ChannelListCallback
import app.ui.ChannelNavigatorAdapter
import app.ui.GroupVisibilityRunnable2
import app.ui.PlaylistDeleteTask
import app.ui.KeyNavigator
import app.ui.PlaylistSwitchTask
import app.ui.ProgramCache
import app.ui.ProgramRestartTask
import app.ui.RelatedContentController
import app.ui.StatusReceiver
import app.ui.UiActionRunnable
import app.ui2.AssetStreamTask
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.PlaylistEntity
import kotlin.jvm.internal.Ref
import kotlin.math.max
import java.io.Serializable

/**
 * Runnable that performs one deferred action chosen by `kind`. Each branch reads `target`,
 * `argument` and `position` as its own types, so pairing a kind with the wrong objects fails with
 * a ClassCastException only when `run()` executes. Kinds 0-3 (library-internal members, no
 * project caller) dropped.
 */
class MultiActionRunnable(
    val target: Any,
    val argument: Any?,
    val position: Int,
    val kind: Int
) : Runnable {

    /**
     * Same fields with `position` and `argument` given in the opposite order; both constructors
     * produce identical instances.
     */
    constructor(target: Any, position: Int, argument: Any?, kind: Int) : this(target, argument, position, kind)

    /**
     * Dispatches on `kind`. Kinds 0 through 3, and any value not matched below, fall to the last
     * branch, which forwards `position` and `argument` to an AssetStreamTask's result callback.
     */
    override fun run() {
        when (kind) {
            // Picks the episode the series start/resume button shows. The lookups here are direct
            // database calls, and the outcome reaches the view only through runOnUiThread.
            18 -> {
                val btnStartOrResume = argument as Button
                val seriesId = position
                val activity = target as SerieDetailsActivity
                try {
                    val episodeProgress = activity.database.episodeProgressDao()
                        .findLatestProgress(activity.playlistId, activity.userId, seriesId.toString())
                    var hasEpisodeProgress = false
                    // A saved progress entry counts only if its episode still exists. Only then is
                    // it cached in episodeProgressMap and is hasEpisodeProgress set.
                    val resumedEpisodeData = if (episodeProgress != null) {
                        activity.database.episodeDao()
                            .findFirstByFilm(activity.userId, activity.playlistId, episodeProgress.episodeId)?.also {
                                activity.episodeProgressMap[episodeProgress.episodeId] = episodeProgress
                                hasEpisodeProgress = true
                            }
                    } else {
                        null
                    }
                    // With no usable progress entry, the last episode recorded for this series id
                    // is shown instead.
                    val displayEpisode = resumedEpisodeData
                        ?: activity.database.episodeDao()
                            .findLastByFilm(activity.userId, activity.playlistId, seriesId.toString())
                    // True only when no episode was found above but the series has at least one
                    // episode. When displayEpisode is non-null this is always false.
                    val hasWatchedEpisodes = (if (displayEpisode == null) {
                        activity.database.episodeDao()
                            .findFirstBySeries(activity.userId, activity.playlistId, seriesId.toString())
                    } else {
                        null
                    }) != null
                    activity.runOnUiThread(GroupVisibilityRunnable2(activity, displayEpisode, btnStartOrResume, hasEpisodeProgress, hasWatchedEpisodes))
                } catch (e: Exception) {
                    Log.e("SerieDetailsActivity", "setupStartResumeButtonFast - Erreur recherche épisode rapide", e)
                }
            }
            19 -> {
                (target as SerieDetailsActivity).focusItemWithRetry(argument as RecyclerView, position, 0)
            }
            // Holds the splash for a minimum total time measured from startTimeMillis. Example:
            // position 2 with 1000 ms elapsed gives max(0, 2800 − 1000) = 1800 ms of delay. Any
            // other position with 5000 ms elapsed gives 0, so navigation runs at once.
            21 -> {
                val activity = target as SplashActivity
                val minimumDelayMs = if (position == 2) 2800L else 4200L
                val elapsed = SystemClock.elapsedRealtime() - activity.startTimeMillis
                val delayMs = max(0L, minimumDelayMs - elapsed)
                val navigateTask = d_2(activity, argument as UiActionRunnable?, position, 2)
                if (delayMs > 0L) {
                    // Any earlier navigation still queued is cancelled, so only one delayed
                    // navigation is ever pending on mainHandler.
                    activity.pendingTask?.let(activity.mainHandler::removeCallbacks)
                    activity.pendingTask = navigateTask
                    activity.mainHandler.postDelayed(navigateTask, delayMs)
                } else {
                    navigateTask.run()
                }
            }
            22 -> {
                val selection = argument as ChannelSelection?
                val videoPlayerActivity = target as VideoPlayerActivity
                val generation = position
                val epgCache = videoPlayerActivity.pendingEpisodeIndexes
                // The finally block removes this generation from pendingEpisodeIndexes even if
                // applyEpisodeUpdates throws, so the map does not keep stale entries.
                try {
                    videoPlayerActivity.applyEpisodeUpdates(selection)
                } finally {
                    epgCache.remove(generation)
                }
            }
            24 -> {
                val activity = target as VideoPlayerActivity_TV
                val recyclerView = activity.channelList3
                // The delayed focus may run after the list was torn down or reloaded, so the
                // RecyclerView, its layout manager and bufferingMonitor are all rechecked first.
                // If any of them is null, the branch only logs a warning.
                if (recyclerView?.layoutManager != null) {
                    val observer = activity.bufferingMonitor
                    if (observer != null) {
                        val targetPosition = position
                        // The target index is checked against the current item count. After a day
                        // change the list may have shrunk, and in that case focus falls back to
                        // the list itself.
                        if (targetPosition >= observer.itemCount) {
                            m_2.m(
                                targetPosition,
                                "focusProgramListAfterDayChange (delayed): Position cible ",
                                " devenue invalide.",
                                "VideoPlayerActivity_TV"
                            )
                            activity.channelList3.requestFocus()
                            return
                        }
                        // findViewByPosition returns null for an item that is not laid out yet,
                        // which leads to the second fallback below.
                        val targetView = (argument as RecyclerView.LayoutManager).findViewByPosition(targetPosition)
                        if (targetView != null) {
                            targetView.requestFocus()
                            return
                        }
                        m_2.m(
                            targetPosition,
                            "focusProgramListAfterDayChange (delayed): Vue non trouv\u00c3\u00a9e \u00c3\u00a0 index ",
                            ". Focus sur RV.",
                            "VideoPlayerActivity_TV"
                        )
                        activity.channelList3.requestFocus()
                        return
                    }
                }
                Log.w("VideoPlayerActivity_TV", "focusProgramListAfterDayChange (delayed): RV, LM ou Adapter devenu null.")
            }
            25 -> {
                val activity = target as VideoPlayerActivity_TV
                // The favorite key set is rebuilt from scratch each time. Null entities are
                // skipped both here and when the cache channels are set.
                val favoriteKeys = activity.favoriteChannelKeys
                favoriteKeys.clear()
                @Suppress("UNCHECKED_CAST")
                val favoriteChannels = argument as ArrayList<ChaineTVEntity?>
                for (entity in favoriteChannels) {
                    if (entity != null) {
                        favoriteKeys.add(VideoPlayerActivity_TV.getChannelKey(entity))
                    }
                }
                Log.d("ChannelCache", "=== setFavoritesMode CALLED ===")
                Log.d("ChannelCache", "setFavoritesMode: Activation du mode favoris avec ${favoriteChannels.size} chaînes")
                // If the session is invalid, favorites mode is not entered, but the current index,
                // the activity's group fields and the initialized flag below are still updated.
                if (!ChannelCache.isSessionValid()) {
                    Log.e("ChannelCache", "setFavoritesMode: Session invalide, opération IGNORÉE")
                } else {
                    // Saving only when not already in favorites mode keeps a repeated call from
                    // overwriting the saved group with the favorites group itself.
                    if (!ChannelCache.favoritesMode) {
                        // Remember the group shown before switching to favorites
                        ChannelCache.groupBeforeFavorites = ChannelCache.currentGroup
                        Log.d("ChannelCache", "setFavoritesMode: Sauvegarde du groupe original: '${ChannelCache.groupBeforeFavorites}'")
                    }
                    ChannelCache.favoritesMode = true
                    ChannelCache.currentGroup = "groupId:-999"
                    ChannelCache.groupLiveData.postValue("groupId:-999")
                    ChannelCache.setChannels(favoriteChannels.filterNotNull())
                    // A failure while persisting the last selected group id is ignored, so the
                    // in-memory switch still completes.
                    try {
                        ChannelCache.setLastSelectedGroupId(-999L)
                    } catch (e: Exception) {
                    }
                    Log.i("ChannelCache", "setFavoritesMode: Mode favoris activé avec ${favoriteChannels.size} chaînes")
                    Log.d("ChannelCache", "=== setFavoritesMode FINISHED ===")
                }
                ChannelCache.setCurrentChannelIndex(position)
                try {
                    activity.selectedGroupId = -999L
                    activity.selectedGroupName = activity.getString(R.string.favoris)
                } catch (e: Exception) {
                }
                // applyCurrentChannel is called only for an index inside the list. A negative or
                // too-large position leaves the current channel unchanged.
                if (position >= 0 && position < favoriteChannels.size) {
                    activity.applyCurrentChannel(favoriteChannels[position])
                    Log.d(
                        "VideoPlayerActivity_TV",
                        "initializeFavoritesCache (UI): currentChannelEntity initialis\u00c3\u00a9 avec: " +
                            VideoPlayerActivity_TV.getChannelName(activity.currentChannel) +
                            " (ID: " + activity.currentChannel.id + ")"
                    )
                }
                activity.favoritesCacheInitialized = true
                Log.i(
                    "VideoPlayerActivity_TV",
                    "initializeFavoritesCache (UI): Cache favoris initialis\u00c3\u00a9 avec " + favoriteChannels.size +
                        " cha\u00c3\u00aenes, index=" + position
                )
            }
            // Here the target is a layout manager. If the row is not laid out, focus goes to the
            // RecyclerView passed as argument.
            27 -> {
                val adapter = target as RecyclerView.LayoutManager
                val targetView = adapter.findViewByPosition(position)
                if (targetView != null) {
                    targetView.requestFocus()
                } else {
                    (argument as RecyclerView).requestFocus()
                }
            }
            9 -> {
                val activity = target as FilmsActivity
                activity.focusPosition(argument as GridLayoutManager, position)
            }
            // Focuses the saved item only if savedPosition still equals this position. Resetting
            // it to -1 after a successful focus stops later runnables for the same position from
            // acting. A runnable whose position was superseded does nothing.
            10 -> {
                val activity = target as FilmsActivity
                if (activity.savedPosition == position && (argument as View).requestFocus()) {
                    activity.savedPosition = -1
                }
            }
            // Focuses the related-content item at position. If it was not laid out after the
            // scroll, focus falls back to the activity's episodeList.
            23 -> {
                val videoRelatedContentController = target as RelatedContentController
                val view = (argument as LinearLayoutManager).findViewByPosition(position)
                if (view != null) {
                    Log.d("VideoPlayerActivity", "[RelatedContent] Tentative de focus sur l'item à l'index $position")
                    view.requestFocus()
                } else {
                    m_2.m(
                        position,
                        "[RelatedContent] Item à l'index ",
                        " non trouvé après scroll pour focus. Focus sur RV.",
                        "VideoPlayerActivity"
                    )
                    videoRelatedContentController.activity.episodeList.requestFocus()
                }
            }
            // Focuses the program airing now in the EPG row at `position`. Each row holds an inner
            // horizontal RecyclerView with id R.id.row.
            7 -> {
                val biLimit = EpgFragment.epgRequestCount
                val activity = target as RecyclerView
                val epgCache = argument as ProgramCache
                if (!activity.hasFocus()) {
                    activity.requestFocus()
                }
                // The row's view holder exists only if that row is currently bound. Otherwise the
                // final fallback focuses the outer list.
                val childForRow = activity.findViewHolderForAdapterPosition(position)?.itemView
                val innerRv = childForRow?.findViewById<RecyclerView>(R.id.row)
                if (innerRv != null) {
                    val now = System.currentTimeMillis()
                    val programIndex = Ref.IntRef().apply { element = epgCache.findCurrentProgramIndex(position, now) }
                    // With no current program found (a negative index) but a non-empty row, focus
                    // goes to the row's first program instead.
                    if (programIndex.element < 0) {
                        val count = innerRv.adapter?.itemCount ?: 0
                        if (count > 0) {
                            programIndex.element = 0
                        }
                    }
                    if (programIndex.element >= 0) {
                        val layoutManager = innerRv.layoutManager
                        // If the inner layout manager is not a LinearLayoutManager, first and last
                        // are both 0, so only index 0 is treated as visible.
                        val linear = layoutManager as? LinearLayoutManager
                        val first = linear?.findFirstVisibleItemPosition() ?: 0
                        val last = linear?.findLastVisibleItemPosition() ?: 0
                        val element = programIndex.element
                        if (first <= element && element <= last) {
                            innerRv.findViewHolderForAdapterPosition(element)?.itemView?.requestFocus()
                            return
                        }
                        // Scroll the row first, then focus the program once it is laid out
                        innerRv.scrollToPosition(element)
                        innerRv.postDelayed(
                            androidx.media3.exoplayer.audio.i_2(12, activity, innerRv, programIndex, childForRow),
                            150L
                        )
                        return
                    }
                }
                childForRow?.requestFocus() ?: activity.requestFocus()
            }
            // Restores focus in the group grid. It does nothing while a group item is active, the
            // drawer is open or data is loading.
            8 -> {
                val biLimit = EpgFragment.epgRequestCount
                val fragment = target as EpgFragment
                if (fragment.activeGroupItem != null || fragment.drawerOpen || fragment.isLoading) {
                    return
                }
                val selectedGroupTitle = argument as String?
                if (selectedGroupTitle != null) {
                    // A group found by title takes priority over the saved position. The position
                    // is used only when the title is missing or not found, and only when it is not
                    // negative.
                    val selectedGroupPosition = fragment.gridAdapter.findGroupPosition(selectedGroupTitle)
                    if (selectedGroupPosition >= 0) {
                        (fragment.gridRecyclerView?.layoutManager as? GridLayoutManager)?.findViewByPosition(selectedGroupPosition)?.requestFocus()
                    } else if (position >= 0) {
                        (fragment.gridRecyclerView?.layoutManager as? GridLayoutManager)?.findViewByPosition(position)?.requestFocus()
                    }
                } else if (position >= 0) {
                    (fragment.gridRecyclerView?.layoutManager as? GridLayoutManager)?.findViewByPosition(position)?.requestFocus()
                }
            }
            // Centers the tab at position: offset = (recycler width − child width) / 2. For
            // example, 1000 and 200 give 400. Nothing happens if that tab is not laid out.
            5 -> {
                val fragment = target as ChannelVisibilityManagementFragment
                val layoutManager = argument as LinearLayoutManager
                layoutManager.findViewByPosition(position)?.let { childView ->
                    val offset = (fragment.tabsRecycler.width - childView.width) / 2
                    layoutManager.scrollToPositionWithOffset(position, offset)
                }
            }
            // The row index passed on is one more than position.
            14 -> {
                val activity = target as PlaylistManagementActivity
                activity.restoreFocus(argument as androidx.recyclerview.widget.PendingRowFocus, position + 1)
            }
            15 -> {
                val playerActivity = (target as KeyNavigator).activity
                if (playerActivity != null) {
                    val playlist = argument as PlaylistEntity?
                    if (playlist != null) {
                        playerActivity.playlistAdapter?.setSelectedPosition(position)
                        val playlistId = playlist.getPlaylistId()
                        if (playlistId != -1L && playlistId != playerActivity.selectedPlaylistId) {
                            playerActivity.cancelPendingLoads()
                            val pendingSwitch = playerActivity.playlistSwitchTask
                            val handler = playerActivity.poolHandler
                            // Any queued switch is removed first, so only the newest selection
                            // loads.
                            if (pendingSwitch != null) {
                                handler.removeCallbacks(pendingSwitch)
                                playerActivity.playlistSwitchTask = null
                            }
                            val playlistChanged = playlistId != playerActivity.getSavedPlaylistId()
                            playerActivity.playlistSwitchTask = PlaylistSwitchTask(playerActivity, playlistId, playlistChanged, 2)
                            // Debounce rapid playlist switches
                            val currentTime = SystemClock.uptimeMillis()
                            val lastTime = playerActivity.lastPlaylistSwitchTime
                            // The very first switch (timestamp still 0) runs immediately. Later, a
                            // switch within 220 ms of the previous one waits 220 ms, otherwise 60
                            // ms. Example: calls at 1000 and 1100 ms differ by 100, giving a 220
                            // ms delay.
                            val delay = if (lastTime == 0L) {
                                playerActivity.lastPlaylistSwitchTime = currentTime
                                0L
                            } else {
                                playerActivity.lastPlaylistSwitchTime = currentTime
                                if (currentTime - lastTime <= 220L) 220L else 60L
                            }
                            if (delay <= 0L) {
                                playerActivity.playlistSwitchTask.run()
                            } else {
                                handler.postDelayed(playerActivity.playlistSwitchTask, delay)
                            }
                        }
                    }
                }
            }
            // Chooses one of three delete dialogs. Position 1 asks to delete the playlist only.
            // Otherwise, deleting the active playlist is refused with an OK-only dialog that sets
            // no action. Any other playlist gets a confirmation that runs PlaylistDeleteTask in
            // mode 2.
            13 -> {
                val managementDefaultState = PlaylistManagementActivity.DEFAULT_STATE
                val activity = target as PlaylistManagementActivity
                val deleteAllProgramsInPlaylist = position == 1
                // No dialog is shown on a finishing or destroyed activity, or while it reports
                // being busy.
                if (activity.isFinishing || activity.isDestroyed || activity.isBusy()) {
                    return
                }
                val currentPlaylistId = activity.userSession.getActivePlaylistId()
                val selectedPlaylistState = argument as PlaylistState
                val playlistEntity = selectedPlaylistState.playlist
                // This check runs before the active-playlist check, so with position 1 the active
                // playlist gets this confirmation dialog, not the refusal.
                if (deleteAllProgramsInPlaylist) {
                    AssetStreamTask().also {
                        it.executor = com.apollogroup.tvplayer.R.drawable.ic_dialog_warning
                        it.path = activity.getString(com.apollogroup.tvplayer.R.string.dialog_supprimer_playlist)
                        it.errorHandler = activity.getString(
                            com.apollogroup.tvplayer.R.string.playlist_management_dialog_delete_only_playlist_message,
                            playlistEntity.getName()
                        )
                        it.payload = activity.getString(com.apollogroup.tvplayer.R.string.btn_supprimer)
                        it.onDismiss = PlaylistDeleteTask(activity, selectedPlaylistState, 1)
                        it.result = activity.getString(com.apollogroup.tvplayer.R.string.btn_annuler)
                        it.active = true
                    }.also { fragment -> h_2.showDialog(activity, fragment) }
                } else if (currentPlaylistId != -1L && currentPlaylistId == playlistEntity.getPlaylistId()) {
                    AssetStreamTask().also {
                        it.executor = com.apollogroup.tvplayer.R.drawable.ic_dialog_warning
                        it.path = activity.getString(com.apollogroup.tvplayer.R.string.dialog_impossible_supprimer_playlist_active)
                        it.errorHandler = activity.getString(
                            com.apollogroup.tvplayer.R.string.dialog_impossible_supprimer_playlist_active_message,
                            playlistEntity.getName()
                        )
                        it.payload = activity.getString(com.apollogroup.tvplayer.R.string.btn_ok)
                        it.active = true
                    }.also { fragment -> h_2.showDialog(activity, fragment) }
                } else {
                    AssetStreamTask().also {
                        it.executor = com.apollogroup.tvplayer.R.drawable.ic_dialog_warning
                        it.path = activity.getString(com.apollogroup.tvplayer.R.string.dialog_supprimer_playlist)
                        it.errorHandler = activity.getString(
                            com.apollogroup.tvplayer.R.string.dialog_etes_vous_sur_de_vouloir_supprimer_la_playlist,
                            playlistEntity.getName()
                        )
                        it.payload = activity.getString(com.apollogroup.tvplayer.R.string.btn_supprimer)
                        it.onDismiss = PlaylistDeleteTask(activity, selectedPlaylistState, 2)
                        it.result = activity.getString(com.apollogroup.tvplayer.R.string.btn_annuler)
                        it.active = true
                    }.also { fragment -> h_2.showDialog(activity, fragment) }
                }
            }
            // Kinds 12 and 20 make the same progress update. Kind 12 reaches the fragment through
            // a StatusReceiver's target, while kind 20 receives the fragment directly.
            12 -> {
                ((target as StatusReceiver).target as PlaylistGeneralFragment).updateProgress(
                    position,
                    argument as String?
                )
            }
            20 -> {
                (target as PlaylistGeneralFragment).updateProgress(
                    position,
                    argument as String?
                )
            }
            // Finishes an automatic EPG assignment: loading is hidden and the list refreshed
            // first. The host's returnPlaylistResult is set only when at least one assignment was
            // applied.
            6 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                fragment.showLoading(false)
                fragment.refreshAssignments()
                val count = position
                if (count > 0) {
                    val host = fragment.getAssignmentHost()
                    if (host != null) {
                        (host as EpgChannelAssignmentActivity).returnPlaylistResult = true
                    }
                }
                // The count shown is at least 1, so a count of 0 still formats as 1.
                AppUtils.makeToast(
                    fragment.requireContext(),
                    fragment.getString(
                        com.apollogroup.tvplayer.R.string.epg_channel_assignment_dialog_auto_applied_all,
                        argument as String?,
                        max(1, count)
                    ),
                    0
                ).show()
            }
            // Pushes update progress into the settings fragment only while it is added and not
            // detached, because its views may already be gone otherwise.
            16 -> {
                val fragment = (target as StatusReceiver).target as PlaylistSettingsFragment
                if (fragment.isAdded && !fragment.isDetached) {
                    // The update UI is disabled only once: it is skipped when an update is already
                    // marked as in progress.
                    if (!fragment.isUpdateInProgress) {
                        fragment.disableUpdateUi()
                    }
                    // A null message keeps the previous status text. The progress bar always takes
                    // position.
                    fragment.statusText?.let { statusText ->
                        val message = argument as String?
                        if (message != null) {
                            statusText.text = message
                        }
                    }
                    fragment.progressBar?.progress = position
                }
            }
            // Scrolls the item to the top (offset 0), then focuses it only if its view holder is
            // already bound. Right after the scroll it may not be, and then no focus change
            // happens.
            17 -> {
                val layoutManager = target as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, 0)
                (argument as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
            }
            // Handles a channel selection in the navigator. It records the pending channel,
            // updates the selection, prefetches programs while the activity is visible, and then
            // either applies a cached list or schedules a debounced load.
            4 -> {
                val adapter = target as ChannelNavigatorAdapter
                val playerActivity = adapter.playerActivity
                val selectedChannel = argument as ChaineTVEntity?
                playerActivity.pendingEntity = selectedChannel
                (playerActivity.channelAdapter as ChannelNavigatorAdapter?)?.setSelectedPosition(position, true)
                if (playerActivity.activityVisible) {
                    playerActivity.channelAdapter?.let { channelAdapter ->
                        val channels = channelAdapter.currentList
                        if (!channels.isNullOrEmpty()) {
                            val playlistId = playerActivity.getCurrentPlaylistId()
                            if (playlistId != -1L) {
                                // Resolves the group used for prefetching. Favorites use -999. An
                                // active custom group uses its positive id. Otherwise the current
                                // group id is used, replaced when it is neither -999 nor positive
                                // by currentGroupId2, and then by the current channel's sourceId
                                // or -1.
                                var sourceGroupId = -999L
                                if (!playerActivity.isFromFavorites) {
                                    if (playerActivity.customGroupActive2 && playerActivity.currentGroupId2 > 0L) {
                                        sourceGroupId = playerActivity.currentGroupId2
                                    } else {
                                        sourceGroupId = playerActivity.getCurrentGroupId()
                                        if (sourceGroupId != -999L && sourceGroupId <= 0L) {
                                            sourceGroupId = playerActivity.currentGroupId2
                                            if (sourceGroupId <= 0L) {
                                                sourceGroupId = playerActivity.currentChannel?.sourceId ?: -1L
                                            }
                                        }
                                    }
                                }
                                playerActivity.prefetchChannelPrograms(channels, position, sourceGroupId, playlistId)
                            }
                        }
                    }
                }
                // Runs only if the selection still points at this position, so a selection that
                // has since moved elsewhere skips loading.
                if ((playerActivity.channelAdapter as ChannelNavigatorAdapter?)?.selectedPosition == position) {
                    playerActivity.cancelPendingLoads()
                    val cachedChannels = playerActivity.getCachedChannelList(
                        System.currentTimeMillis(),
                        VideoPlayerActivity_TV.buildCacheKey(selectedChannel, playerActivity.currentPlaylistId)
                    )
                    if (cachedChannels != null) {
                        // The counter increment comes before the cached list is submitted.
                        playerActivity.requestCounter.incrementAndGet()
                        playerActivity.categoryAdapter2?.let {
                            playerActivity.setStatusText(3, null)
                            playerActivity.updateOverlayMode(false)
                            // A fresh ArrayList is submitted, so the adapter receives a new list
                            // instance.
                            val updatedChannels = ArrayList(cachedChannels.second as Collection<*>)
                            it.updatingList = true
                            (it as androidx.recyclerview.widget.ListAdapter<Any?, *>).submitList(updatedChannels, ChannelListCallback(playerActivity, updatedChannels, 3))
                        }
                        if (playerActivity.loadingBar2 != null) {
                            playerActivity.loadingBar2.setVisibility(8)
                        }
                    } else {
                        playerActivity.playerSession = ProgramRestartTask(playerActivity, selectedChannel, 5)
                        // Debounce rapid channel changes
                        val currentTime = SystemClock.uptimeMillis()
                        val lastTime = playerActivity.durationMs
                        // Same debounce pattern as the playlist switch, with shorter delays. The
                        // first change runs at once, a change within 220 ms of the previous one
                        // waits 110 ms, and any later one waits 15 ms.
                        val delay = if (lastTime == 0L) {
                            playerActivity.durationMs = currentTime
                            0L
                        } else {
                            playerActivity.durationMs = currentTime
                            if (currentTime - lastTime <= 220L) 110L else 15L
                        }
                        if (delay <= 0L) {
                            playerActivity.playerSession?.run()
                        } else {
                            playerActivity.poolHandler.postDelayed(playerActivity.playerSession!!, delay)
                        }
                    }
                }
                // Cleared on every path through this branch, whether or not the selection still
                // matched.
                adapter.pendingScroll = null
            }
            // Scrolls to and focuses position through VideoPlayerActivity_TV.scrollAndFocus. With
            // no layout manager it focuses the list itself. A layout manager that is not a
            // LinearLayoutManager fails the cast.
            26 -> {
                val visibleViewId = VideoPlayerActivity_TV.hiddenControlIds
                val recyclerView = argument as RecyclerView
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    VideoPlayerActivity_TV.scrollAndFocus(recyclerView, layoutManager as LinearLayoutManager, position)
                } else {
                    recyclerView.requestFocus()
                }
            }
            // Restores focus after more search results load, trying three ways in order: the saved
            // index, then the item whose key matches the argument, then the first visible item.
            // Each view must be bound and focusable.
            11 -> {
                val activity = target as GlobalSearchActivity
                val idMatch = argument != null
                val index = position
                // With no adapter, the branch stops before any focus attempt.
                if (activity.resultsRecycler.adapter == null) {
                    return
                }
                val itemCount = activity.resultsRecycler.adapter!!.itemCount
                if (index != -1 && index < itemCount) {
                    val focusedView = activity.resultsRecycler.findViewHolderForAdapterPosition(index)?.itemView
                    if (focusedView != null && focusedView.isFocusable) {
                        focusedView.requestFocus()
                        Log.d("GlobalSearchActivity", "loadMoreResults - Focus RESTAURÉ (par position) sur: $index")
                        return
                    }
                }
                // A non-null argument allows lookup by key. This finds the item again even if the
                // earlier index now points at a different result.
                if (idMatch) {
                    val resultsAdapter = activity.resultsAdapter
                    if (resultsAdapter != null) {
                        val key = app.ui.AppRepositories.keyOf(argument)
                        val keyPosition = resultsAdapter.getPositionForKey(key)
                        if (keyPosition != -1) {
                            val view = activity.resultsRecycler.findViewHolderForAdapterPosition(keyPosition)?.itemView
                            if (view != null && view.isFocusable) {
                                view.requestFocus()
                                Log.d("GlobalSearchActivity", "loadMoreResults - Focus RESTAURÉ (par ID) sur: $keyPosition")
                                return
                            }
                        }
                    }
                }
                (activity.resultsRecycler.layoutManager as? GridLayoutManager)?.let { layoutManager ->
                    val first = layoutManager.findFirstVisibleItemPosition()
                    // If no item is visible (-1), or the first visible view cannot take focus,
                    // focus is left unchanged.
                    if (first != -1) {
                        val firstVisibleView = activity.resultsRecycler.findViewHolderForAdapterPosition(first)?.itemView
                        if (firstVisibleView != null && firstVisibleView.isFocusable) {
                            firstVisibleView.requestFocus()
                            Log.w("GlobalSearchActivity", "loadMoreResults - Focus RESTAURÉ (fallback) sur première visible: $first")
                        }
                    }
                }
            }
            else -> {
                ((target as AssetStreamTask).errorHandler as ResultCallback).onResult(position, argument as Serializable?)
            }
        }
    }
}
