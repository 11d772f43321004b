package androidx.fragment.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.UiTask;

/**
 * Focus attempt of PreferencesFragment.focusRecyclerPosition: focuses the target row when it is
 * laid out, else scrolls to it and tries again on the next frames (at most 10 tries); the list is
 * revealed when focus lands or the tries run out.
 */
public final class RowFocusAttempt implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    public final RecyclerView.OnChildAttachStateChangeListener[] attachListener;
    public final UiTask revealTask;
    public final int[] attempts;

    public RowFocusAttempt(RecyclerView recyclerView, int position, RecyclerView.OnChildAttachStateChangeListener[] attachListener, UiTask revealTask, int[] attempts) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.attachListener = attachListener;
        this.revealTask = revealTask;
        this.attempts = attempts;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        View row = holder != null ? holder.itemView : null;
        if (row != null && row.requestFocus()) {
            finish();
            return;
        }
        attempts[0]++;
        if (attempts[0] >= 10) {
            finish();
            return;
        }
        recyclerView.scrollToPosition(position);
        recyclerView.postOnAnimation(this);
    }

    private void finish() {
        if (attachListener[0] != null) {
            recyclerView.removeOnChildAttachStateChangeListener(attachListener[0]);
        }
        revealTask.run();
    }
}
