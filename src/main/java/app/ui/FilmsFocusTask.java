/*
 * Moves focus, and in some modes the scroll position, among the three RecyclerViews of a
 * FilmsActivity: the main grid, the content list and the group list. Scrolling modes do not focus
 * directly. Instead they post a new FilmsFocusTask with a focus-only mode after a short delay, so
 * the target item has time to be laid out. The chains are 6 then 7, 8 then 0, 10 then 4, and any
 * unlisted mode then 1. Modes 2 and 9 hand the whole job to scrollAndFocusItem.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class FilmsFocusTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    /**
     * Adapter position of the target item, passed unchanged to any follow-up task.
     */
    public final int position;

    public FilmsFocusTask(FilmsActivity filmsActivity, int position, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        int pos = this.position;
        FilmsActivity filmsActivity = this.activity;
        switch (this.mode) {
            case 0:
                // findViewHolderForAdapterPosition returns null while the item is not laid out, so
                // focus falls back to the grid itself rather than being lost.
                RecyclerView.ViewHolder holder = filmsActivity.recyclerView.findViewHolderForAdapterPosition(pos);
                View itemView;
                if (holder != null && (itemView = holder.itemView) != null) {
                    itemView.requestFocus();
                    break;
                } else {
                    filmsActivity.recyclerView.requestFocus();
                    break;
                }
            case 1:
                // Without a layout manager this mode does nothing at all, not even the fallback
                // focus.
                if (filmsActivity.contentRecycler.getLayoutManager() != null) {
                    RecyclerView.ViewHolder holder2 = filmsActivity.contentRecycler.findViewHolderForAdapterPosition(pos);
                    View itemView2;
                    if (holder2 != null && (itemView2 = holder2.itemView) != null) {
                        itemView2.requestFocus();
                    } else {
                        filmsActivity.contentRecycler.requestFocus();
                    }
                }
                break;
            case 2:
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.scrollAndFocusItem(pos, 0);
                break;
            case 3:
                // Unlike modes 0 and 4, a missing view here means no focus request is made.
                View groupView = filmsActivity.groupRecycler.getLayoutManager().findViewByPosition(pos);
                if (groupView != null) {
                    groupView.requestFocus();
                    break;
                }
                break;
            case 4:
                RecyclerView.ViewHolder holder3 = filmsActivity.recyclerView.findViewHolderForAdapterPosition(pos);
                View itemView3;
                if (holder3 != null && (itemView3 = holder3.itemView) != null) {
                    itemView3.requestFocus();
                    break;
                } else {
                    filmsActivity.recyclerView.requestFocus();
                    break;
                }
            case 5:
                View itemViewAt = filmsActivity.recyclerView.getLayoutManager().findViewByPosition(pos);
                if (itemViewAt != null) {
                    itemViewAt.requestFocus();
                    break;
                }
                break;
            case 6:
                RecyclerView.LayoutManager layoutManager = filmsActivity.contentRecycler.getLayoutManager();
                // The sticky manager is tested first, so when it matches, its focus-keeping scroll
                // runs and the LinearLayoutManager branch is skipped;
                // scrollToPositionWithOffset(pos, 0) aligns the item to the list's start edge.
                if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionKeepingFocus(filmsActivity.contentRecycler, pos);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(pos, 0);
                } else {
                    filmsActivity.contentRecycler.scrollToPosition(pos);
                }
                // The 150 ms delay gives the scroll a chance to lay out the item before mode 7
                // looks up its holder.
                filmsActivity.contentRecycler.postDelayed(new FilmsFocusTask(filmsActivity, pos, 7), 150L);
                break;
            case 7:
                if (filmsActivity.contentRecycler.getLayoutManager() != null) {
                    RecyclerView.ViewHolder holder4 = filmsActivity.contentRecycler.findViewHolderForAdapterPosition(pos);
                    View itemView4;
                    if (holder4 != null && (itemView4 = holder4.itemView) != null) {
                        itemView4.requestFocus();
                    } else {
                        filmsActivity.contentRecycler.requestFocus();
                    }
                }
                break;
            case 8:
                filmsActivity.recyclerView.scrollToPosition(pos);
                // Example: position 12 scrolls the grid, and 120 ms later mode 0 focuses the
                // holder at 12, or the grid itself if that row is still unbound.
                filmsActivity.recyclerView.postDelayed(new FilmsFocusTask(filmsActivity, pos, 0), 120L);
                break;
            case 9:
                DecelerateInterpolator interpolator2 = FilmsActivity.decelerateInterpolator;
                filmsActivity.scrollAndFocusItem(pos, 0);
                break;
            case 10:
                RecyclerView.LayoutManager layoutManager2 = filmsActivity.recyclerView.getLayoutManager();
                if (layoutManager2 != null) {
                    layoutManager2.scrollToPosition(pos);
                }
                filmsActivity.recyclerView.postDelayed(new FilmsFocusTask(filmsActivity, pos, 4), 120L);
                break;
            default:
                // This mode animates the scroll only for a LinearLayoutManager; other managers
                // jump straight to the position. With no manager it neither scrolls nor schedules
                // focus.
                RecyclerView.LayoutManager layoutManager3 = filmsActivity.contentRecycler.getLayoutManager();
                if (layoutManager3 != null) {
                    if (layoutManager3 instanceof LinearLayoutManager) {
                        layoutManager3.smoothScrollToPosition(filmsActivity.contentRecycler, null, pos);
                    } else {
                        layoutManager3.scrollToPosition(pos);
                    }
                    // A new main-looper Handler is used here instead of the view's own post queue;
                    // the delayed task still runs on the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new FilmsFocusTask(filmsActivity, pos, 1), 100L);
                    break;
                }
                break;
        }
    }
}
