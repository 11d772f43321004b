package app.history;

import androidx.lifecycle.Observer;

/**
 * Follows the favourites store for the watch history list: kind 0 (history changed) redraws the
 * whole list, kind 1 (favourites changed) redraws the rows so their favourite icons are checked
 * again.
 */
public final class ItemObserver implements Observer<Object> {
    public final FilmHistoryAdapter adapter;
    public final int kind;

    public ItemObserver(FilmHistoryAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (kind == 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }
}
