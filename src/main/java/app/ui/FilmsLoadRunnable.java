package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.ExecutorService;

import app.auth.SessionManager;

/**
 * Background load of the favourites list (kind 0, showFavorites): a new request is started and
 * FavoritesLoader reads the favourites of the chosen type for it, on the executor it shuts down
 * when done. Its mode 1 hands them to FilmsLoadTask2's favourites and history branch, which shows
 * them as History shows its list: the side menu and the groups panel stay as they are.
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
                activity.currentGroupId, requestId, activity.currentGroupId, activity.cacheKey, 1).run();
        executor.shutdown();
    }
}
