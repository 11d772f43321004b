/*
 * Adds or removes one movie, series or channel favorite for the active user and playlist, with
 * kind choosing which. run() reads both active ids from SessionManager, writes to the matching
 * favorite DAO of AppDatabase, and updates the FavoritesManager id set only when the manager's
 * cached user and playlist match. It then sets the manager's per-item favorite state and asks
 * GroupDaoImpl for a general push. The database write comes first, so when it throws, the catch
 * logs the error and no cache, state or push change follows. Each instance performs one operation
 * on the fields given to its constructor.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import app.sync.GroupDaoImpl;
import app.auth.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

/**
 * Captures the manager, item id and operation code at construction so run() needs no arguments.
 */
public final class FavoriteUpdateTask implements Runnable {

    // Selects the favorite operation performed by run().
    public final int kind;

    /**
     * Supplies the Context plus the cached user, playlist and id sets and the favorite-state
     * setters that run() updates.
     */
    public final FavoritesManager manager;
    /**
     * Stream id of the movie, series or channel; it is the DAO key and also the value added to or
     * removed from the cache sets.
     */
    public final int itemId;

    public FavoriteUpdateTask(FavoritesManager manager, int itemId, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        // Example: kind 4, itemId 42, session user 7 and playlist 3 inserts a series row (7, 3,
        // 42). If the manager caches user 7 and playlist 3, 42 joins cachedSerieIds; otherwise
        // only the database changes. In both cases setSerieFavoriteState(42, true) and a push
        // follow.
        switch (this.kind) {
            case 0: {
                final int streamId = this.itemId;
                final FavoritesManager manager = this.manager;
                Context appContext = manager.context;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager session = SessionManager.getInstance(appContext);
                    // Both ids are read when the task runs, not when it is built, so the operation
                    // targets whichever session is active at execution time.
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    // When either id is -1 the branch writes nothing, touches no cache or state,
                    // requests no push and logs nothing.
                    if (userId != -1 && playlistId != -1) {
                        db.getMovieFavoriteDao().removeFavorite(streamId, userId, playlistId);
                        // The in-memory cache only mirrors the active user and playlist.
                        if (manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                            manager.cachedMovieIds.remove(streamId);
                            Log.d("FavoritesManager", "Film " + streamId + " supprimé du cache pour playlist active " + playlistId);
                        } else {
                            Log.d("FavoritesManager", "Film " + streamId + " supprimé des favoris mais pas du cache (playlist différente)");
                        }
                        // setMovieFavoriteState runs whether or not the cache set matched, and
                        // only after the removal call returned.
                        manager.setMovieFavoriteState(streamId, false);
                        // The push is requested only after the DAO call and the manager updates
                        // finished without throwing.
                        GroupDaoImpl.getInstance(appContext).requestGeneralPush();
                    }
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait du film favori", e);
                }
            }
            // This branch leaves the switch with break while the others return; both end run().
            break;
            case 1: {
                final int streamId = this.itemId;
                final FavoritesManager manager = this.manager;
                Context appContext = manager.context;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager session = SessionManager.getInstance(appContext);
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    if (userId != -1 && playlistId != -1) {
                        db.getSerieFavoriteDao().removeFavorite(streamId, userId, playlistId);
                        if (manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                            manager.cachedSerieIds.remove(streamId);
                            Log.d("FavoritesManager", "Série " + streamId + " supprimée du cache pour playlist active " + playlistId);
                        } else {
                            Log.d("FavoritesManager", "Série " + streamId + " supprimée des favoris mais pas du cache (playlist différente)");
                        }
                        manager.setSerieFavoriteState(streamId, false);
                        GroupDaoImpl.getInstance(appContext).requestGeneralPush();
                    }
                    // Failures in this branch are logged and then return.
                    return;
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait de la série favorite", e);
                    return;
                }
            }
            case 2: {
                final int streamId = this.itemId;
                final FavoritesManager manager = this.manager;
                Context appContext = manager.context;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager session = SessionManager.getInstance(appContext);
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    if (userId != -1 && playlistId != -1) {
                        // Adds build a full entity rather than passing bare ids. The row is
                        // constructed from user, playlist and stream id, gets updatedAt from the
                        // wall clock in milliseconds, has isDeleted cleared and dirty set, and is
                        // then inserted.
                        ChaineFavoriteEntity favorite = new ChaineFavoriteEntity(userId, playlistId, streamId);
                        favorite.updatedAt = System.currentTimeMillis();
                        favorite.isDeleted = false;
                        favorite.dirty = true;
                        db.getChaineFavoriteDao().insertFavorite(favorite);
                        if (manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                            // If the manager caches another pair, e.g. playlist 5 while the
                            // session has 3, the id is stored in the database but not added to the
                            // cache set.
                            manager.cachedChannelIds.add(streamId);
                            Log.d("FavoritesManager", "Chaîne " + streamId + " ajoutée au cache pour playlist active " + playlistId);
                        } else {
                            Log.d("FavoritesManager", "Chaîne " + streamId + " ajoutée aux favoris mais pas au cache (playlist différente)");
                        }
                        manager.setChannelFavoriteState(streamId, true);
                        GroupDaoImpl.getInstance(appContext).requestGeneralPush();
                    }
                    return;
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout de la chaîne favorite", e);
                    return;
                }
            }
            case 3: {
                final int streamId = this.itemId;
                final FavoritesManager manager = this.manager;
                Context appContext = manager.context;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager session = SessionManager.getInstance(appContext);
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    if (userId != -1 && playlistId != -1) {
                        // Channel removal follows the movie removal steps with the channel DAO,
                        // cachedChannelIds and setChannelFavoriteState(streamId, false).
                        db.getChaineFavoriteDao().removeFavorite(streamId, userId, playlistId);
                        if (manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                            manager.cachedChannelIds.remove(streamId);
                            Log.d("FavoritesManager", "Chaîne " + streamId + " supprimée du cache pour playlist active " + playlistId);
                        } else {
                            Log.d("FavoritesManager", "Chaîne " + streamId + " supprimée des favoris mais pas du cache (playlist différente)");
                        }
                        manager.setChannelFavoriteState(streamId, false);
                        GroupDaoImpl.getInstance(appContext).requestGeneralPush();
                    }
                    return;
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait de la chaîne favorite", e);
                    return;
                }
            }
            case 4: {
                final int streamId = this.itemId;
                final FavoritesManager manager = this.manager;
                Context appContext = manager.context;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager session = SessionManager.getInstance(appContext);
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    if (userId != -1 && playlistId != -1) {
                        // Same steps as the channel add, using the series entity and DAO,
                        // cachedSerieIds and setSerieFavoriteState.
                        SerieFavoriteEntity favorite = new SerieFavoriteEntity(userId, playlistId, streamId);
                        favorite.updatedAt = System.currentTimeMillis();
                        favorite.isDeleted = false;
                        favorite.dirty = true;
                        db.getSerieFavoriteDao().insertFavorite(favorite);
                        if (manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                            manager.cachedSerieIds.add(streamId);
                            Log.d("FavoritesManager", "Série " + streamId + " ajoutée au cache pour playlist active " + playlistId);
                        } else {
                            Log.d("FavoritesManager", "Série " + streamId + " ajoutée aux favoris mais pas au cache (playlist différente)");
                        }
                        manager.setSerieFavoriteState(streamId, true);
                        GroupDaoImpl.getInstance(appContext).requestGeneralPush();
                    }
                    return;
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout de la série favorite", e);
                    return;
                }
            }
            // Every kind outside 0 to 4, e.g. 5 or -1, lands here and adds a movie favorite.
            default: {
                final int streamId = this.itemId;
                final FavoritesManager manager = this.manager;
                Context appContext = manager.context;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager session = SessionManager.getInstance(appContext);
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    if (userId != -1 && playlistId != -1) {
                        MovieFavoriteEntity favorite = new MovieFavoriteEntity(userId, playlistId, streamId);
                        favorite.updatedAt = System.currentTimeMillis();
                        favorite.isDeleted = false;
                        favorite.dirty = true;
                        db.getMovieFavoriteDao().insertFavorite(favorite);
                        if (manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                            manager.cachedMovieIds.add(streamId);
                            Log.d("FavoritesManager", "Film " + streamId + " ajouté au cache pour playlist active " + playlistId);
                        } else {
                            Log.d("FavoritesManager", "Film " + streamId + " ajouté aux favoris mais pas au cache (playlist différente)");
                        }
                        manager.setMovieFavoriteState(streamId, true);
                        GroupDaoImpl.getInstance(appContext).requestGeneralPush();
                    }
                    return;
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout du film favori", e);
                    return;
                }
            }
        }
    }
}
