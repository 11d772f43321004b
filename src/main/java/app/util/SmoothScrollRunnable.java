package app.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after starting a smooth scroll (kind 0): once the target row is laid out it takes the
 * focus; until then the list keeps it.
 */
public final class SmoothScrollRunnable implements Runnable {
    public final LinearLayoutManager layoutManager;
    public final RecyclerView list;
    public final int position;
    public final int kind;

    public SmoothScrollRunnable(LinearLayoutManager layoutManager, RecyclerView list, int position, int kind) {
        this.layoutManager = layoutManager;
        this.list = list;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        View row = layoutManager.findViewByPosition(position);
        if (row != null) {
            row.requestFocus();
        } else if (!list.hasFocus()) {
            list.requestFocus();
        }
    }
}
