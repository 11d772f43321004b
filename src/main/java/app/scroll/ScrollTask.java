package app.scroll;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after scrolling a My Wave section to the top (kind 0): the section row, once laid out,
 * is kept at the top edge of the list (below its padding).
 */
public final class ScrollTask implements Runnable {
    public final LinearLayoutManager layoutManager;
    public final RecyclerView list;
    public final int position;
    public final int kind;

    public ScrollTask(LinearLayoutManager layoutManager, RecyclerView list, int position, int kind) {
        this.layoutManager = layoutManager;
        this.list = list;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        View row = layoutManager.findViewByPosition(position);
        if (row == null) return;
        int offset = row.getTop() - list.getPaddingTop();
        if (offset != 0) list.scrollBy(0, offset);
    }
}
