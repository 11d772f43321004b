package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Brings a dialog's list back to its saved place once the dialog shows: savedPositions[0] is the
 * row, savedPositions[1] (when present) its offset from the top. Kind 0 is the phone player, which
 * only scrolls; any other kind (the TV player) also puts the focus on that row.
 */
public final class ScrollRestoreRunnable implements Runnable {
    public final int kind;
    public final RecyclerView recyclerView;
    public final int[] savedPositions;

    public ScrollRestoreRunnable(int kind, RecyclerView recyclerView, int[] savedPositions) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.savedPositions = savedPositions;
    }

    @Override
    public void run() {
        if (savedPositions == null || savedPositions.length == 0 || savedPositions[0] < 0) {
            return;
        }
        int position = savedPositions[0];
        int offset = savedPositions.length > 1 ? savedPositions[1] : 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (kind != 0) {
            recyclerView.post(new RecyclerScrollTask(recyclerView, position, 3));
        }
    }
}
