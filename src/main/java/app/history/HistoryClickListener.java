package app.history;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.auth.SessionManager;
import app.util.BackgroundExecutor;

/**
 * Kind 1: the "watched" option of a history card's menu. The menu closes and the film or series
 * loses its watch history entry for the active profile and playlist (it counts as unwatched).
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
                final String type;
                final String contentId;
                if (item instanceof FilmEntity) {
                    type = "MOVIE";
                    contentId = String.valueOf(((FilmEntity) item).localId);
                } else if (item instanceof SerieEntity) {
                    type = "SERIE";
                    contentId = String.valueOf(((SerieEntity) item).seriesId);
                } else {
                    return;
                }
                final Context context = adapter.context.getApplicationContext();
                BackgroundExecutor.EXECUTOR.execute(() -> {
                    SessionManager session = SessionManager.getInstance(context);
                    AppDatabase.getInstance(context).getWatchHistoryDao()
                            .deleteHistoryEntry(contentId, type, session.getActivePlaylistId(), session.getActiveUserId());
                });
                break;
            }
        }
    }
}
