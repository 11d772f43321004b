package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted scroll-and-focus step on a list, chosen by kind: 1 and 5 scroll to the position first and
 * then focus its row (on the next frame when the row is not laid out yet); 3 and 4 run after the
 * caller's own scroll and focus the row, or the list itself when the row is still missing.
 */
public final class RecyclerScrollTask implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    public final int kind;

    public RecyclerScrollTask(RecyclerView recyclerView, int position, int kind) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView list = recyclerView;
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (layoutManager == null || position < 0) {
            return;
        }
        switch (kind) {
            case 1:
            case 5: {
                list.scrollToPosition(position);
                View row = layoutManager.findViewByPosition(position);
                if (row != null) {
                    row.requestFocus();
                } else {
                    list.post(new RecyclerScrollTask(list, position, 3));
                }
                return;
            }
            default: {
                View row = layoutManager.findViewByPosition(position);
                if (row != null) {
                    row.requestFocus();
                } else {
                    list.requestFocus();
                }
            }
        }
    }
}
