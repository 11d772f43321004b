package app.history;

import android.view.View;

/**
 * Click on a watch history row (kind 2): the item goes to the history's item listener.
 */
public final class CheckRunnable implements View.OnClickListener {
    public final FilmHistoryAdapter adapter;
    public final Object item;
    public final int kind;

    public CheckRunnable(FilmHistoryAdapter adapter, Object item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onHistoryItemClick(item);
        }
    }
}
