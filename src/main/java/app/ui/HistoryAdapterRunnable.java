package app.ui;

import app.history.FilmHistoryAdapter;

/**
 * Group change on the films screen, history list: kind 0 empties it, kind 1 redraws it.
 */
public final class HistoryAdapterRunnable implements Runnable {
    public final FilmHistoryAdapter adapter;
    public final int kind;

    public HistoryAdapterRunnable(FilmHistoryAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            adapter.setItems(new java.util.ArrayList());
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
