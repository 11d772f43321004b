/*
 * Binds one section row of the global search screen: a title and an inner list of results that
 * shares its view pool and display flags with the parent GlobalSearchAdapter. bind swaps or
 * extends the inner adapter's items, hides the row when there are no results and tries to put
 * focus back on the item that had it. selectItem and focusItemAt move focus to a result, retrying
 * through DelayedFocusRunnable posted 35 ms later until the item's view takes focus or the
 * attempts run out. alignToParentTop scrolls the outer list so the row does not sit above its top
 * padding. pendingPosition and smoothFocus hold the target of an unfinished focus move.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.MultiTypeScrollListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

public final class GlobalSearchSectionViewHolder extends RecyclerView.ViewHolder {

    public final GlobalSearchAdapter parentAdapter;
    public final TextView titleView;
    public final RecyclerView itemsView;
    public final StickyLinearLayoutManager layoutManager;
    public final SearchResultsAdapter itemsAdapter;
    public final ScrollRunnable restoreRunnable;
    public MultiTypeScrollListener scrollListener;
    public SearchEntry entry;
    /**
     * Adapter position that a focus move is still trying to reach, or -1 when no move is in
     * progress.
     */
    public int pendingPosition = -1;
    /**
     * Whether the latest focus move is smooth; focusItemAt turns sticky anchoring off for smooth
     * moves and on for the others.
     */
    public boolean smoothFocus = true;

    public GlobalSearchSectionViewHolder(GlobalSearchAdapter globalSearchAdapter, View view) {
        super(view);
        this.parentAdapter = globalSearchAdapter;
        this.titleView = (TextView) view.findViewById(R.id.tvGlobalSearchAllSectionTitle);
        this.itemsView = (RecyclerView) view.findViewById(R.id.rvGlobalSearchAllItems);
        view.getContext();
        // The sticky manager gets an anchor fraction of 0.35 and an offset of 0, and focusItemAt
        // later flips stickyEnabled for each move.
        StickyLinearLayoutManager stickyLinearLayoutManager = new StickyLinearLayoutManager(0);
        this.layoutManager = stickyLinearLayoutManager;
        stickyLinearLayoutManager.stickyEnabled = true;
        stickyLinearLayoutManager.setAnchorFraction(0.35f);
        stickyLinearLayoutManager.setAnchorOffset(0);
        this.itemsView.setLayoutManager(stickyLinearLayoutManager);
        // Every section row uses the parent adapter's view pool, so result views can be reused
        // across sections.
        this.itemsView.setRecycledViewPool(globalSearchAdapter.viewPool);
        this.itemsView.setHasFixedSize(true);
        this.itemsView.setItemAnimator(null);
        this.itemsView.setPreserveFocusAfterLayout(true);
        // Descendants get focus before the list itself, and the list stays focusable so it can
        // take focus while no child view exists yet.
        this.itemsView.setItemViewCacheSize(12);
        this.itemsView.setDescendantFocusability(262144);
        this.itemsView.setFocusable(true);
        this.itemsView.setFocusableInTouchMode(false);
        this.restoreRunnable = new ScrollRunnable(this, 1);
        Object payload = SearchResultsAdapter.PAYLOAD;
        ComponentAdapter componentAdapter = new ComponentAdapter(this, 18);
        GlobalSearchActivity activity = globalSearchAdapter.activity;
        SearchResultsAdapter searchResultsAdapter = new SearchResultsAdapter(activity, componentAdapter);
        this.itemsAdapter = searchResultsAdapter;
        // The inner adapter copies the parent's favourites and subtitle flags, with a full change
        // notification only when a flag differs. bind repeats these steps so a recycled row picks
        // up flags changed since it was created.
        boolean loading = globalSearchAdapter.favoritesEnabled;
        if (searchResultsAdapter.showFavorites != loading) {
            searchResultsAdapter.showFavorites = loading;
            searchResultsAdapter.notifyDataSetChanged();
        }
        boolean compact = globalSearchAdapter.compact;
        if (searchResultsAdapter.showSubtitles != compact) {
            searchResultsAdapter.showSubtitles = compact;
            searchResultsAdapter.notifyDataSetChanged();
        }
        searchResultsAdapter.setLabels(globalSearchAdapter.seriesCounts);
        searchResultsAdapter.setTitles(globalSearchAdapter.filmCounts);
        this.itemsView.setAdapter(searchResultsAdapter);
        this.itemsView.addOnChildAttachStateChangeListener(new ChildAttachListener(this, 1));
        this.itemsView.setOnKeyListener(new KeyEventHandler(this, 10));
    }

    /**
     * Scrolls the outer list by the distance this row sits above its top padding plus the
     * adapter's topOffset: padding 20, offset 10 and top 5 give scrollBy(0, -25). During a layout
     * pass it posts ScrollRunnable mode 0 instead of scrolling.
     */
    public final void alignToParentTop() {
        RecyclerView parentRecyclerView = findParentRecyclerView();
        if (parentRecyclerView == null) {
            return;
        }
        if (parentRecyclerView.isComputingLayout()) {
            parentRecyclerView.post(new ScrollRunnable(this, 0));
            return;
        }
        int paddingTop = parentRecyclerView.getPaddingTop() + this.parentAdapter.topOffset;
        int top = this.itemView.getTop();
        if (top < paddingTop) {
            parentRecyclerView.scrollBy(0, top - paddingTop);
        }
    }

    /**
     * When the same entry object comes back, the inner list is kept where possible. It is cleared
     * if the results emptied, replaced if it was empty or shrank, extended with only the new tail
     * if it grew, and left alone at equal size. A different entry always replaces the items.
     */
    public final void bind(SearchEntry searchEntry) {
        SearchEntry previousEntry = this.entry;
        this.entry = searchEntry;
        this.titleView.setText(searchEntry.type.titleRes);
        GlobalSearchAdapter globalSearchAdapter = this.parentAdapter;
        boolean loading = globalSearchAdapter.favoritesEnabled;
        SearchResultsAdapter searchResultsAdapter = this.itemsAdapter;
        if (searchResultsAdapter.showFavorites != loading) {
            searchResultsAdapter.showFavorites = loading;
            searchResultsAdapter.notifyDataSetChanged();
        }
        boolean compact = globalSearchAdapter.compact;
        if (searchResultsAdapter.showSubtitles != compact) {
            searchResultsAdapter.showSubtitles = compact;
            searchResultsAdapter.notifyDataSetChanged();
        }
        searchResultsAdapter.setLabels(globalSearchAdapter.seriesCounts);
        searchResultsAdapter.setTitles(globalSearchAdapter.filmCounts);
        // Focus is captured before the items change. The row counts as focused if the position
        // lookup, hasFocus or findFocus finds it, and only then is a position restored.
        int focusedPosition = getFocusedPosition();
        RecyclerView recyclerView = this.itemsView;
        boolean hadFocus = !(focusedPosition == -1 && !recyclerView.hasFocus() && recyclerView.findFocus() == null);
        ArrayList currentItems = searchResultsAdapter.items;
        int oldSize = currentItems.size();
        ArrayList results = searchEntry.results;
        int newSize = results.size();
        boolean changed;
        if (previousEntry == searchEntry) {
            if (newSize <= 0) {
                if (oldSize > 0) {
                    searchResultsAdapter.setItems(Collections.emptyList());
                    changed = true;
                } else {
                    changed = false;
                }
            } else if (oldSize == 0 || newSize < oldSize) {
                searchResultsAdapter.setItems(Collections.unmodifiableList(results));
                changed = true;
            } else if (newSize > oldSize) {
                // Same entry grew: append only the new tail
                List added = Collections.unmodifiableList(results).subList(oldSize, newSize);
                if (added != null && !added.isEmpty()) {
                    int insertStart = currentItems.size();
                    currentItems.addAll(added);
                    searchResultsAdapter.notifyItemRangeInserted(insertStart, added.size());
                }
                changed = true;
            } else {
                changed = false;
            }
        } else {
            searchResultsAdapter.setItems(Collections.unmodifiableList(results));
            changed = true;
        }
        boolean visible = results.size() > 0;
        recyclerView.setVisibility(visible ? 0 : 8);
        // A hidden row gets full width and a height of 0 so it takes no space in the outer list; a
        // visible row wraps its content.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = -1;
            layoutParams.height = visible ? -2 : 0;
            this.itemView.setLayoutParams(layoutParams);
        }
        this.itemView.setVisibility(visible ? 0 : 8);
        // Focus is restored only if the items changed, the row is visible and an item had focus.
        // The position is clamped with Math.min to the last index of currentItems, and the move is
        // posted as a FocusRetryTask with a fresh attempt counter.
        if (changed && visible && hadFocus && focusedPosition >= 0) {
            int restorePosition = Math.min(focusedPosition, currentItems.size() - 1);
            if (restorePosition >= 0 && restorePosition >= 0 && restorePosition < currentItems.size()) {
                int[] attempts = {0};
                recyclerView.post(new FocusRetryTask(recyclerView, restorePosition, attempts, 0));
            }
        }
        // The previous scroll listener is removed before a new one is added, so a rebound row does
        // not stack listeners.
        MultiTypeScrollListener previousListener = this.scrollListener;
        if (previousListener != null) {
            recyclerView.removeOnScrollListener(previousListener);
        }
        MultiTypeScrollListener listener = new MultiTypeScrollListener(this, 7);
        this.scrollListener = listener;
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Walks up from this row's view to the first RecyclerView ancestor other than the row's own
     * inner list. It returns null when the chain reaches a parent that is not a View.
     */
    public final RecyclerView findParentRecyclerView() {
        for (View view = this.itemView; view != null; view = (View) view.getParent()) {
            if ((view instanceof RecyclerView) && view != this.itemsView) {
                return (RecyclerView) view;
            }
            if (!(view.getParent() instanceof View)) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the binding adapter position of the result holding focus inside the inner list. It
     * returns -1 when nothing there is focused or the focused view has no holder.
     */
    public final int getFocusedPosition() {
        View focusedView = this.itemsView.findFocus();
        if (focusedView == null) {
            return -1;
        }
        RecyclerView.ViewHolder holder = this.itemsView.findContainingViewHolder(focusedView);
        if (holder != null) {
            return holder.getBindingAdapterPosition();
        }
        return -1;
    }

    /**
     * Clamps the position to the results. A target outside the visible range falls back to the
     * first visible item, and to item 0 when nothing is laid out: position 9 with items 2 to 6
     * visible focuses item 2. Scrolling is stopped and the row aligned before the smooth focus
     * call.
     */
    public final void selectItem(int position) {
        SearchEntry searchEntry = this.entry;
        if (searchEntry == null || searchEntry.results.size() <= 0) {
            return;
        }
        int target = Math.min(Math.max(0, position), this.entry.results.size() - 1);
        LinearLayoutManager manager = this.layoutManager;
        int firstVisible = manager.findFirstVisibleItemPosition();
        int lastVisible = manager.findLastVisibleItemPosition();
        if (firstVisible != -1 && lastVisible != -1) {
            if (target < firstVisible || target > lastVisible) {
                target = firstVisible;
            }
        } else {
            target = 0;
        }
        SearchEntry currentEntry = this.entry;
        if (currentEntry == null || target < 0 || target >= currentEntry.results.size()) {
            target = 0;
        }
        this.pendingPosition = target;
        this.smoothFocus = true;
        this.itemsView.stopScroll();
        alignToParentTop();
        focusItemAt(target, 0, true);
    }

    /**
     * Tries to focus the result at the clamped position. If its view is bound and focusable, focus
     * is requested, and a smooth move also schedules restoreRunnable after 350 ms. Otherwise the
     * first attempt either asks the list for focus (smooth) or scrolls to the item and posts a
     * FocusRetryTask. Attempts below 48 then repost through DelayedFocusRunnable.
     */
    public final void focusItemAt(int position, int attempt, boolean smooth) {
        SearchEntry searchEntry = this.entry;
        if (searchEntry == null || searchEntry.results.size() <= 0) {
            this.pendingPosition = -1;
            return;
        }
        int target = Math.max(0, Math.min(position, this.entry.results.size() - 1));
        this.pendingPosition = target;
        this.smoothFocus = smooth;
        RecyclerView recyclerView = this.itemsView;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(target);
        if (holder != null) {
            View view = holder.itemView;
            if (view != null && view.isFocusable()) {
                // A delayed restore queued by an earlier move is cancelled, so only the latest
                // move's restore runs.
                recyclerView.removeCallbacks(this.restoreRunnable);
                this.layoutManager.stickyEnabled = !smooth;
                boolean requestFocus = holder.itemView.requestFocus();
                if (smooth) {
                    recyclerView.postDelayed(this.restoreRunnable, 350L);
                }
                // Success clears pendingPosition and posts ScrollRunnable mode 0. A view that did
                // not take focus falls through to the retry path below.
                if (requestFocus || holder.itemView.hasFocus()) {
                    this.pendingPosition = -1;
                    recyclerView.post(new ScrollRunnable(this, 0));
                    return;
                }
            }
        }
        if (attempt == 0) {
            if (smooth) {
                recyclerView.requestFocus();
            } else {
                SearchResultsAdapter searchResultsAdapter = this.itemsAdapter;
                if (target >= 0) {
                    if (target < searchResultsAdapter.items.size()) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager instanceof StickyLinearLayoutManager) {
                            ((StickyLinearLayoutManager) manager).scrollToAnchored(recyclerView, target);
                        } else {
                            recyclerView.scrollToPosition(target);
                        }
                        int[] attempts = {0};
                        recyclerView.post(new FocusRetryTask(recyclerView, target, attempts, 0));
                    }
                } else {
                    searchResultsAdapter.getClass();
                }
            }
        }
        // The position of the child that took focus is recorded in the parent's scrollPositions
        // under this section's type. If no child accepts focus, the list itself is asked and
        // nothing is recorded.
        if (attempt >= 48) {
            // Out of retries: focus the first child that accepts it
            this.pendingPosition = -1;
            int index = 0;
            while (true) {
                if (index >= recyclerView.getChildCount()) {
                    recyclerView.requestFocus();
                    break;
                }
                View child = recyclerView.getChildAt(index);
                if (child == null || !child.isFocusable() || !child.requestFocus()) {
                    index++;
                    continue;
                }
                int childPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition();
                if (childPosition != -1) {
                    SearchEntry focusedEntry = this.entry;
                    if (focusedEntry != null) {
                        EnumMap positions = this.parentAdapter.scrollPositions;
                        positions.put(focusedEntry.type, Integer.valueOf(childPosition));
                    }
                }
                break;
            }
            alignToParentTop();
            return;
        }
        recyclerView.postDelayed(new DelayedFocusRunnable(this, target, smooth, attempt), 35L);
    }

    /** The section shown by this row. */
    public SearchEntry getSection() {
        return entry;
    }

    /** Adapter of the row's results. */
    public SearchResultsAdapter getAdapter() {
        return itemsAdapter;
    }

    /** The sections adapter this row belongs to. */
    public GlobalSearchAdapter getParent() {
        return parentAdapter;
    }
}
