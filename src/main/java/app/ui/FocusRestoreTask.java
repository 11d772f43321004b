/*
 * Runnable posted to a ListHost's RecyclerView to act on a list position, with behaviour chosen by
 * kind. Kind 0 focuses the item after the given position, scrolling toward it and posting a kind-2
 * task when its view is not laid out yet. Kind 1 shows an error message and asks the host to retry
 * at the position. Any other kind simply focuses the view at the position if one exists.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class FocusRestoreTask implements Runnable {
    public final int kind;
    public final ListHost host;
    /**
     * For kind 0 this is the previously focused position, with -1 meaning none; for other kinds it
     * is the exact target.
     */
    public final int position;

    public FocusRestoreTask(ListHost listHost, int position, int kind) {
        this.kind = kind;
        this.host = listHost;
        this.position = position;
    }

    public final void run() {
        int kind = this.kind;
        int position = this.position;
        ListHost listHost = this.host;
        switch (kind) {
            case 0:
                Activity activity = listHost.activity;
                // The task may run after the screen has closed, so a finishing or destroyed
                // activity, or a list without a layout manager, makes it do nothing.
                if (!activity.isFinishing() && !activity.isDestroyed() && listHost.recyclerView.getLayoutManager() != null) {
                    int itemCount = listHost.adapter.getItemCount();
                    int targetPosition = -1;
                    // An empty adapter leaves targetPosition at -1, so nothing is focused or
                    // scrolled.
                    if (itemCount != 0) {
                        if (position != -1) {
                            position++;
                            // The next position is clamped to the last item: with 5 items,
                            // position 4 becomes 5 and then 4; position -1 targets item 0.
                            if (position >= itemCount) {
                                position = itemCount - 1;
                            }
                            targetPosition = Math.max(0, position);
                        } else {
                            targetPosition = 0;
                        }
                    }
                    if (targetPosition != -1) {
                        // When the target view is already laid out it is focused directly and no
                        // scroll happens.
                        View child = listHost.recyclerView.getLayoutManager().findViewByPosition(targetPosition);
                        if (child != null) {
                            child.requestFocus();
                            return;
                        }
                        RecyclerView recyclerView = listHost.recyclerView;
                        if (recyclerView != null) {
                            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // The scroll strategy follows the layout manager type; offset 0 puts
                            // the target at the list's start edge.
                            if (layoutManager instanceof StickyLinearLayoutManager) {
                                ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(listHost.recyclerView, targetPosition);
                            } else if (layoutManager instanceof LinearLayoutManager) {
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetPosition, 0);
                            } else if (layoutManager != null) {
                                layoutManager.scrollToPosition(targetPosition);
                            } else {
                                listHost.recyclerView.scrollToPosition(targetPosition);
                            }
                        }
                        // The view is not laid out yet; retry focusing after the scroll.
                        listHost.recyclerView.post(new FocusRestoreTask(listHost, targetPosition, 2));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                VideoPlayerActivity_TV videoPlayerActivity = listHost.activity;
                // Skipped once the activity is finishing or destroyed; otherwise the error string
                // is shown before retryAt is called with the position.
                if (!videoPlayerActivity.isFinishing() && !videoPlayerActivity.isDestroyed()) {
                    androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity, R.string.toast_erreur_lors_de_la, videoPlayerActivity, 0);
                    listHost.retryAt(position);
                    return;
                }
                return;
            default:
                // No scroll or further retry happens here; if the view is still not laid out,
                // focus stays where it is.
                View focusView = listHost.recyclerView.getLayoutManager().findViewByPosition(position);
                if (focusView != null) {
                    focusView.requestFocus();
                }
                return;
        }
    }
}
