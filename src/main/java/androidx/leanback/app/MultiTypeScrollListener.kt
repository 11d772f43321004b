/*
 * Routes RecyclerView scroll callbacks to one of several behaviours chosen by the integer type
 * code, with the untyped target cast afresh inside each branch. Depending on the type, it replays
 * a scroll on sibling lists, pages in more films or actor results near a list's end, moves
 * program-guide rows horizontally in step with the grid, or reacts when scrolling goes idle.
 * onScrolled handles types 4, 5, 7, 8 and 10, and onScrollStateChanged handles types 3, 5, 6 and
 * 9. Type 5 funnels both callbacks into checkLoadMore.
 */
package androidx.leanback.app

import android.util.Log

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apollogroup.tvplayer.R
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestManager
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideGridView

import app.auth.SessionManager
import app.ui.DelayedAction
import app.ui.GlobalSearchSectionViewHolder
import app.ui.SectionLoadTask
import app.ui.SectionState
import scroll.PreloadScrollListener

import kotlin.math.min

/**
 * The type code chooses which behaviour runs and what target is cast to. A target of the wrong
 * class throws ClassCastException on the first callback of that type.
 * Library types (leanback browse/details presenters' idle hooks 0 and 1, the RecyclerView fast
 * scroller 2) dropped: no project caller.
 */
