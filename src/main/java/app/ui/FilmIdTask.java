package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/**
 * Kind 1: the favourite button was pressed; the film is added to or removed from the favourites
 * of the screen's user and playlist, then the button and the caller's result follow.
 */
public final class FilmIdTask implements Runnable {

    public final FilmDetailsActivity activity;
    public final int filmId;
    public final int kind;

    public FilmIdTask(FilmDetailsActivity activity, int filmId, int kind) {
        this.activity = activity;
        this.filmId = filmId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmDetailsActivity a = this.activity;
        try {
            MovieFavoriteDao dao = a.database.getMovieFavoriteDao();
            boolean favorite = dao.isFavorite(filmId, a.playlistId, a.userId);
            if (favorite) {
                dao.removeFavorite(filmId, a.userId, a.playlistId);
            } else {
                dao.insertFavorite(new MovieFavoriteEntity(a.userId, a.playlistId, filmId));
            }
            a.isFavorite = !favorite;
            // As FilmDetailsRunnable's toggle does: the films grid follows FavoritesManager's film updates.
            FavoritesManager.getInstance(a).setFavorite(a.userId, filmId, a.playlistId, a.isFavorite);
            a.runOnUiThread(new DetailsViewTask(a, 10));
        } catch (Exception e) {
            Log.e("FilmDetailsActivity", "Erreur lors de la mise à jour des favoris", e);
            a.runOnUiThread(() -> AppUtils.makeToast(a, a.getString(R.string.toast_error_updating_favorites), Toast.LENGTH_SHORT).show());
        }
    }
}
