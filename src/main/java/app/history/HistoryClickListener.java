package app.history;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Kind 1: the "Remove from history" option of a history card's menu. The menu closes and the films
 * screen takes the film or series out of the history (saveItemToHistory, as the grid's options do),
 * whose UI step then shows the History view without it.
 */
public final class HistoryClickListener implements View.OnClickListener {
    public final FilmHistoryAdapter adapter;
    public final Object item;
    public final int kind;

    public HistoryClickListener(FilmHistoryAdapter adapter, Object item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
            default: {
                adapter.dismissPopup();
                if (adapter.loadingListener instanceof FilmsActivity) {
                    ((FilmsActivity) adapter.loadingListener).saveItemToHistory(item);
                }
                break;
            }
        }
    }
}
