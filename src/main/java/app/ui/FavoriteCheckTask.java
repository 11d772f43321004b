/*
 * Checks on the calling thread whether a content item is a favorite. Mode 0 asks the movie
 * favorites DAO, and any other mode asks the series favorites DAO. The answer is wrapped with the
 * caller's callback in a BooleanResultTask, which carries the same 0 or 1, and is passed to
 * FavoritesManager.postResult. The database is opened from the owner's context, so that context
 * must be set before run is called.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;

import java.util.function.Consumer;

public final class FavoriteCheckTask implements Runnable {

    public final FavoritesManager owner;
    public final long contentId;
    public final long playlistId;
    public final int streamType;

    public final Consumer callback;

    public final int mode;

    /**
     * Takes the owner, content id, playlist id, stream type, callback and mode, in that order.
     */
    public FavoriteCheckTask(FavoritesManager arg1, long arg2, long arg3, 
                             int arg4, Consumer arg6, int mode) {
        this.mode = mode;
        this.owner = arg1;
        this.contentId = arg2;
        this.playlistId = arg3;
        this.streamType = arg4;
        this.callback = arg6;
    }

    @Override
    public final void run() {
        boolean isFavorite;
        Consumer consumer0;
        switch (mode) {
            case 0:
                MovieFavoriteDao movieDao = AppDatabase.getInstance(this.owner.context).getMovieFavoriteDao();
                // The DAO takes its arguments as stream type, content id, playlist id, which is
                // not the order the constructor takes them in.
                isFavorite = movieDao.isFavorite(this.streamType, this.contentId, this.playlistId);
                consumer0 = this.callback;
                FavoritesManager.postResult(new BooleanResultTask(consumer0, isFavorite, 0));
                return;
            default:
                SerieFavoriteDao serieDao = AppDatabase.getInstance(this.owner.context).getSerieFavoriteDao();
                isFavorite = serieDao.isFavorite(this.streamType, this.contentId, this.playlistId);
                consumer0 = this.callback;
                FavoritesManager.postResult(new BooleanResultTask(consumer0, isFavorite, 1));
                return;
        }
    }
}
