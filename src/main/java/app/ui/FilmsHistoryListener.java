package app.ui;

import app.history.ClearHistoryListener;
import app.history.HistoryItemClickListener;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * History list callbacks of the films screen: kind 6 opens the clicked item's details, kind 7
 * asks before clearing the history.
 */
public final class FilmsHistoryListener implements HistoryItemClickListener, ClearHistoryListener {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsHistoryListener(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onHistoryItemClick(Object item) {
        if (item != null) activity.openItemDetails(item);
    }

    @Override
    public void onClearHistory() {
        activity.showClearHistoryDialog();
    }
}
