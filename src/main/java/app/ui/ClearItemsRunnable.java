/*
 * Replaces the history adapter's contents with a new empty list when run. All three branches (mode
 * 0, mode 1 and default) make the identical setItems call, so the mode value does not change the
 * outcome.
 */
package app.ui;

import app.history.FilmHistoryAdapter;

import java.util.ArrayList;

/**
 * Vide la liste de l'adaptateur d'historique
 */
public final class ClearItemsRunnable implements Runnable {
    public final int mode;
    public final FilmHistoryAdapter adapter;

    public ClearItemsRunnable(FilmHistoryAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
    adapter.setItems(new ArrayList<>());
                break;
            case 1:
                adapter.setItems(new ArrayList<>());
                break;
            default:
                adapter.setItems(new ArrayList<>());
                break;
        }
    }
}
