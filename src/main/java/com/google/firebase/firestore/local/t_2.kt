/*
 * Runs one of several UI and background jobs from a single Runnable. The constructors fill three
 * untyped slots, an integer position and a kind code, and run() casts the slots to the types that
 * kind expects. Kinds 1, 2 and 6 move focus to a RecyclerView row and fall back to scrolling and a
 * later retry when the row is not bound. Kinds 3 and 4 swap an entity into a list and refresh one
 * row, kind 5 debounces a group switch, kinds 7 and 9 do data work and then hand off to the UI
 * thread, and kind 8 rebinds settings. Every cast is unchecked, so pairing a kind with the wrong
 * argument types throws ClassCastException inside run().
 */
package com.google.firebase.firestore.local

import android.os.SystemClock
import android.util.Log
import androidx.leanback.widget.k1_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.onboarding.BooleanFlag
import app.ui.ChannelAdapter2
import app.ui.ChannelGroupAdapter
import app.ui.ChannelTask
import app.ui.GridFocusRequest
import app.ui.ProgressRefreshTask
import app.ui.ScrollFocusTask
import app.ui.ViewMode
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment
import org.json.JSONArray

// Kind 0 (Firestore overlay cache) and the last kind (transport uploader): library internals, no project caller, dropped.
// Shared Runnable: [kind] selects the task, the other slots carry that task's arguments.
class t_2(val first: Any?, val second: Any?, val third: Any?, val position: Int, val kind: Int) : Runnable {

    /**
     * Overload for kind 6 that takes the position first; items go into the first slot, the layout
     * manager into the second and the RecyclerView into the third, matching the casts in run().
     */
    constructor(position: Int, manager: LinearLayoutManager, recyclerView: RecyclerView, items: ArrayList<*>) :
        this(items, manager, recyclerView, position, 6)

    /**
     * Overload for kind 2; startTime is accepted but not stored, so only the RecyclerView,
     * fragment and adapter reach run().
     */
    constructor(recyclerView: RecyclerView, position: Int, fragment: EpgFragment, adapter: ChannelGroupAdapter, startTime: Long) :
        this(recyclerView, fragment, adapter, position, 2)

    /**
     * Overload for kind 8; position carries the fragment's refresh count from when the group lists
     * were loaded, and run() compares it with the current count.
     */
    constructor(fragment: MyWaveSettingsFragment, position: Int, movieGroups: List<*>, tvGroups: List<*>) :
        this(fragment, movieGroups, tvGroups, position, 8)

    /**
     * Same slots as the primary constructor, with position taken before third; it only reorders
     * the arguments.
     */
    constructor(first: Any?, second: Any?, position: Int, third: Any?, kind: Int) :
        this(first, second, third, position, kind)

