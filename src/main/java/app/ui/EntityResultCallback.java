/*
 * Serves as the callback of a favourite lookup. accept receives the item's current state and
 * queues one task on the FavoritesManager's executor. That task reads the active user and
 * playlist, then writes or deletes the matching favourite row. It updates the manager's in-memory
 * state and finally posts the toast back to the activity's UI thread. The entity and kind fixed in
 * the constructor must agree, since the task casts entity according to kind.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.function.Consumer;

import app.auth.SessionManager;

/**
 * Gets whether a long-pressed film (kind 1) or series (kind 0) is a favourite, then flips it: the
 * favourite row is added or removed, the favourites state is published and a toast names the item.
 */
public final class EntityResultCallback implements Consumer<Boolean> {
    public final Activity activity;
    public final FavoritesManager manager;
    public final Object entity;
    public final int kind;

    public EntityResultCallback(Activity activity, FavoritesManager manager, Object entity, int kind) {
        this.activity = activity;
        this.manager = manager;
        this.entity = entity;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean isFavorite) {
        // A null state counts as not favourite, so null or false adds and only true removes.
        final boolean add = isFavorite == null || !isFavorite;
        // Everything below runs on the executor, off the caller's thread, so accept returns before
        // any row changes.
        manager.executor.execute(() -> {
            SessionManager session = SessionManager.getInstance(activity);
            long userId = session.getActiveUserId();
            long playlistId = session.getActivePlaylistId();
            AppDatabase database = AppDatabase.getInstance(activity);
            String title;
            // Any kind other than 1 takes the series branch and casts entity to SerieEntity.
            switch (kind) {
                case 1: {
                    FilmEntity film = (FilmEntity) entity;
                    if (add) {
                        database.getMovieFavoriteDao().insertFavorite(new MovieFavoriteEntity(userId, playlistId, film.id));
                    } else {
                        // The delete takes id, playlist and user, the reverse of the order the
                        // entity constructor takes.
                        database.getMovieFavoriteDao().deleteFavorite(film.id, playlistId, userId);
                    }
                    manager.setMovieFavorite(playlistId, film.id, userId, add);
                    title = film.name != null ? film.name : film.title;
                    break;
                }
                default: {
                    SerieEntity serie = (SerieEntity) entity;
                    if (add) {
                        database.getSerieFavoriteDao().insertFavorite(new SerieFavoriteEntity(userId, playlistId, serie.id));
                    } else {
                        database.getSerieFavoriteDao().deleteFavorite(serie.id, playlistId, userId);
                    }
                    manager.setSeriesFavorite(playlistId, serie.id, userId, add);
                    title = serie.title != null ? serie.title : serie.nom;
                    break;
                }
            }
            final String message = activity.getString(add ? R.string.item_added_to_favorites : R.string.item_removed_from_favorites, title);
            // The toast is posted because it is shown from the UI thread, not from the executor.
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        });
    }
}
