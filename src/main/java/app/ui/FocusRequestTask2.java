/*
 * Drives a RecyclerView toward its first item, chosen by the mode given at construction. Depending
 * on the mode, it scrolls to the top, requests focus on the first view, or does both, with
 * differing fallbacks when that view is missing. The cases reach the first item through three
 * different lookups: adapter position 0 via findViewHolderForAdapterPosition, layout position 0
 * via the layout manager's findViewByPosition, and child index 0 via getChildAt. Modes 13, 16 and
 * 18 fall back to scrolling to the top when the first item is not laid out, and mode 13 also
 * schedules a second focus attempt.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;

import app.customgroup.FocusFirstItemRunnable;

/** Scroll and focus helpers for a RecyclerView, selected by mode. */
public final class FocusRequestTask2 implements Runnable {
    /**
     * Selects the branch in run; values above 19 behave like 19.
     */
    public final int mode;
    /**
     * The single list every mode acts on; it must be non-null, as no branch checks it.
     */
    public final RecyclerView view;

    public FocusRequestTask2(RecyclerView recyclerView, int mode) {
        this.mode = mode;
        this.view = recyclerView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RecyclerView.LayoutManager layoutManager = this.view.getLayoutManager();
                // Managers that are not a LinearLayoutManager are left untouched, so for them
                // modes 0 to 2 do nothing. scrollToPositionWithOffset(0, 0) places item 0 flush
                // with the start edge, whereas scrollToPosition only makes it visible.
                LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                }
                break;
            case 1:
                RecyclerView.LayoutManager layoutManager2 = this.view.getLayoutManager();
                LinearLayoutManager linearLayoutManager2 = layoutManager2 instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager2 : null;
                if (linearLayoutManager2 != null) {
                    linearLayoutManager2.scrollToPositionWithOffset(0, 0);
                }
                break;
            case 2:
                RecyclerView.LayoutManager layoutManager3 = this.view.getLayoutManager();
                LinearLayoutManager linearLayoutManager3 = layoutManager3 instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager3 : null;
                if (linearLayoutManager3 != null) {
                    linearLayoutManager3.scrollToPositionWithOffset(0, 0);
                }
                break;
            case 3:
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                RecyclerView.ViewHolder holder = this.view.findViewHolderForAdapterPosition(0);
                View itemView;
                // If position 0 has no bound holder, no focus is requested at all.
                if (holder != null && (itemView = holder.itemView) != null) {
                    itemView.requestFocus();
                }
                break;
            case 4:
                this.view.requestFocus();
                break;
            case 5:
                // Child index 0 is the first view currently attached, which after scrolling is not
                // necessarily adapter position 0; the count check keeps requestFocus from being
                // called on null.
                if (this.view.getChildCount() > 0) {
                    this.view.getChildAt(0).requestFocus();
                }
                break;
            case 6:
                // Only asks for a new layout pass; it neither scrolls nor requests focus itself.
                this.view.requestLayout();
                break;
            case 7:
                int requestCode = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
                if (this.view.getChildCount() > 0) {
                    this.view.getChildAt(0).requestFocus();
                }
                break;
            case 8:
                // getChildAt returns null for an index with no child, so this null test does the
                // job of the count check in modes 5 and 7.
                View childAt = this.view.getChildAt(0);
                if (childAt != null) {
                    childAt.requestFocus();
                }
                break;
            case 9:
                int[] controlIds = com.albevo.wave_iptv.VideoPlayerActivity_TV.hiddenControlIds;
                // Modes 9 to 12 share this logic: with a layout manager, focus the view at layout
                // position 0 or else the list; without one, nothing happens.
                if (this.view.getLayoutManager() != null) {
                    View firstView = this.view.getLayoutManager().findViewByPosition(0);
                    if (firstView != null) {
                        firstView.requestFocus();
                    } else {
                        this.view.requestFocus();
                    }
                }
                break;
            case 10:
                int[] controlIds2 = com.albevo.wave_iptv.VideoPlayerActivity_TV.hiddenControlIds;
                if (this.view.getLayoutManager() != null) {
                    View firstView2 = this.view.getLayoutManager().findViewByPosition(0);
                    if (firstView2 != null) {
                        firstView2.requestFocus();
                    } else {
                        this.view.requestFocus();
                    }
                }
                break;
            case 11:
                int[] controlIds3 = com.albevo.wave_iptv.VideoPlayerActivity_TV.hiddenControlIds;
                if (this.view.getLayoutManager() != null) {
                    View firstView3 = this.view.getLayoutManager().findViewByPosition(0);
                    if (firstView3 != null) {
                        firstView3.requestFocus();
                    } else {
                        this.view.requestFocus();
                    }
                }
                break;
            case 12:
                int[] controlIds4 = com.albevo.wave_iptv.VideoPlayerActivity_TV.hiddenControlIds;
                if (this.view.getLayoutManager() != null) {
                    View firstView4 = this.view.getLayoutManager().findViewByPosition(0);
                    if (firstView4 != null) {
                        firstView4.requestFocus();
                    } else {
                        this.view.requestFocus();
                    }
                }
                break;
            case 13:
                RecyclerView.LayoutManager layoutManager4 = this.view.getLayoutManager();
                if (layoutManager4 != null) {
                    // findViewByPosition returns null when position 0 is scrolled off or not yet
                    // laid out, which is when this branch scrolls first.
                    View firstView5 = layoutManager4.findViewByPosition(0);
                    if (firstView5 != null) {
                        firstView5.requestFocus();
                    } else {
                        // Not laid out yet: scroll to the top, then retry the focus
                        this.view.scrollToPosition(0);
                        // Posting runs the retry on a later main-loop turn rather than in the same
                        // call, which gives the scroll's layout pass a chance to place position 0
                        // first; the follow-up receives the layout manager, not the list.
                        this.view.post(new FocusFirstItemRunnable(layoutManager4, 1));
                    }
                }
                break;
            case 14:
                // Modes 14 and 15 use the adapter position and fall back to focusing the list when
                // that holder is absent.
                RecyclerView.ViewHolder holder2 = this.view.findViewHolderForAdapterPosition(0);
                if (holder2 != null) {
                    holder2.itemView.requestFocus();
                } else {
                    this.view.requestFocus();
                }
                break;
            case 15:
                RecyclerView.ViewHolder holder3 = this.view.findViewHolderForAdapterPosition(0);
                if (holder3 != null) {
                    holder3.itemView.requestFocus();
                } else {
                    this.view.requestFocus();
                }
                break;
            case 16:
                // Any exception is swallowed; when the holder is missing, the list is scrolled to
                // the top but nothing is focused in this run.
                try {
                    RecyclerView.ViewHolder holder4 = this.view.findViewHolderForAdapterPosition(0);
                    if (holder4 != null) {
                        holder4.itemView.requestFocus();
                    } else {
                        this.view.scrollToPosition(0);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 17:
                RecyclerView.LayoutManager layoutManager5 = this.view.getLayoutManager();
                // Only a LinearLayoutManager is used; any other manager, or none, leaves focus
                // unchanged.
                if (layoutManager5 instanceof LinearLayoutManager) {
                    View firstView6 = ((LinearLayoutManager) layoutManager5).findViewByPosition(0);
                    if (firstView6 != null) {
                        firstView6.requestFocus();
                    }
                }
                break;
            case 18:
                try {
                    RecyclerView.ViewHolder holder5 = this.view.findViewHolderForAdapterPosition(0);
                    if (holder5 != null) {
                        holder5.itemView.requestFocus();
                    } else {
                        this.view.scrollToPosition(0);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 19:
                // Mode 19 and every unlisted mode pass the list to the same focusFirstOrScroll
                // helper.
                androidx.leanback.widget.k1_2.focusFirstOrScroll(this.view);
                break;
            default:
                androidx.leanback.widget.k1_2.focusFirstOrScroll(this.view);
                break;
        }
    }
}
