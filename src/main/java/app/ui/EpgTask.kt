/*
 * Runs one of many small deferred actions against an EPG fragment, chosen by the integer taskId
 * each time run executes. The runnable keeps no state of its own beyond the fragment and the id,
 * so every effect goes through the fragment's fields and methods. Most branches call a single
 * fragment method. A few carry longer logic: 11 and 14 switch into and out of the EPG view mode,
 * 12 moves focus to a pending view id, 24 applies a batch of schedules to the program cache, and
 * 26 fills the detail panel. Branch 11 stores the saved day, time-of-day and date, and branch 14
 * restores those values and then clears them.
 */
package app.ui

import android.content.SharedPreferences
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import coroutine.CoroutineLauncher
import datetime.GuideClock
import datetime.CurrentDate as GuideDate
import datetime.GuideTime
import dispatch.IoDispatcher

// Deferred UI actions of the EPG fragment, selected by taskId.
class EpgTask(val fragment: EpgFragment, val taskId: Int) : Runnable {
    /**
     * Dispatches on taskId. Any id that matches none of 0 through 28, including negative ids,
     * falls through to the final else branch.
     */
    override fun run() {
        when (taskId) {
            0 -> fragment.focusFirstFocusableView()
            // requireRootView may yield null here, so invalidate, which forces a redraw, runs only
            // when a root view exists.
            1 -> fragment.requireRootView().let { root -> root?.invalidate() }
            2 -> {
                val nf = fragment.activity?.currentFocus
                // Focus is restored only when the activity has no focused view or the focused view
                // is not shown. A visible focus is left where it is.
                if (nf == null || !nf.isShown) fragment.restoreFocus()
            }
            3 -> fragment.scheduleGridRetry(0)
            4 -> {
                // If a channel focus is pending or focus is already inside the guide, the current
                // scroll position is kept.
                if (fragment.pendingFocusChannelId == null && !fragment.isFocusInGuide()) fragment.scrollGridToTop()
            }
            5 -> {
                try {
                    // The safe cast gives null when there is no grid or it uses another layout
                    // manager, and first then falls back to 0.
                    val lm = fragment.gridRecyclerView?.layoutManager as? GridLayoutManager
                    val first = lm?.findFirstVisibleItemPosition() ?: 0
                    // findViewHolderForAdapterPosition returns null when no bound view sits at
                    // that position; in that case the RecyclerView itself is asked to take focus.
                    val vh = fragment.gridRecyclerView?.findViewHolderForAdapterPosition(first)
                    (vh?.itemView ?: fragment.gridRecyclerView)?.requestFocus()
                } catch (e: Exception) {
                    // Any exception during the lookup ends in the same fallback: the RecyclerView
                    // requests focus.
                    fragment.gridRecyclerView?.requestFocus()
                }
            }
            6 -> {
                val handled = fragment.requestPendingMenuFocus()
                // menuAnimationDuration is read here as a pending view id, where -1 means none.
                // Restoring focus needs a pending channel and no pending view id.
                val hasGrid = fragment.pendingFocusChannelId != null && fragment.menuAnimationDuration == -1
                // restoreFocus runs only when requestPendingMenuFocus reports that it did not
                // handle focus.
                if (!handled && hasGrid) fragment.restoreFocus()
            }
            7 -> {
                // This is the same guard as branch 4. Only when it passes is the current group
                // focused and filterEnabled turned off.
                if (fragment.pendingFocusChannelId == null && !fragment.isFocusInGuide()) {
                    fragment.focusCurrentGroup()
                    fragment.filterEnabled = false
                }
            }
            8 -> fragment.scrollGridToTop()
            9 -> fragment.postGridUpdate()
            // A scheduled hide is cancelled only when the fragment is idle: not busy, no pending
            // requests, and outside the suppress window. Branch 16 repeats this exact check.
            10 -> if (!fragment.busy && fragment.pendingRequests == 0 && !fragment.isWithinSuppressWindow()) fragment.cancelScheduledHide()
            11 -> { // switch to the EPG view mode
                // The selection is saved before anything below changes it, so that branch 14 can
                // put it back when leaving EPG mode.
                fragment.savedDayIndex = fragment.selectedDayIndex
                fragment.savedTimeOfDay = fragment.selectedTimeOfDay
                fragment.savedDate = fragment.selectedDate
                // The hour comes from the guide clock in the fragment's zoneId and is bucketed on
                // the next line.
                val hour = GuideTime.now(GuideClock.current(), fragment.zoneId).hour()
                // 0 = morning, 1 = afternoon, 2 = evening
                val timeOfDay = if (hour < 12) 0 else if (hour < 19) 1 else 2
                val today = fragment.todayIndex
                val dayChanged = fragment.selectedDayIndex != today
                // Worked example: hour 11 gives bucket 0, hours 12 through 18 give 1, and 19 gives
                // 2. timeChanged compares that bucket with the current selection.
                val timeChanged = fragment.selectedTimeOfDay != timeOfDay
                if (dayChanged) {
                    // Moves the selection to today's index with a fresh current date.
                    fragment.selectedDayIndex = today
                    fragment.selectedDate = GuideDate.now()
                    fragment.selectDay(today)
                }
                if (timeChanged) {
                    fragment.selectedTimeOfDay = timeOfDay
                    fragment.applyTimeOfDay()
                }
                // A reload starts only if the day or the time-of-day moved. The initial-scroll
                // flag and guide-ready state are reset before loading the selected date.
                if (dayChanged || timeChanged) {
                    fragment.initialScrollDone = false
                    fragment.setGuideReady(false)
                    fragment.loadDate(fragment.selectedDate)
                }
                fragment.setFilterControlsEnabled(false)
                // The loading indicator shown here is hidden further down only when no load was
                // started.
                fragment.setLoadingVisible(true)
                fragment.refreshViewModeToggle()
                fragment.refreshHeader()
                fragment.refreshGuide(false)
                androidx.media3.exoplayer.audio.m_2.o(
                    PreferenceStore.getInstance(fragment.requireContext()).preferences as SharedPreferences,
                    "viewMode",
                    true
                )
                // Records the date and scroll position at the moment the mode was entered.
                fragment.modeSwitchPending = false
                fragment.epgEntryDate = fragment.selectedDate
                fragment.epgEntryPosition = fragment.currentScrollPosition()
                // now is compared further down with selectedDate to decide whether another load is
                // needed.
                val now = GuideDate.now()
                // Day and time-of-day filters are disabled in EPG mode
                for (filterId in intArrayOf(R.id.programguide_day_filter, R.id.programguide_time_of_day_filter)) {
                    // Each filter view that exists is dimmed to half opacity and made
                    // non-clickable and non-focusable.
                    val filter = fragment.view?.findViewById<View>(filterId)
                    if (filter != null) {
                        filter.alpha = 0.5f
                        filter.isClickable = false
                        filter.isFocusable = false
                        if (filter.hasFocus()) {
                            // If a filter that is being disabled held focus, focus moves to
                            // defaultFocusView.
                            fragment.defaultFocusView?.requestFocus()
                        }
                    }
                }
                fragment.updateDateLabel(now)
                fragment.scrollToTime(fragment.nowTimeOffset())
                // When selectedDate differs from now, now is loaded and the indicator stays
                // visible. Otherwise the indicator is hidden only if no reload was started above.
                if (fragment.selectedDate != now) fragment.loadDate(now)
                else if (!(dayChanged || timeChanged)) fragment.setLoadingVisible(false)
            }
            12 -> { // move focus to the pending view id once it can take focus
                // menuAnimationDuration holds the pending view id in this branch, with -1 meaning
                // nothing is pending.
                val pendingId = fragment.menuAnimationDuration
                if (pendingId != -1) {
                    val root = fragment.view
                    if (root != null) {
                        val target = root.findViewById<View>(pendingId)
                        // A target that is missing, hidden or not focusable makes the pending id
                        // drop to -1 instead of being retried.
                        if (target != null && target.isShown && target.isFocusable) {
                            // For menu ids the menu is opened first while suppressMenuFocusEvents
                            // is set. The finally block clears the flag even if openMenu throws.
                            if (EpgFragment.isMenuViewId(pendingId)) {
                                try {
                                    fragment.suppressMenuFocusEvents = true
                                    fragment.openMenu()
                                } finally {
                                    fragment.suppressMenuFocusEvents = false
                                }
                            }
                            // The pending id is cleared once the target holds or gains focus.
                            // Otherwise an EpgViewTask with id 3 is posted to the target to try
                            // again.
                            if (target.hasFocus()) fragment.menuAnimationDuration = -1
                            else if (target.requestFocus()) fragment.menuAnimationDuration = -1
                            else target.post(EpgViewTask(fragment, pendingId, target, 3))
                        } else {
                            fragment.menuAnimationDuration = -1
                        }
                    }
                }
            }
            13 -> fragment.restoreGridPosition()
            14 -> { // switch back from the EPG view mode
                fragment.refreshViewModeToggle()
                fragment.refreshHeader()
                androidx.media3.exoplayer.audio.m_2.o(
                    PreferenceStore.getInstance(fragment.requireContext()).preferences as SharedPreferences,
                    "viewMode",
                    false
                )
                // initialScrollDone is cleared so that the list layout restored next scrolls again
                // on its first load.
                fragment.modeSwitchPending = false
                fragment.initialScrollDone = false
                fragment.restoreListLayout()
                val savedDay = fragment.savedDayIndex
                // The saved values exist only after branch 11 has run. savedDate is applied only
                // together with a saved day index.
                if (savedDay != null) {
                    fragment.selectedDayIndex = savedDay
                    val savedDate = fragment.savedDate
                    if (savedDate != null) {
                        fragment.selectedDate = savedDate
                    }
                    fragment.selectDay(savedDay)
                }
                val savedTime = fragment.savedTimeOfDay
                // The saved time-of-day is restored independently of the saved day.
                if (savedTime != null) {
                    fragment.selectedTimeOfDay = savedTime
                    fragment.applyTimeOfDay()
                }
                fragment.setFilterControlsEnabled(true)
                fragment.loadDate(fragment.selectedDate)
                // The saved fields are cleared after the load starts, so a later branch 14 without
                // a preceding branch 11 keeps the current selection.
                fragment.savedDayIndex = null
                fragment.savedTimeOfDay = null
                fragment.savedDate = null
                // The program cache is stamped with the current time, then clock updates restart
                // and the now indicator is refreshed.
                fragment.programCache.markUpdated(System.currentTimeMillis())
                fragment.startClockUpdates()
                fragment.refreshNowIndicator()
            }
            15 -> fragment.hideOverlay(true)
            16 -> if (!fragment.busy && fragment.pendingRequests == 0 && !fragment.isWithinSuppressWindow()) fragment.cancelScheduledHide()
            17 -> {
                // With an active group item, pending focus is applied with a reason tag; otherwise
                // focus is restored only if the fragment has items. Branch 18 differs only in its
                // tag.
                if (fragment.activeGroupItem != null) fragment.applyPendingFocus("authoritativeReturnReuse")
                else if (fragment.hasItems()) fragment.restoreFocus()
            }
            18 -> {
                if (fragment.activeGroupItem != null) fragment.applyPendingFocus("duplicateRequestThrottle")
                else if (fragment.hasItems()) fragment.restoreFocus()
            }
            19 -> fragment.postGridUpdate()
            20 -> { // rebind the program rows of all visible channels
                // GridLayoutManager extends LinearLayoutManager, so a grid layout also passes this
                // cast. Any other layout manager returns from run.
                val lm = fragment.gridRecycler().layoutManager as? LinearLayoutManager ?: return
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()
                // Both positions are -1 when nothing is laid out. The loop is skipped only when
                // first exceeds last.
                if (first > last) return
                for (i in first..last) {
                    val vh = fragment.gridRecycler().findViewHolderForAdapterPosition(i)
                    // Only channel rows are touched. A row whose nested list has a
                    // ProgramGuideListAdapter is fully rebound; any other row is skipped.
                    if (vh is ProgramGuideChannelViewHolder) {
                        val rv = vh.itemView.findViewById<RecyclerView>(R.id.row)
                        val adapter = rv?.adapter as? ProgramGuideListAdapter ?: continue
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            21 -> {
                // The grid is emptied first. The message then depends on whether the current group
                // name equals the favorites string resource.
                fragment.gridAdapter?.updateData(emptyList(), emptyMap())
                if (fragment.currentGroupName == fragment.getString(R.string.favoris))
                    fragment.showMessage(GuideMessage(fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)))
                else fragment.showMessage(GuideMessage(fragment.getString(R.string.programguide_error_fetching_content)))
            }
            22 -> {
                // This runs only in EPG mode. An exception from markUpdated is logged and not
                // rethrown.
                if (fragment.viewMode == ViewMode.EPG) {
                    try {
                        fragment.programCache.markUpdated(System.currentTimeMillis())
                    } catch (err: Exception) {
                        Log.e(
                            "com.albevo.wave_iptv.EpgFragment",
                            "[EPG-FavRestore] jumpTo courant échoué après snap intempestif",
                            err
                        )
                    }
                }
            }
            23 -> fragment.restoreFocusIfNeeded()
            24 -> { // apply batched schedule updates to the program cache
                // The batch is copied and epgCache cleared under cacheLock in one step, so entries
                // added by other threads wait for the next run. The LinkedHashMap copy keeps
                // insertion order.
                val batch = synchronized(fragment.cacheLock) {
                    if (fragment.epgCache.isEmpty()) emptyMap()
                    else LinkedHashMap(fragment.epgCache).also { fragment.epgCache.clear() }
                }
                // Nothing is applied when the batch is empty or the fragment is not added. In the
                // second case the drained batch is not applied.
                if (batch.isNotEmpty() && fragment.isAdded) {
                    val cache = fragment.programCache
                    val monitor = cache.memoryMonitor
                    // Memory is checked and the time stamped. On low memory, tracked entries are
                    // cleared, the image cache is evicted and Glide's memory cache is cleared when
                    // a context exists.
                    val lowMemory = MemoryMonitor.isLowMemory()
                    monitor.lastCheckTime = System.currentTimeMillis()
                    monitor.lowMemory = lowMemory
                    if (lowMemory) {
                        monitor.trackedEntries.clear()
                        val owner = monitor.cache
                        owner.imageCache.evictAll()
                        val context = owner.context
                        if (context != null) {
                            com.bumptech.glide.Glide.get(context).clearMemory()
                        }
                    }
                    // Under scheduleLock, keys that are absent from the batch leave both maps,
                    // then the batch is put into both. Example: allSchedules holds A and B and the
                    // batch holds B and C; A is removed, B replaced and C added.
                    synchronized(cache.scheduleLock) {
                        val removed = cache.allSchedules.keys.filter { it !in batch.keys }
                        if (removed.isNotEmpty()) {
                            for (key in removed) {
                                cache.allSchedules.remove(key)
                                cache.schedules.remove(key)
                            }
                        }
                        cache.schedules.putAll(batch)
                        cache.allSchedules.putAll(batch)
                    }
                    val now = System.currentTimeMillis()
                    // The check at the start of this block stamped the time just before, so a
                    // recheck happens only when the locked work took longer than checkIntervalMs.
                    if (now - monitor.lastCheckTime > monitor.checkIntervalMs) {
                        monitor.lowMemory = MemoryMonitor.isLowMemory()
                        monitor.lastCheckTime = now
                    }
                    if (monitor.lowMemory) {
                        // Ids of the first channels, whose schedules are left as they are
                        val visibleIds = ArrayList<String>()
                        try {
                            // This covers up to the first ten channels. With 3 channels the
                            // indices run 0 through 2; with none, last is -1 and the loop does not
                            // run.
                            val last = minOf(cache.channels.size - 1, 9)
                            for (index in 0..last) {
                                val channel = cache.channelAt(index)
                                if (channel != null) {
                                    val id = (channel as ChannelItem).id
                                    if (id != null) visibleIds.add(id)
                                }
                            }
                        } catch (e: Exception) {
                            // On any exception, including a failed ChannelItem cast, up to five
                            // channels are read. Ids added before the exception stay in the list.
                            val count = minOf(cache.channels.size, 5)
                            for (index in 0 until count) {
                                val channel = cache.channelAt(index)
                                if (channel != null) {
                                    val id = (channel as ChannelItem).id
                                    if (id != null) visibleIds.add(id)
                                }
                            }
                        }
                        val schedules = cache.schedules
                        val staleKeys = schedules.keys.filter { it !in visibleIds }
                        for (key in staleKeys) {
                            val entries = schedules[key] ?: continue
                            schedules[key] = entries.map { entry ->
                                val isPlaceholder = entry.info is PlaceholderProgram
                                entry
                            }
                        }
                    }
                    // Off the main thread, a ProgramCacheTask with id 1 is posted to the cache's
                    // main handler.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        cache.mainHandler.post(ProgramCacheTask(cache, 1))
                    } else {
                        // On the main thread, listeners are notified from a copy taken under
                        // listenerLock, so changes to the list during callbacks do not affect the
                        // loop.
                        val listeners = synchronized(cache.listenerLock) { cache.listeners.toList() }
                        for (listener in listeners) {
                            listener.onCacheUpdated()
                        }
                    }
                }
            }
            // This is the same call as branch 3.
            25 -> fragment.scheduleGridRetry(0)
            26 -> { // show the details of the selected entry
                val entry = fragment.selectedEntry
                // Any previous detail load is cancelled before a new one can start.
                fragment.downloadLastCall?.cancel(null)

                val detailTitle = fragment.view?.findViewById<TextView>(R.id.programguide_detail_title)
                val detailMetadata = fragment.view?.findViewById<TextView>(R.id.programguide_detail_metadata)
                // The nullable cast yields null for a null entry or null info, but it throws if
                // info is some other type.
                val programInfo = entry?.info as SimpleProgram?

                if (entry != null) {
                    fragment.loadPosterImage(programInfo?.iconUrl)
                }

                // INVISIBLE keeps the layout space of the logo
                val detailLogo = fragment.view?.findViewById<ImageView>(R.id.programguide_detail_channel_logo)
                if (detailLogo != null) {
                    detailLogo.visibility = View.INVISIBLE
                }
                val detailChannelInfo = fragment.view?.findViewById<TextView>(R.id.programguide_detail_channel_info)
                val detailProgressBar = fragment.view?.findViewById<ProgressBar>(R.id.programguide_detail_progress)
                val detailProgressContainer = fragment.view?.findViewById<View>(R.id.programguide_detail_progress_container)
                val detailProgressText = fragment.view?.findViewById<TextView>(R.id.programguide_detail_progress_text)

                if (entry != null) {
                    // The entry is kept in channelSelectionListener. The branch below reuses it
                    // when a later run has no selected entry.
                    fragment.channelSelectionListener = entry

                    val channelId = entry.entryId.toString()
                    // channelId is the string form of entryId, and its cache entry is invalidated
                    // before the fresh load.
                    EpgChannelCache.invalidate(channelId)

                    if (detailTitle != null) {
                        detailTitle.text = entry.title
                    }
                    // The user and playlist ids are read before the coroutine starts. The job runs
                    // on IoDispatcher.io and is stored so that the next run can cancel it.
                    val userId = fragment.sessionManager.getActiveUserId()
                    val playlistId = fragment.sessionManager.getActivePlaylistId()
                    fragment.downloadLastCall = CoroutineLauncher.launch(
                        androidx.media3.exoplayer.audio.m_2.c(fragment, "getViewLifecycleOwner(...)"),
                        IoDispatcher.io
                    ) {
                        fragment.loadProgramDetails(
                            channel = entry,
                            userId = userId,
                            playlistId = playlistId,
                            channelId = channelId,
                            detailChannelInfo = detailChannelInfo,
                            detailLogo = detailLogo,
                            detailProgressBar = detailProgressBar,
                            detailProgressContainer = detailProgressContainer,
                            detailProgressText = detailProgressText
                        )
                    }
                }
                else if (fragment.channelSelectionListener != null) {
                    // No new entry: show the last selected one again
                    val lastInfo = fragment.channelSelectionListener?.info as SimpleProgram?
                    fragment.loadPosterImage(lastInfo?.iconUrl)
                    if (detailTitle != null) {
                        detailTitle.text = fragment.channelSelectionListener?.title
                    }
                    // This path reloads channel details for the last selected entry using only the
                    // playlist id.
                    val channelId = fragment.channelSelectionListener?.entryId.toString()
                    EpgChannelCache.invalidate(channelId)
                    val playlistId = fragment.sessionManager.getActivePlaylistId()
                    fragment.downloadLastCall = CoroutineLauncher.launch(
                        androidx.media3.exoplayer.audio.m_2.c(fragment, "getViewLifecycleOwner(...)"),
                        IoDispatcher.io
                    ) {
                        fragment.loadChannelDetails(
                            playlistId = playlistId,
                            channelId = channelId,
                            detailChannelInfo = detailChannelInfo,
                            detailLogo = detailLogo,
                            detailProgressBar = detailProgressBar,
                            detailProgressContainer = detailProgressContainer,
                            detailProgressText = detailProgressText
                        )
                    }
                }
                else {
                    // Clear title text when no entry is selected
                    if (detailTitle != null) {
                        detailTitle.text = ""
                    }

                    // The logo, channel info and progress views are hidden. The time-remaining
                    // container is found through the progress container's parent and is skipped
                    // when that parent is missing or not a ViewGroup.
                    detailLogo?.visibility = View.GONE
                    detailChannelInfo?.visibility = View.GONE
                    detailProgressContainer?.visibility = View.GONE

                    fragment.loadPosterImage(null)
                    (detailProgressContainer?.parent as? ViewGroup)
                        ?.findViewById<View>(R.id.programguide_detail_time_remaining_container)
                        ?.visibility = View.GONE
                }

                // Metadata is filled on a new thread, chosen by which info is present. The entry's
                // program info comes first. Next comes the last selected entry's info when there
                // is no entry. Last is an entry without program info. With no entry and no last
                // info, no thread starts.
                if (programInfo != null) {
                    Thread(androidx.media3.exoplayer.audio.i_2(10, fragment, entry, programInfo, detailMetadata)).start()
                }
                else if ((fragment.channelSelectionListener?.info as SimpleProgram?) != null && entry == null) {
                    Thread(UiTaskRunnable(fragment, detailMetadata, 12)).start()
                } else if (entry != null) {
                    Thread(androidx.emoji2.text.l_2(fragment, entry, detailMetadata, 24)).start()
                }
            }
            27 -> {
                // The detail progress is always refreshed. Grid progress is updated only when a
                // selected entry exists and all three grid views are present.
                fragment.refreshDetailProgress()

                val entry = fragment.channelSelectionListener
                if (entry != null) {
                    val gridProgressBar = fragment.progressBar
                    val gridEmptyView = fragment.emptyView
                    val gridEmptyText = fragment.emptyText
                    if (gridProgressBar != null && gridEmptyView != null && gridEmptyText != null) {
                        fragment.updateProgressDisplay(entry, gridProgressBar, gridEmptyView, gridEmptyText)
                    }
                }
            }
            28 -> fragment.hideOverlayLabel()
            else -> {
                // The fallback acts only while the fragment is attached. It hides the integrated
                // menu when auto focus is off, clears isLoading2 and schedules a grid retry.
                if (fragment.isAdded && !fragment.isDetached) {
                    if (!fragment.autoFocusEnabled) fragment.showIntegratedMenu(false)
                    fragment.isLoading2 = false
                    fragment.scheduleGridRetry(0)
                }
            }
        }
    }
}