    /**
     * Copies the slots into locals and dispatches on kind; a kind with no branch does nothing.
     */
    override fun run() {
        val arg1 = first
        val arg3 = third
        val pos = position
        val arg2 = second
        when (kind) {
            1 -> {
                val epoch = EpgFragment.epgRequestCount
                val fragment = arg1 as EpgFragment
                val token = arg3 as GridFocusRequest
                // Focus is moved only while the fragment is attached, has a view and is in grid
                // mode; otherwise only the session timeout check runs.
                if (!fragment.isAdded || fragment.view == null || fragment.viewMode != ViewMode.GRID) {
                    fragment.checkSessionTimeout()
                    return
                }
                val rv = arg2 as androidx.recyclerview.widget.RecyclerView
                // Null when the row at pos is not currently bound, for example when it is
                // off-screen or not yet laid out.
                val holder = rv.findViewHolderForAdapterPosition(pos)
                val itemView = holder?.itemView
                if (itemView != null) {
                    // The RecyclerView takes focus first, so the row's own focus request lands
                    // inside it.
                    if (!rv.hasFocus()) {
                        rv.requestFocus()
                    }
                    itemView.requestFocus()
                    // Position and channel id are cached together so later refreshes can restore
                    // focus to the same channel.
                    fragment.cachedPosition = pos
                    fragment.lastFocusedKey = fragment.gridAdapter.getChannelId(pos)
                    fragment.refreshGridFocus("grid-focus", true)
                } else if (SystemClock.uptimeMillis() - token.requestedAt > fragment.cacheWindowMs) {
                    fragment.refreshGridFocus("grid-row-missing", false)
                } else {
                    fragment.checkSessionTimeout()
                }
            }
            2 -> {
                val epoch = EpgFragment.epgRequestCount
                val holderList = arg1 as androidx.recyclerview.widget.RecyclerView
                val fragment = arg2 as EpgFragment
                val holder = holderList.findViewHolderForAdapterPosition(pos)
                if (holder != null) {
                    // focusRequested is raised before the focus request and lowered again only if
                    // the row refuses focus.
                    fragment.focusRequested = true
                    val focused = holder.itemView.requestFocus()
                    if (focused) {
                        fragment.isLoading2 = true
                        SystemClock.uptimeMillis()
                        fragment.updateLastWatchedTime()
                    } else {
                        fragment.focusRequested = false
                    }
                    if (focused) {
                        val adapter = arg3 as ChannelGroupAdapter
                        if (pos >= 0) {
                            if (pos < adapter.groups.size) {
                                val group = adapter.groups[pos]
                            }
                        } else {
                            adapter.javaClass
                        }
                    }
                } else {
                    Log.w("com.albevo.wave_iptv.EpgFragment", "focusCurrentGroup - ViewHolder non trouvé, retry avec délai")
                    // With no bound holder, pos is scrolled into view and a ScrollFocusTask
                    // retries 100 ms later, leaving the second attempt to that task.
                    holderList.scrollToPosition(pos)
                    holderList.postDelayed(ScrollFocusTask(holderList, pos, fragment), 100L)
                }
            }
            3 -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                val category = arg2 as String
                val activity = arg1 as FilmsActivity
                // The result applies only while the activity's filter still matches the category
                // it was loaded for, so results from an earlier filter are dropped.
                if (activity.matchesFilter(category)) {
                    activity.replaceSerie(arg3 as SerieEntity)
                    val adapter = activity.filmsAdapter
                    // pos is checked against the adapter's items, so a list that shrank in the
                    // meantime never gets an out-of-range notifyItemChanged.
                    if (adapter != null && pos >= 0 && pos < adapter.items.size) {
                        activity.filmsAdapter!!.notifyItemChanged(pos)
                    }
                }
            }
            4 -> {
                val interpolator = FilmsActivity.decelerateInterpolator
                val category = arg2 as String
                val activity = arg1 as FilmsActivity
                if (activity.matchesFilter(category)) {
                    // Same flow as kind 3, but replaces a film instead of a series.
                    activity.replaceFilm(arg3 as FilmEntity)
                    val adapter = activity.filmsAdapter
                    if (adapter != null && pos >= 0 && pos < adapter.items.size) {
                        activity.filmsAdapter!!.notifyItemChanged(pos)
                    }
                }
            }
            5 -> {
                val adapter = arg1 as ChannelAdapter2
                adapter.javaClass
                val groupId = (arg2 as GroupEntity).id
                val activity = adapter.activity
                val cachedTitle = activity.cachedTitle2
                val groupAdapter = activity.groupAdapter
                // Acts only if pos is still the group adapter's selected index, so a switch
                // overtaken by a newer selection is ignored.
                if (groupAdapter != null && pos == groupAdapter.selectedIndex) {
                    groupAdapter.selectPosition(pos, true)
                    activity.updateChannelNameView()
                    // An unchanged title means the channel list is already current, so only the
                    // progress bar is hidden; any other title schedules a ChannelTask for the
                    // group.
                    if ((arg3 as String).equals(cachedTitle)) {
                        activity.setProgressBarVisible(activity.extraBar, false, 1)
                    } else {
                        activity.playerListener = ChannelTask(activity, groupId, 4)
                        val now = SystemClock.uptimeMillis()
                        val lastAt = activity.endMs
                        // Rapid successive switches get a longer delay before the channel task runs
                        val delay = if (lastAt == 0L) {
                            activity.endMs = now
                            0L
                        } else {
                            activity.endMs = now
                            // Worked numbers: switches at 1000 ms and then 1150 ms are 150 ms
                            // apart, which is within 220, so the second waits 140 ms; a switch 300
                            // ms after the last waits 30 ms; the first switch, seen while endMs is
                            // 0, runs at once.
                            if (now - lastAt <= 220L) 140L else 30L
                        }
                        // A zero delay runs the task synchronously on the current thread, and any
                        // other delay goes through poolHandler.
                        if (delay <= 0L) {
                            activity.playerListener.run()
                        } else {
                            activity.poolHandler.postDelayed(activity.playerListener, delay)
                        }
                    }
                }
                // Cleared on every path, including when the selection has moved on, so the adapter
                // no longer holds this switch as pending.
                adapter.pendingSwitch = null
            }
            6 -> {
                val tag = ProgramGuideFragment.P
                val list = arg1 as ArrayList<*>
                val manager = arg2 as LinearLayoutManager
                // Clamps pos into the list, so with 5 items pos 12 targets 4 and pos -1 targets 0;
                // with an empty list lastIndex is -1, and coerceIn throws IllegalArgumentException
                // because its minimum exceeds its maximum.
                val target = pos.coerceIn(0, list.lastIndex)
                manager.scrollToPositionWithOffset(target, 0)
                val rv = arg3 as androidx.recyclerview.widget.RecyclerView
                // Right after the scroll the target row may not be laid out yet; in that case the
                // focus attempt is reposted to run after the next frame.
                val holder = rv.findViewHolderForAdapterPosition(target)
                val itemView = holder?.itemView
                if (itemView != null) {
                    itemView.requestFocus()
                } else {
                    rv.post(androidx.activity.MultiActionRunnable(manager, target, rv, 17))
                }
            }
            7 -> {
                val episodes = arg2 as ArrayList<com.albevo.wave_iptv.EpisodeEntity>
                val serieId = arg3 as HashMap<*, *>?
                val numberPattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN
                val activity = arg1 as SerieDetailsActivity
                activity.javaClass
                // Each phase is timed only for the PERF log line, and the timings never change the
                // flow.
                val start = SystemClock.elapsedRealtime()
                try {
                    val upsertStart = SystemClock.elapsedRealtime()
                    // The database calls run on the thread executing this task; only the final
                    // refresh is handed to mainHandler.
                    activity.database.episodeDao().upsertEpisodes(episodes)
                    val upsertMs = SystemClock.elapsedRealtime() - upsertStart
                    val rehydrateStart = SystemClock.elapsedRealtime()
                    // pos carries the series id, passed as a string both here and to the progress
                    // query.
                    com.bumptech.glide.d_2.s(activity.applicationContext, activity.userId, activity.playlistId, pos.toString())
                    val rehydrateMs = SystemClock.elapsedRealtime() - rehydrateStart
                    val progressQueryStart = SystemClock.elapsedRealtime()
                    val progressions = activity.database.episodeProgressDao()
                        .getAllProgressForSerie(activity.userId, activity.playlistId, pos.toString())
                    val progressMs = SystemClock.elapsedRealtime() - progressQueryStart
                    // The map is cleared and refilled from the query, so it holds one entry per
                    // episodeId, and a later row wins on duplicates.
                    activity.episodeProgressMap.clear()
                    for (p in progressions as ArrayList<EpisodeProgressEntity>) {
                        activity.episodeProgressMap[p.episodeId] = p
                    }
                    val totalMs = SystemClock.elapsedRealtime() - start
                    Log.d("SerieDetailsActivity", "[PERF Serie] persistEpisodesAndRefreshProgressAsync - serieId=" + pos + ", episodes=" + episodes.size + ", progressions=" + progressions.size + ", upsertMs=" + upsertMs + ", rehydrateMs=" + rehydrateMs + ", progressQueryMs=" + progressMs + ", totalMs=" + totalMs)
                    activity.mainHandler.post(ProgressRefreshTask(activity, serieId, 1))
                } catch (e: Exception) {
                    // Any exception from these steps is logged and swallowed, and then no progress
                    // refresh is posted.
                    Log.e("SerieDetailsActivity", "persistEpisodesAndRefreshProgressAsync - erreur", e)
                }
            }
            8 -> {
                val fragment = arg1 as MyWaveSettingsFragment
                // isAdded guards requireContext(), which throws on a detached fragment; the
                // refreshCount check discards a load that a newer refresh has overtaken.
                if (fragment.isAdded && pos == fragment.refreshCount) {
                    fragment.movieGroups = arg2 as List<GroupEntity>
                    fragment.tvGroups = arg3 as List<GroupEntity>
                    fragment.settings = k1_2.myWaveSettings(fragment.requireContext())
                    fragment.bindSettingsToViews()
                }
            }
            9 -> {
                val liveCategories = arg2 as JSONArray
                val favorisCategory = arg3 as HashMap<*, *>
                val flag = arg1 as BooleanFlag
                flag.javaClass
                try {
                    Log.d("LoadM3UTask", "PARALLEL: Début traitement live en parallèle")
                    // When parsing finishes, a task built from the flag and pos is run on the host
                    // activity's UI thread.
                    flag.processLiveChannels(liveCategories, favorisCategory)
                    flag.hostActivity.runOnUiThread(androidx.media3.exoplayer.audio.b_2(flag, pos, 22))
                    Log.d("LoadM3UTask", "PARALLEL: Traitement live terminé - " + flag.channelCount + " chaînes")
                } catch (e: Exception) {
                    // Because the exception is caught here, a parsing failure skips the UI-thread
                    // step and the completion log line.
                    Log.e("LoadM3UTask", "Erreur traitement live parallèle", e)
                }
            }
        }
    }
}
