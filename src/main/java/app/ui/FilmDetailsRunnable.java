/*
 * Carries out film-detail database work for one film and hands the outcome back to the UI through
 * runOnUiThread or the activity's handler. Each run reads database, playlistId, userId and
 * isFavorite from the activity at that moment. Progress loads pass the fetched entity to a
 * FilmProgressRunnable, whose mode tells a first load from a reload. A favourite toggle writes the
 * DB, then the in-memory flag, the FavoritesManager and a sync request, in that order.
 */
package app.ui;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import app.sync.GroupDaoImpl;

/**
 * Background tasks for FilmDetailsActivity.
 *
 * Mode 0: loadFilmProgress   — loads progress from DB + updates UI, reports errors
 * Mode 1: toggleFavorite     — toggles favorite in DB and requests a sync
 * Other:  reloadFilmProgress — loads progress from DB + updates UI, ignores errors
 */
public final class FilmDetailsRunnable implements Runnable {

    public final int mode;
    public final FilmDetailsActivity activity;
    /**
     * Id of the film whose progress is read or whose favourite state is toggled.
     */
    public final int filmId;

    public FilmDetailsRunnable(FilmDetailsActivity activity, int filmId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.filmId = filmId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: loadFilmProgress(); break;
            case 1: toggleFavorite(); break;
            default: reloadFilmProgress(); break;
        }
    }

    // ==================== MODE 0: loadFilmProgress ====================

    private void loadFilmProgress() {
        FilmDetailsActivity ctx = activity;
        try {
            // getProgress takes its arguments as film id, playlist id, user id. The entity is
            // handed on as returned, including when it is null.
            FilmProgressEntity progress = ctx.database.filmProgressDao()
                    .getProgress(filmId, ctx.playlistId, ctx.userId);
            ctx.runOnUiThread(new FilmProgressRunnable(ctx, progress, 0));
        } catch (Exception e) {
            // Any exception from the DAO leads to DetailsViewTask mode 0 on the UI thread, with
            // the exception itself dropped.
            ctx.runOnUiThread(new DetailsViewTask(ctx, 0));
        }
    }

    // ==================== MODE 1: toggleFavorite ====================

    private void toggleFavorite() {
        FilmDetailsActivity ctx = activity;
        try {
            // The new state is the inverse of the activity's in-memory isFavorite, not a value
            // re-read from the database.
            final boolean newState = !ctx.isFavorite;
            final int filmIdToUpdate = filmId;
            if (newState) {
                MovieFavoriteEntity f = new MovieFavoriteEntity(ctx.userId, ctx.playlistId, filmIdToUpdate);
                // The entity is stamped with the wall-clock time and flagged dirty and not
                // deleted, which marks it for the next sync push.
                f.updatedAt = System.currentTimeMillis();
                f.isDeleted = false;
                f.dirty = true;
                ctx.database.movieFavoriteDao().insertFavorite(f);
            } else {
                // Removing marks the favourite deleted (and dirty), so sync pushes the removal.
                ctx.database.movieFavoriteDao().removeFavorite(filmIdToUpdate, ctx.userId, ctx.playlistId);
            }
            // isFavorite changes only after the DB write returns. If insert or remove throws, the
            // flag stays as it was and UiTaskRunnable mode 26 receives the exception.
            ctx.isFavorite = newState;
            FavoritesManager.getInstance(ctx).setFavorite(ctx.userId, filmIdToUpdate, ctx.playlistId, ctx.isFavorite);
            // A push is requested for the whole playlist, not for this single film.
            GroupDaoImpl.getInstance(ctx).requestPushForPlaylist(ctx.userId, ctx.playlistId, false);
            // A successful toggle posts DetailsViewTask mode 10 through the activity handler, not
            // through runOnUiThread.
            ctx.handler.post(new DetailsViewTask(ctx, 10));
        } catch (Exception e) {
            ctx.handler.post(new UiTaskRunnable(ctx, e, 26));
        }
    }

    // ==================== OTHER MODES: reloadFilmProgress ====================

    private void reloadFilmProgress() {
        FilmDetailsActivity ctx = activity;
        try {
            FilmProgressEntity progress = ctx.database.filmProgressDao()
                    .getProgress(filmId, ctx.playlistId, ctx.userId);
            // The only difference from the first load is FilmProgressRunnable mode 1 and the
            // absence of any error UI.
            ctx.runOnUiThread(new FilmProgressRunnable(ctx, progress, 1));
        } catch (Exception e) {
            // Silently fail
        }
    }
}
