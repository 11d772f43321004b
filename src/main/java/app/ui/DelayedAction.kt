/*
 * Runs one of many small deferred tasks, picked by an integer kind, against an untyped target that
 * each branch casts to the type it expects. Being a Runnable, an instance can be posted to a
 * Handler or view, and run() does the chosen work at that later point. Most branches move focus,
 * change selection or visibility, or notify adapters. A few do more: they scan visible search
 * results to start film detail loads, move the program guide's on-air entry, or decide whether to
 * push the active playlist to cloud sync. A kind paired with a target of the wrong type throws
 * ClassCastException when run.
 */
package app.ui

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.auth.SessionManager
import app.auth.SubscriptionManager
import app.control.StateController
import app.util.AppUtils
import app.util.MultiTypeHandler
import app.bridge.DelegateHandler
import app.data.dao.MultiDaoImpl
import app.ui.MultiTaskRunnable
import app.sync.GroupDaoImpl
import app.widget.ContentListHost
import app.ui.EpgGridAdapter as GroupAdapter
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.SynopsisAutoScrollView
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView as Indicator
import java.util.EnumSet

/**
 * target is the object the chosen branch works on and kind picks the branch. The two must match,
 * because every branch casts target without checking its type.
 */
class DelayedAction(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        // Any kind not listed, negative or above 27, falls to the else branch and needs a
        // StateController target.
        when (kind) {
            // Hides the loading indicator and sets alpha back to 1, so it is fully opaque the next
            // time it becomes visible.
            0 -> {
                val indicator = target as Indicator
                indicator.visibility = View.GONE
                indicator.alpha = 1f
            }
            // If position 0 has no bound view holder yet, the safe calls make this a no-op instead
            // of a crash.
            1 -> {
                val fragment = target as FavoriteChannelsFragment
                fragment.recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }
            2 -> {
                val handler = target as MultiTypeHandler
                // The interpolator is only the receiver of also and its value is ignored, so the
                // block always runs exactly once.
                FilmsActivity.decelerateInterpolator.also { _ ->
                    val activity = handler.target as FilmsActivity
                    // Focuses the default view now, then posts FocusTask kind 5 with the same view
                    // to the activity's main handler. This gives a second step 100 ms later. If no
                    // default view exists, nothing is posted.
                    activity.findDefaultFocusView()?.let { firstFocusView ->
                        firstFocusView.requestFocus()
                        activity.mainHandler.postDelayed(
                            FocusTask(handler, firstFocusView, 5),
                            100L
                        )
                    }
                }
            }
            3 -> {
                val tracks = target as MultiTaskRunnable
                FilmsActivity.decelerateInterpolator.also { _ ->
                    val activity = tracks.target as FilmsActivity
                    // Restores default focus first and calls castText on the activity second, in
                    // that order.
                    activity.requestDefaultFocus()
                    FilmsActivity.castText(activity)
                }
            }
            4 -> ((target as ComponentAdapter).target as View).isSelected = true
            5 -> {
                // In actor mode no film loads are started. activeRequestId is still reset at the
                // end of this branch in every case.
                val fragment = (target as androidx.leanback.app.MultiTypeScrollListener).target as GlobalSearchActivity
                if (!fragment.actorMode) {
                    val recyclerView = fragment.resultsRecycler
                    if (recyclerView != null && fragment.resultsAdapter != null) {
                        val layoutManager = recyclerView.layoutManager
                        // Only a GridLayoutManager is scanned. Any other layout manager skips the
                        // load pass.
                        if (layoutManager != null && fragment.resultsRecycler?.layoutManager is GridLayoutManager) {
                            val gridLayoutManager = fragment.resultsRecycler?.layoutManager as GridLayoutManager
                            val firstVisible = gridLayoutManager.findFirstVisibleItemPosition()
                            val lastVisible = gridLayoutManager.findLastVisibleItemPosition()
                            // -1 from either call means no item is visible, for example an empty
                            // list, so the scan is skipped.
                            if (firstVisible != -1 && lastVisible != -1) {
                                for (i in firstVisible..lastVisible) {
                                    val adapter = fragment.resultsAdapter!!
                                    // A position is examined only while adapter.isLoading is true.
                                    // The index check keeps access in bounds if items has fewer
                                    // entries than the visible range.
                                    if (adapter.isLoading && i >= 0 && i < adapter.items.size) {
                                        val item = adapter.items[i]
                                        val typeName = item?.javaClass?.simpleName ?: "null"
                                        when (item) {
                                            is FilmEntity -> {
                                                // The key is checked against pendingKeys and
                                                // completedKeys, so each key is loaded at most once.
                                                // A film whose key is already pending or done is
                                                // only logged.
                                                val key = AppRepositories.keyOf(item)
                                                val incomplete = GlobalSearchAdapter.isIncomplete(item)
                                                val loading = adapter.pendingKeys.contains(key)
                                                val loaded = adapter.completedKeys.contains(key)
                                                Log.d("GlobalSearchAdapter", "[triggerFilmLoad] Pos: $i, Type: FilmEntity, Name: ${item.title}, Incomplete: $incomplete, Loading: $loading, Loaded: $loaded")
                                                // Example: incomplete=true, loading=false and
                                                // loaded=false starts adapter.load. If pendingKeys
                                                // already holds the key, only the verbose log runs.
                                                if (incomplete && !loading && !loaded) {
                                                    Log.d("GlobalSearchAdapter", "[triggerFilmLoad] Chargement nécessaire pour film: ${item.title} (pos: $i)")
                                                    adapter.load(item, key)
                                                } else {
                                                    Log.v("GlobalSearchAdapter", "[triggerFilmLoad] Pas de chargement pour film: ${item.title} (raison: Incomplete=$incomplete, Loading=$loading, Loaded=$loaded)")
                                                }
                                            }
                                            is SearchResult -> {
                                                // A SearchResult counts only when its type equals
                                                // "film" ignoring case and its payload is a
                                                // FilmEntity. It then goes through the same three
                                                // checks as a bare FilmEntity.
                                                if ("film".equals(item.type, true)) {
                                                    val payload = item.payload
                                                    if (payload is FilmEntity) {
                                                        val key = AppRepositories.keyOf(payload)
                                                        val incomplete = GlobalSearchAdapter.isIncomplete(payload)
                                                        val loading = adapter.pendingKeys.contains(key)
                                                        val loaded = adapter.completedKeys.contains(key)
                                                        Log.d("GlobalSearchAdapter", "[triggerFilmLoad] Pos: $i, Type: SearchResult(Film), Name: ${payload.title}, Incomplete: $incomplete, Loading: $loading, Loaded: $loaded")
                                                        if (incomplete && !loading && !loaded) {
                                                            Log.d("GlobalSearchAdapter", "[triggerFilmLoad] Chargement nécessaire pour SearchResult film: ${payload.title} (pos: $i)")
                                                            adapter.load(payload, key)
                                                        } else {
                                                            Log.v("GlobalSearchAdapter", "[triggerFilmLoad] Pas de chargement pour SearchResult film: ${payload.title} (raison: Incomplete=$incomplete, Loading=$loading, Loaded=$loaded)")
                                                        }
                                                    }
                                                }
                                            }
                                            else -> Log.v("GlobalSearchAdapter", "[triggerFilmLoad] Pos: $i, Type: $typeName -> Ignoré pour chargement film.")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reset after the scan, including in actor mode or when nothing was visible.
                fragment.activeRequestId = 0L
            }
            6 -> (target as GroupAdapter).notifyDataSetChanged()
            7 -> {
                val adapter = target as GroupItem
                // Skips the call on an empty list. Otherwise it marks every position changed: 12
                // items gives start 0 and count 12.
                if (adapter.items.size > 0) {
                    adapter.notifyItemRangeChanged(0, adapter.items.size)
                }
            }
            8 -> {
                val fragment = (target as DelegateHandler).target as GroupListFragment
                // requestFocus returns a non-null Boolean, so the fallback runs only when no child
                // is focused. It then tries the first child, and the list itself when there are no
                // children.
                fragment.groupRecyclerView.focusedChild?.requestFocus()
                    ?: if (fragment.groupRecyclerView.childCount > 0) {
                        fragment.groupRecyclerView.getChildAt(0)?.requestFocus()
                    } else {
                        fragment.groupRecyclerView.requestFocus()
                    }
            }
            9 -> {
                val recyclerView = target as ChannelAdapter2
                // Reports whether the view currently has focus, and false when the view is null.
                recyclerView.view?.let { view ->
                    recyclerView.update(view.hasFocus())
                } ?: recyclerView.update(false)
            }
            10 -> {
                val fragment = target as GroupVisibilityFragment
                // Focuses the first tab if one exists. It then sets helpState to 1 before
                // updateHelpText, so the help text is built from the new state.
                if (fragment.tabsRecycler.childCount > 0) {
                    fragment.tabsRecycler.getChildAt(0).requestFocus()
                }
                fragment.helpState = 1
                fragment.updateHelpText()
            }
            11 -> {
                val adapter = target as ChannelAdapter
                // Same pattern as kind 9: the focus state of focusView, or false when it is null.
                adapter.focusView?.let { view ->
                    adapter.notifyFocus(view.hasFocus())
                } ?: adapter.notifyFocus(false)
            }
            12 -> MyApplication.runOnCreateLambda(target as MyApplication)
            13 -> {
                val adapter = target as PlaylistNavigatorAdapter
                // Passes the list's focus state, or false when the adapter has no RecyclerView.
                adapter.recyclerView?.let { recyclerView ->
                    adapter.setListFocused(recyclerView.hasFocus())
                } ?: adapter.setListFocused(false)
            }
            14 -> {
                val holder = target as ProgramGuideChannelViewHolder
                ProgramGuideRowGridView.jumpToLiveAsync(holder.rowGrid)
            }
            15 -> {
                val dataSource = target as ChannelDataSource
                // Only acts for the current day. A position outside 0 until itemCount ends run
                // without any change.
                if (dataSource.isCurrentDay()) {
                    val position = dataSource.position
                    if (position < 0 || position >= dataSource.itemCount) return
                    val channel = dataSource.getItemAt(dataSource.position) as ChannelEntity
                    val nowMs = System.currentTimeMillis()
                    val endTime = channel.endMs
                    val handler = dataSource.handler
                    // Example: endMs 1000 and now 1005 means the selected entry is over, so the
                    // list is searched for the entry whose start and end range contains now.
                    if (nowMs > endTime) {
                        // The current entry has ended: move the selection to the entry running now
                        val list = dataSource.items
                        var newPosition = -1
                        for (i in list.indices) {
                            val nextChannel = list[i] as ChannelEntity
                            if (AppUtils.isInRange(nextChannel.startMs, nextChannel.endMs, nowMs)) {
                                // Only the first matching entry is switched on air and the old one
                                // is cleared. The move from oldPosition to newPosition is posted
                                // as DispatchRunnable kind 3 on the data source's handler.
                                channel.onAir = false
                                nextChannel.onAir = true
                                val oldPosition = dataSource.position
                                newPosition = i
                                dataSource.position = newPosition
                                handler.post(DispatchRunnable(oldPosition, newPosition, 3, dataSource))
                                break
                            }
                        }
                        // No entry covers now, so position becomes -1, and later runs return early
                        // at the bounds check.
                        if (newPosition == -1) {
                            dataSource.position = -1
                        }
                    } else {
                        // The entry is still airing. Its progress from AppUtils.percentProgress is
                        // posted to the handler in a task that also holds dataSource.
                        val progress = AppUtils.percentProgress(channel.startMs, endTime, nowMs)
                        handler.post(androidx.media3.exoplayer.audio.b_2(dataSource, progress, 13))
                    }
                }
            }
            16 -> {}
            17 -> (target as PlaylistSettingsFragment).checkCurrentState()
            18 -> {
                val scrollView = (target as SynopsisScrollCallback).target as SynopsisAutoScrollView
                // This runs only while auto scroll is on and paused at the end. It jumps to
                // the top at once, clears endPaused and restarts scrollRunnable.
                if (scrollView.autoScrollEnabled && scrollView.endPaused) {
                    Log.d("SynopsisAutoScrollView", "scrollRunnable : fin pause bas, retour haut instantané")
                    scrollView.scrollTo(0, 0)
                    scrollView.endPaused = false
                    // Posting puts scrollRunnable on the view's handler queue instead of running
                    // it inside this call.
                    scrollView.handler.post(scrollView.scrollRunnable)
                }
            }
            19 -> {
                val factory = target as CustomRenderersFactory
                factory.playerActivity.enableControls()
            }
            20 -> {
                val controller = target as RelatedContentController
                val activity = controller.activity
                // Returns early when the activity has no episode adapter or episode list.
                val adapter = activity.episodeAdapter ?: return
                val recyclerView = activity.episodeList ?: return
                val selectedPosition = adapter.selectedPosition
                if (selectedPosition != -1) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (layoutManager != null) {
                        val firstView = layoutManager.findViewByPosition(selectedPosition)
                        val itemHeight = firstView?.height ?: 0
                        // The offset centers the selected row. A list height of 800 and an item
                        // height of 100 give an offset of 350. If the row is not laid out yet, its
                        // height counts as 0 and the offset is 400.
                        layoutManager.scrollToPositionWithOffset(selectedPosition, recyclerView.height / 2 - itemHeight / 2)
                        Log.d("VideoPlayerActivity", "[RelatedContent] Scroll vers l'index courant $selectedPosition avec offset")
                        // Posts a follow-up task, kind 23, with the same controller, layout
                        // manager and position to run after this scroll.
                        activity.episodeList.post(androidx.activity.MultiActionRunnable(controller, layoutManager, selectedPosition, 23))
                    } else {
                        // Without a LinearLayoutManager it only scrolls the position into view and
                        // focuses the list.
                        activity.episodeList.scrollToPosition(selectedPosition)
                        Log.d("VideoPlayerActivity", "[RelatedContent] Scroll (fallback) vers l'index courant $selectedPosition")
                        activity.episodeList.requestFocus()
                    }
                } else {
                    // No current index, so focus goes to the list as a whole.
                    Log.d("VideoPlayerActivity", "[RelatedContent] Pas d'index courant, focus sur RecyclerView")
                    activity.episodeList.requestFocus()
                }
            }
            21 -> {
                val scrollView = (target as ClickHandler3).target as VideoPlayerActivity
                // Stops auto scroll, jumps to the top and clears both pause flags. It then
                // registers ChannelDataOwner kind 3 as a global layout listener for the next
                // layout pass.
                with(scrollView.synopsisScrollView) {
                    stopAutoScroll()
                    scrollTo(0, 0)
                    startPaused = false
                    endPaused = false
                    viewTreeObserver.addOnGlobalLayoutListener(ChannelDataOwner(this, 3))
                }
            }
            22 -> {
                val info = target as ChannelInfo
                // Opaque and hidden, the same end state as kind 0.
                info.view.alpha = 1f
                info.view.visibility = View.GONE
            }
            // Asks the target's view to update.
            23 -> (target as ChannelGridAdapter).view.update()
            24 -> {
                (target as ChannelGridAdapter).view.channelRecycler.getChildAt(0)?.requestFocus()
            }
            25 -> {
                val dao = target as GroupDaoImpl
                // The scheduled push and the pending sources are cleared under lock before any
                // eligibility check, so the reset happens even when the push is then skipped.
                synchronized(dao.lock) {
                    dao.pushFuture = null
                    (dao.pendingSources as EnumSet<*>).clear()
                }
                try {
                    val userId = (dao.database as SessionManager).userId
                    val playlistId = (dao.database as SessionManager).activePlaylistId
                    // -1 for either id means there is no usable user or playlist, so nothing is
                    // pushed.
                    if (userId == -1L || playlistId == -1L) {
                        Log.d("CloudSyncAutoPush", "pushIfEligible() skipped: invalid session")
                        return
                    }
                    val sessionId = (dao.database as SessionManager).syncSessionId
                    // A null, empty or whitespace-only id counts as no session.
                    val hasSession = sessionId != null && !sessionId.trim().isEmpty()
                    // A mapping counts only when it exists and has a non-empty remotePlaylistUuid.
                    // Comparing with == true turns a null result into false.
                    val hasMapping = ((dao.updateAdapter as app.bridge.TaggedHolder).value as PlaylistSyncMappingDao).findByPlaylist(playlistId)?.let { mapping ->
                        mapping.remotePlaylistUuid?.let { Remote_playlist_uuid ->
                            Remote_playlist_uuid.isNotEmpty()
                        }
                    } == true
                    val premium = (dao.deleteAdapter as SubscriptionManager?)?.isPremium() == true
                    // Passing this gate is not enough to push; a mapping is also required.
                    // Example: premium with no mapping passes the gate but is logged as skipped
                    // for lack of a mapping.
                    if (premium || hasSession || hasMapping) {
                        if (hasMapping) {
                            Log.d("CloudSyncAutoPush", "pushIfEligible() start userId=$userId playlistId=$playlistId hasSession=$hasSession")
                            (dao.insertAdapter as MultiDaoImpl).pushPlaylists2(
                                if (hasSession) sessionId else null,
                                userId,
                                playlistId,
                                false
                            ).addOnFailureListener(com.google.firebase.functions.a_2(17))
                        } else {
                            Log.d("CloudSyncAutoPush", "pushIfEligible() skipped: no mapping for active playlistId=$playlistId")
                        }
                    } else {
                        Log.d("CloudSyncAutoPush", "pushIfEligible() skipped: non premium and no session/mapping")
                    }
                } catch (e: Exception) {
                    // Catches exceptions thrown while reading the session, looking up the mapping
                    // or starting the push, and logs them as a warning instead of propagating
                    // them.
                    Log.w("CloudSyncAutoPush", "pushIfEligible() failed", e)
                }
            }
            // Marks the host's target view selected.
            26 -> (target as ContentListHost).target.isSelected = true
            // Gives focus to the next button.
            27 -> (target as PremiumTrialPresentationActivity).nextButton.requestFocus()
            else -> (target as StateController).setActive(true)
        }
    }
}
