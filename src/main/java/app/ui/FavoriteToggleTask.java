/*
 * Toggles a favourite, with four modes picked by the variant field. Mode 0 takes a film or series
 * item from the films screen and checks that the database is usable. It then runs a mode 1 or 2
 * copy of itself through FilmsActivity.runWithDbRetry to write the row, updates the
 * FavoritesManager cache, requests a general sync push and posts the result to the UI thread.
 * Modes 1 and 2 only write or delete the movie or series favourite row, and mode 3 flips a guide
 * channel through toggleChannel. The target and extra fields hold different types per mode, so
 * each branch casts them back to what its constructor stored.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Parcelable;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import app.sync.GroupDaoImpl;

public final class FavoriteToggleTask implements Runnable {

    /**
     * Selects the branch of run(): 0 for the films-screen entry point, 1 for the movie row, 3 for
     * a guide channel, and any other value for the series row.
     */
    public final int variant;

    /**
     * New favourite state wanted by modes 0 to 2; mode 3 ignores it and reads the current state
     * from the database instead.
     */
    public final boolean favorite;
    public final long playlistId;
    public final long profileId;
    /**
     * Untyped holders whose content depends on the constructor: activity and item for mode 0, film
     * or series entity and database for the row modes, guide fragment and channel for mode 3.
     */
    public final Object target;
    public final Object extra;

    /**
     * Mode 0 constructor. An item that is neither a FilmEntity nor a SerieEntity passes the
     * database checks in run() and then changes nothing.
     */
    public FavoriteToggleTask(FilmsActivity filmsActivity, Object item, boolean favorite, long playlistId, long profileId) {
        this.variant = 0;
        this.target = filmsActivity;
        this.extra = item;
        this.favorite = favorite;
        this.playlistId = playlistId;
        this.profileId = profileId;
    }

    /**
     * Row-writing constructor used by mode 0. The parcelable is the film or series entity, and the
     * variant is 1 for movies or 2 for series.
     */
    public FavoriteToggleTask(boolean favorite, long playlistId, long profileId, Parcelable parcelable, AppDatabase appDatabase, int variant) {
        this.variant = variant;
        this.favorite = favorite;
        this.playlistId = playlistId;
        this.profileId = profileId;
        this.target = parcelable;
        this.extra = appDatabase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean favorite = this.favorite;
        Object target = this.target;
        Object extra = this.extra;
        switch (this.variant) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity = (FilmsActivity) target;
                // A failed availability check and a null instance both post the same FilmsUiTask,
                // so the caller gets one failure path either way.
                if (!AppDatabase.checkDatabase(filmsActivity.getApplicationContext())) {
                    filmsActivity.runOnUiThread(new FilmsUiTask(filmsActivity, 22));
                    return;
                }
                AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                if (appDatabase == null) {
                    filmsActivity.runOnUiThread(new FilmsUiTask(filmsActivity, 22));
                    return;
                }
                try {
                    boolean isFilm = extra instanceof FilmEntity;
                    long profileId = this.profileId;
                    long playlistId = this.playlistId;
                    if (isFilm) {
                        FilmEntity filmEntity = (FilmEntity) extra;
                        // The row write runs first. If it throws, the cache update, sync push and
                        // result post are skipped and control falls to the catch blocks below.
                        FilmsActivity.runWithDbRetry(new FavoriteToggleTask(favorite, playlistId, profileId, filmEntity, appDatabase, 1));
                        FavoritesManager.getInstance().setMovieFavorite(playlistId, filmEntity.localId, profileId, favorite);
                        // The push is requested only after both the row and the in-memory cache
                        // carry the new state.
                        GroupDaoImpl.getInstance(filmsActivity.getApplicationContext()).requestGeneralPush();
                        filmsActivity.runOnUiThread(new FavoriteResultTask(filmsActivity, favorite, filmEntity, 5));
                    } else if (extra instanceof SerieEntity) {
                        SerieEntity serieEntity = (SerieEntity) extra;
                        FilmsActivity.runWithDbRetry(new FavoriteToggleTask(favorite, playlistId, profileId, serieEntity, appDatabase, 2));
                        FavoritesManager.getInstance().setSeriesFavorite(playlistId, serieEntity.seriesId, profileId, favorite);
                        GroupDaoImpl.getInstance(filmsActivity.getApplicationContext()).requestGeneralPush();
                        filmsActivity.runOnUiThread(new FavoriteResultTask(filmsActivity, favorite, serieEntity, 6));
                    }
                    return;
                } catch (SQLiteDatabaseLockedException e) {
                    Log.w("FilmsActivity", "Favorite toggle ignored - database locked", e);
                    filmsActivity.runOnUiThread(new FilmsUiTask(filmsActivity, 22));
                    return;
                } catch (Exception e) {
                    Log.e("FilmsActivity", "Favorite toggle failed", e);
                    filmsActivity.runOnUiThread(new FilmsUiTask(filmsActivity, 22));
                    return;
                }
            }
            case 1: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                AppDatabase appDatabase = (AppDatabase) extra;
                long playlistId = this.playlistId;
                long profileId = this.profileId;
                FilmEntity filmEntity = (FilmEntity) target;
                // Adding writes a fresh row stamped with the current time, with isDeleted false
                // and dirty true. Removing calls deleteFavorite with the same film id, playlist
                // and profile rather than writing a row with isDeleted set.
                if (favorite) {
                    MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity(playlistId, profileId, filmEntity.localId);
                    movieFavoriteEntity.updatedAt = System.currentTimeMillis();
                    movieFavoriteEntity.isDeleted = false;
                    movieFavoriteEntity.dirty = true;
                    appDatabase.movieFavoriteDao().insertFavorite(movieFavoriteEntity);
                    return;
                }
                appDatabase.movieFavoriteDao().deleteFavorite(filmEntity.localId, playlistId, profileId);
                return;
            }
            case 3: {
                toggleChannel();
                return;
            }
            // Series row branch, reached with variant 2 or any value other than 0, 1 and 3. It
            // follows the same add and remove rules as the movie branch, keyed by seriesId.
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                AppDatabase appDatabase = (AppDatabase) extra;
                long playlistId = this.playlistId;
                long profileId = this.profileId;
                SerieEntity serieEntity = (SerieEntity) target;
                if (favorite) {
                    SerieFavoriteEntity serieFavoriteEntity = new SerieFavoriteEntity(playlistId, profileId, serieEntity.seriesId);
                    serieFavoriteEntity.updatedAt = System.currentTimeMillis();
                    serieFavoriteEntity.isDeleted = false;
                    serieFavoriteEntity.dirty = true;
                    appDatabase.serieFavoriteDao().insertFavorite(serieFavoriteEntity);
                    return;
                }
                appDatabase.serieFavoriteDao().deleteFavorite(serieEntity.seriesId, playlistId, profileId);
                return;
            }
        }
    }

    // Variant 3: a live channel of the guide (FavoriteToggleAction), toggled through toggleChannel().
    public long groupId;
    public long channelId;
    public com.albevo.wave_iptv.EpgFragment epgFragment;
    public PlaybackTarget channelTarget;

    /**
     * Mode 3 constructor. The favourite flag and both ids are fixed at false and -1 because
     * toggleChannel reads the active profile and playlist from the session when it runs. The
     * fragment and channel are stored both in target/extra and in their own typed fields.
     */
    public FavoriteToggleTask(long groupId, long channelId, com.albevo.wave_iptv.EpgFragment fragment, PlaybackTarget channel) {
        this.variant = 3;
        this.favorite = false;
        this.playlistId = -1L;
        this.profileId = -1L;
        this.target = fragment;
        this.extra = channel;
        this.groupId = groupId;
        this.channelId = channelId;
        this.epgFragment = fragment;
        this.channelTarget = channel;
    }

    /**
     * Variant 3, on a background thread: the channel leaves the favourites of the
     * active profile and playlist when it is one of them, else joins them (FavoriteUpdateTask 3 /
     * 2, which also keep FavoritesManager's cache and state). Returns the new state, null when no
     * profile or playlist is active or the database fails.
     */
    public final Boolean toggleChannel() {
        // A fragment that is no longer attached has no context, so nothing is toggled and null is
        // returned.
        android.content.Context context = epgFragment.getContext();
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        try {
            app.auth.SessionManager session = app.auth.SessionManager.getInstance(context);
            long userId = session.getActiveUserId();
            long activePlaylistId = session.getActivePlaylistId();
            // The session's -1 for either id is treated as nothing active, which returns null
            // before any database access.
            if (userId == -1L || activePlaylistId == -1L) {
                return null;
            }
            // The channel favourite DAO and FavoriteUpdateTask take an int id, so the long
            // channelId is cast down here.
            int chaineId = (int) channelId;
            boolean wasFavorite = AppDatabase.getInstance(context).getChaineFavoriteDao()
                    .isFavorite(chaineId, userId, activePlaylistId);
            FavoritesManager manager = FavoritesManager.getInstance(context);
            // The update runs inline on the current thread rather than being posted. The returned
            // value is the negation of the state read just before, without a second read: a
            // channel found as favourite runs mode 3 and returns false.
            new FavoriteUpdateTask(manager, chaineId, wasFavorite ? 3 : 2).run();
            return !wasFavorite;
        } catch (Exception e) {
            Log.e("EpgFragment", "Favorite toggle failed for channel " + channelId, e);
            return null;
        }
    }
}
