package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.auth.SessionManager;

/**
 * Background clear of the films screen, limited to the type the list is filtered on ("all",
 * "films" or "series"). Kind 1 removes the favourites, kind 2 the watch history. The list is then
 * reloaded on the main thread and the task's executor shut down.
 */
public final class FilmsClearTask implements Runnable {
    public final FilmsActivity activity;
    public final ExecutorService executor;
    public final int kind;

    public FilmsClearTask(FilmsActivity activity, ExecutorService executor, int kind) {
        this.activity = activity;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        SessionManager session = SessionManager.getInstance(activity);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        try {
            if (userId == -1L || playlistId == -1L) return;
            AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
            if (kind == 1) {
                String type = activity.favoriteType != null ? activity.favoriteType : "all";
                if (!"series".equals(type)) db.movieFavoriteDao().deleteByPlaylist(playlistId, userId);
                if (!"films".equals(type)) db.serieFavoriteDao().deleteByPlaylist(playlistId, userId);
                FavoritesManager.getInstance(activity).invalidateCache();
                activity.runOnUiThread(activity::showFavorites);
            } else {
                String type = activity.activeFilter != null ? activity.activeFilter : "all";
                ArrayList<WatchHistoryEntity> history = db.watchHistoryDao().getRecent(5000, userId, playlistId);
                for (WatchHistoryEntity entry : history) {
                    boolean isMovie = "MOVIE".equalsIgnoreCase(entry.contentType);
                    if ("films".equals(type) && !isMovie) continue;
                    if ("series".equals(type) && isMovie) continue;
                    // The entry is marked deleted (and dirty, for the cloud sync), as the history screen's remove does.
                    db.watchHistoryDao().updateHistory(entry.contentType, entry.contentId, userId, playlistId);
                }
                CacheConfig.clearHistoryCache();
                activity.runOnUiThread(activity::switchToHistory);
            }
        } catch (Exception e) {
            Log.e("FilmsActivity", "Erreur lors de l'effacement (type " + kind + ")", e);
        } finally {
            executor.shutdown();
        }
    }
}
