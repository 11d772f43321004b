/*
 * Moves focus to an item of the activity's group list in two posted passes. The first pass scrolls
 * the layout manager to the item and then posts the second pass, which runs after the scroll has
 * had a chance to lay out the item's view. Both passes check animationsEnabled and compare the
 * lastClickTime captured as sessionId, so a newer click, or disabled animations, turns any pending
 * pass into a no-op.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

/**
 * Two-step deferred focus.
 *
 *  Kind 0: after scrollToPosition, post kind 1.
 *  Kind 1: try {@code findViewHolderForAdapterPosition(position).requestFocus()};
 *          fall back to {@code layoutManager.findViewByPosition(position).requestFocus()}.
 *
 * Superseded if {@code lastClickTime} has advanced.
 */
public final class FilmsFocusRunnable implements Runnable {
    /** 0 = initial post, 1 = second-pass post */
    public final int kind;
    /** outer FilmsActivity */
    public final FilmsActivity activity;
    /** the session id this task was bound to — superseded if not current */
    public final long sessionId;
    /** kind 0: the item to scroll to */
    public final int position;
    /** kind 1: the layout manager to resolve the view on */
    public final RecyclerView.LayoutManager layoutManager;

    /**
     * The two constructors differ only in argument order: (position, layoutManager) builds kind 1
     * and (layoutManager, position) builds kind 0, so swapping the arguments changes which pass
     * runs.
     */
    public FilmsFocusRunnable(FilmsActivity activity, long sessionId, int position, RecyclerView.LayoutManager layoutManager) {
        this.kind = 1;
        this.activity = activity;
        this.sessionId = sessionId;
        this.position = position;
        this.layoutManager = layoutManager;
    }

    public FilmsFocusRunnable(FilmsActivity activity, long sessionId, RecyclerView.LayoutManager layoutManager, int position) {
        this.kind = 0;
        this.activity = activity;
        this.sessionId = sessionId;
        this.layoutManager = layoutManager;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FilmsActivity activity = this.activity;
                // If a later click has changed lastClickTime since this task was created, the
                // scroll is dropped.
                if (!activity.animationsEnabled || activity.lastClickTime != this.sessionId) return;
                int pos = this.position;
                RecyclerView.LayoutManager lm = this.layoutManager;

                // The sticky manager is tested first so that its own scroll method is used. A
                // plain LinearLayoutManager puts the item at offset 0 from the top, and any other
                // manager falls back to the recycler's scrollToPosition.
                if (lm instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) lm).scrollToPositionSticky(activity.groupRecycler, pos);
                } else if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(pos, 0);
                } else {
                    activity.groupRecycler.scrollToPosition(pos);
                }

                // Focus is attempted on a later loop turn because the scrolled-to view may not
                // exist until layout runs; the same sessionId carries over to that pass.
                activity.groupRecycler.post(new FilmsFocusRunnable(activity, this.sessionId, pos, lm));
                return;
            }
            case 1: {
                FilmsActivity activity = this.activity;

                if (!activity.animationsEnabled) {
                    return;
                }

                // This is checked again because a new click can arrive between the two posts.
                if (activity.lastClickTime != this.sessionId) {
                    return;
                }
                int pos = this.position;
                RecyclerView.LayoutManager lm = this.layoutManager;
                // The holder lookup by adapter position is tried first, then the layout manager's
                // view at that position; if both are missing, focus stays where it is.
                RecyclerView.ViewHolder vh = activity.groupRecycler.findViewHolderForAdapterPosition(pos);
                if (vh != null) {
                    View vhView = vh.itemView;

                    if (vhView != null) {
                        vhView.requestFocus();
                        return;
                    }
                }
                View lmView = lm.findViewByPosition(pos);

                if (lmView != null) {
                    lmView.requestFocus();
                }
                return;
            }
        }
    }
}
