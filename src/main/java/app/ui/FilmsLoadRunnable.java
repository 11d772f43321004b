package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.ExecutorService;

import app.auth.SessionManager;

/**
 * Background load of the favourites list (kind 0, showFavorites): a new request is started and
 * FavoritesLoader reads the favourites of the chosen type for it, on the executor it shuts down
 * when done.
 */
public final class FilmsLoadRunnable implements Runnable {
    public final FilmsActivity activity;
    public final ExecutorService executor;
    public final int kind;

    public FilmsLoadRunnable(FilmsActivity activity, ExecutorService executor, int kind) {
        this.activity = activity;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        long playlistId = SessionManager.getInstance(activity).getActivePlaylistId();
        long requestId = activity.requestCounter.incrementAndGet();
        new FavoritesLoader(activity, playlistId, executor, "Favoris", activity.favoriteType,
                activity.currentGroupId, requestId, activity.currentGroupId, activity.cacheKey, 0).run();
        executor.shutdown();
    }
}