class MultiTypeScrollListener(
    var target: Any?,
    val type: Int
) : RecyclerView.OnScrollListener() {

    /**
     * Gives type 4 with a null target, so target (a var) must be set to the list of linked
     * RecyclerViews before the first onScrolled, or the cast fails.
     */
    constructor() : this(null, 4)

    /**
     * Builds type 10, whose target is a PreloadScrollListener around a Glide ListPreloader looking
     * MAX_PRELOAD items ahead; each onScrolled is forwarded to it.
     */
    constructor(
        requestManager: RequestManager,
        itemSource: ListPreloader.PreloadModelProvider<Any>,
        sizeSource: ListPreloader.PreloadSizeProvider<Any>
    ) : this(PreloadScrollListener(ListPreloader(requestManager, itemSource, sizeSource, MAX_PRELOAD)), 10)

    /**
     * A type with no branch here, such as 3, 6 or 9, ignores scroll deltas.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (type) {
            4 -> {
                val recyclerViews = target as ArrayList<RecyclerView>
                // Replays the same dx/dy on every other list in the group so they keep the same
                // scroll position as the one the user moved.
                recyclerViews.forEach { other ->
                    if (other !== recyclerView) {
                        other.scrollBy(dx, dy)
                    }
                }
            }
            // Checked on every scroll movement as well as on idle, so paging can start mid-fling.
            5 -> checkLoadMore(recyclerView)
            7 -> {
                // Only rightward horizontal movement can trigger; leftward or purely vertical
                // scrolls do nothing.
                if (dx > 0) {
                    // Scroll vers la droite
                    val holder = target as GlobalSearchSectionViewHolder
                    val section = holder.section
                    // The holder's section flags are checked first, and the activity's per-key
                    // SectionState is checked again below; both must say not loading and more
                    // available.
                    if (section != null && !section.loading && section.hasMore) {
                        val itemCount = holder.adapter.items.size
                        if (itemCount > 0) {
                            val lastVisible = holder.layoutManager.findLastVisibleItemPosition()
                            // Near-end test, for example with 40 items a last visible position of
                            // 35 or more triggers (35 >= 35) but 34 does not.
                            if (lastVisible >= itemCount - 5) {
                                val historyManager = holder.parent.historyManager
                                val key = section.key
                                val activity = historyManager.delegate as GlobalSearchActivity
                                if (activity.actorMode && activity.isCurrentSearch(activity.currentSearchId)) {
                                    val state = activity.sectionStates[key] as SectionState?
                                    if (state != null && !state.loading && state.hasMore) {
                                        val query = activity.currentQuery
                                        // Trimming with it <= ' ' also strips control characters,
                                        // so a query of only whitespace stops here.
                                        if (query != null && query.trim { it <= ' ' }.isNotEmpty()) {
                                            val userId = SessionManager.getInstance(activity).currentUserId()
                                            val playlistIds = activity.selectedPlaylistIds()
                                            // A user id of -1 or an empty playlist selection stops
                                            // the load before any state changes.
                                            if (userId != -1L && playlistIds.isNotEmpty()) {
                                                // Generation, search id and offset are read now, on
                                                // the UI thread, and handed to the task that runs on
                                                // the executor.
                                                val generation = activity.searchGeneration.get()
                                                val searchId = activity.currentSearchId
                                                val offset = state.offset
                                                val trimmedQuery = query.trim { it <= ' ' }
                                                // The task receives its own ArrayList rather than
                                                // the list the activity returned.
                                                val playlistCopy = ArrayList(playlistIds)
                                                // Marking the state loading before submitting makes
                                                // later scroll callbacks fail the !state.loading
                                                // check, so the same section is not queued twice.
                                                state.loading = true
                                                activity.actorsAdapter?.showSectionLoading(key)
                                                activity.updateLoadingState()
                                                activity.executor.execute(
                                                    SectionLoadTask(
                                                        activity, generation, searchId, userId,
                                                        playlistCopy, trimmedQuery, key, offset, 1
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            8 -> {
                val fragment = target as ProgramGuideFragment
                // Only horizontal grid movement is mirrored onto the rows; vertical scrolling
                // skips all of this.
                if (dx != 0) {
                    fragment.timelineRow()?.getCurrentScrollOffset()
                    ProgramGuideFragment.onProgramGridScrolled(fragment)
                    val gridView = fragment.programRowsContainer()
                    if (gridView != null) {
                        try {
                            // Each visible child's inner R.id.row list is scrolled by the same dx
                            // so rows stay aligned with the grid.
                            for (i in 0 until gridView.childCount) {
                                val child = gridView.getChildAt(i)
                                if (child != null) {
                                    val row = child.findViewById<RecyclerView>(R.id.row)
                                    if (row != null && row.adapter != null && row.layoutManager != null) {
                                        val firstVisible = (row.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                                        val adapterCount = row.adapter?.itemCount ?: 0
                                        // Rows with no visible item or an empty adapter are left
                                        // alone.
                                        if (firstVisible != RecyclerView.NO_POSITION && adapterCount > 0) {
                                            row.scrollBy(dx, 0)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {}
                    }
                }
            }
            10 -> (target as PreloadScrollListener).onScrolled(recyclerView, dx, dy)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (type) {
            3 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val activity = target as ActorDetailsActivity
                    activity.onListScrollIdle()
                }
            }
            5 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore(recyclerView)
                }
            }
            // Every state change cancels any pending visible-load runnable, and only reaching IDLE
            // outside actor mode posts a new one 300 ms later. For example, DRAGGING then SETTLING
            // then IDLE leaves one load, run only if no further change comes within 300 ms.
            6 -> {
                val activity = target as GlobalSearchActivity
                val runnable = activity.pendingVisibleLoad
                val handler = activity.uiHandler
                if (runnable != null) {
                    handler.removeCallbacks(runnable)
                    activity.pendingVisibleLoad = null
                }
                if (!activity.actorMode && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("GlobalSearchActivity", "Scroll arrêté (IDLE), planification du chargement des films visibles.")
                    val newRunnable = DelayedAction(this, 5)
                    // Stored so the next state change can find and cancel it.
                    activity.pendingVisibleLoad = newRunnable
                    handler.postDelayed(newRunnable, 300L)
                }
            }
            9 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val gridView = target as ProgramGuideGridView
                    gridView.onScrollIdle()
                }
            }
        }
    }

    /**
     * Works only with a GridLayoutManager; any other layout manager returns at once.
     */
    fun checkLoadMore(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val itemCount = layoutManager.itemCount
        val activity = target as FilmsActivity
        // Pages only for movies, when idle and not searching, within 12 of the end; for example
        // with 60 items a last visible position of 48 triggers.
        if (activity.isMovies && !activity.isLoading && !activity.isSearching && itemCount != 0 && lastVisible >= itemCount - 12) {
            activity.loadNextPage()
        }
    }

    companion object {
        /** Items ahead of the visible ones whose images Glide loads in advance. */
        const val MAX_PRELOAD = 10
    }
}
