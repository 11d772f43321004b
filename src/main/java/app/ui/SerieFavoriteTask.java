/*
 * Writes one series favorite: kind 0 deletes it and any other kind upserts it, for the given
 * playlist and source. After the database step, the manager's in-memory id set is updated when it
 * belongs to the same playlist and user. Listeners are then notified, and a push is requested for
 * the playlist.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import app.sync.GroupDaoImpl;

public final class SerieFavoriteTask implements Runnable {

    public final int kind;
    public final FavoritesManager manager;
    public final long playlistId;
    public final long sourceId;
    public final int serieId;

    public SerieFavoriteTask(FavoritesManager manager, long playlistId, long sourceId, int serieId, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.playlistId = playlistId;
        this.sourceId = sourceId;
        this.serieId = serieId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                int seriesId = this.serieId;
                FavoritesManager favoritesManager = this.manager;
                Context dbContext = favoritesManager.context;
                long pid = this.playlistId;
                // -1 marks a missing playlist or source; either one ends the task before the
                // database is touched.
                if (pid == -1L) {
                    break;
                }
                long sid = this.sourceId;
                if (sid == -1L) {
                    break;
                }
                try {
                    AppDatabase.getInstance(dbContext).getSerieFavoriteDao().deleteFavorite(seriesId, pid, sid);
                    // The cache is changed only when it was loaded for this same pid and its
                    // cachedUserId equals sid.
                    if (favoritesManager.cachedPlaylistId == pid && favoritesManager.cachedUserId == sid) {
                        favoritesManager.cachedSerieIds.remove(seriesId);
                        Log.d("FavoritesManager", "Série " + seriesId + " supprimée du cache pour playlist active " + sid);
                    }
                    // Notification and the push request follow the database call. An exception
                    // from any step ends the task in the empty catch, so the later steps do not
                    // run.
                    favoritesManager.notifySerieFavoriteChanged(pid, seriesId, sid, false);
                    GroupDaoImpl.getInstance(dbContext).requestPushForPlaylist(pid, sid, false);
                } catch (Exception ignored) {
                }
            }
            break;
            default: {
                int seriesId = this.serieId;
                FavoritesManager favoritesManager = this.manager;
                Context dbContext = favoritesManager.context;
                long pid = this.playlistId;
                if (pid == -1L) {
                    break;
                }
                long sid = this.sourceId;
                if (sid == -1L) {
                    break;
                }
                try {
                    AppDatabase db = AppDatabase.getInstance(dbContext);
                    var favorite = new SerieFavoriteEntity(pid, sid, seriesId);
                    // Upserted rows are stamped with the current time, marked as not deleted and
                    // flagged dirty, so the one call covers both a first insert and a re-add.
                    favorite.updatedAt = System.currentTimeMillis();
                    favorite.isDeleted = false;
                    favorite.dirty = true;
                    db.getSerieFavoriteDao().upsert(favorite);
                    if (favoritesManager.cachedPlaylistId == pid && favoritesManager.cachedUserId == sid) {
                        favoritesManager.cachedSerieIds.add(seriesId);
                        Log.d("FavoritesManager", "Série " + seriesId + " ajoutée au cache pour playlist active " + sid);
                    }
                    // Listeners receive true here and false in the delete branch.
                    favoritesManager.notifySerieFavoriteChanged(pid, seriesId, sid, true);
                    GroupDaoImpl.getInstance(dbContext).requestPushForPlaylist(pid, sid, false);
                } catch (Exception ignored) {
                }
            }
            break;
        }
    }
}
