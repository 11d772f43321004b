/*
 * Moves focus to the item at an adapter position in a RecyclerView, reposting itself until the
 * view holder exists. A shared one-element counter limits the retries.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.support2.ViewHolderItem;

public final class FocusRetryTask implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    /**
     * An array so the count carries over each repost of this same task.
     */
    public final int[] attempts;
    public final int mode; // 0: focus item view, other: ViewHolderItem

    public FocusRetryTask(RecyclerView recyclerView, int position, int[] attempts, int mode) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.attempts = attempts;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                RecyclerView.ViewHolder h = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (h != null && h.itemView != null && h.itemView.isFocusable()) {
                    h.itemView.requestFocus();
                } else if (this.attempts[0]++ < 60) {
                    this.recyclerView.postDelayed(this, 25L);
                } else if (this.recyclerView.getChildCount() > 0) {
                    View v = this.recyclerView.getChildAt(0);
                    if (v != null && v.isFocusable()) {
                        v.requestFocus();
                    }
                }
                break;
            default:
                RecyclerView.ViewHolder rawHolder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (rawHolder instanceof ViewHolderItem) {
                    ((ViewHolderItem) rawHolder).focusItem();
                } else if (this.attempts[0]++ < 20) {
                    this.recyclerView.postDelayed(this, 40L);
                }
                break;
        }
    }
}
