package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;

import app.auth.SessionManager;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Favourite films, series and channels of the active user and playlist. Database work runs on
 * one background executor; the ids of the active pair are cached in memory, and state changes are
 * published (debounced per item) through the update LiveData. One instance per process.
 */
public final class FavoritesManager {

    public static final String PREFS = "IPTVPrefs";
    public static final String KEY_MAX_COUNT = "favorites_max_count";
    public static final int DEFAULT_MAX_COUNT = 50;
    static final long DEBOUNCE_MS = 300L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile FavoritesManager instance;

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public volatile long cachedUserId = -1L;
    public volatile long cachedPlaylistId = -1L;
    public volatile boolean filmsLoaded;
    public volatile boolean seriesLoaded;
    public volatile boolean channelsLoaded;

    public final Set<Integer> cachedMovieIds = ConcurrentHashMap.newKeySet();
    public final Set<Integer> cachedSerieIds = ConcurrentHashMap.newKeySet();
    public final Set<Integer> cachedChannelIds = ConcurrentHashMap.newKeySet();
    /** The same sets under the names other callers use. */
    public final Set<Integer> filmIds = cachedMovieIds;
    public final Set<Integer> seriesIds = cachedSerieIds;
    public final Set<Integer> serieIds = cachedSerieIds;
    public final Set<Integer> channelIds = cachedChannelIds;
    public final Set<Integer> favoriteChannelIds = cachedChannelIds;
    public final Set<Integer> hiddenChannelIds = ConcurrentHashMap.newKeySet();
    public final Set<Integer> lockedChannelIds = ConcurrentHashMap.newKeySet();

    /** Debounced state updates waiting to be published, by "film_", "serie_" or "chaine_" + id. */
    public final HashMap<String, Runnable> pendingUpdates = new HashMap<>();
    public final MutableLiveData<IndexedFlag> filmUpdates = new MutableLiveData<>();
    public final MutableLiveData<IndexedFlag> serieUpdates = new MutableLiveData<>();
    public final MutableLiveData<IndexedFlag> channelUpdates = new MutableLiveData<>();
    public final MutableLiveData<IndexedFlag> filmsLiveData = filmUpdates;
    public final MutableLiveData<IndexedFlag> seriesLiveData = serieUpdates;
    public final MutableLiveData<IndexedFlag> channelsLiveData = channelUpdates;

    private FavoritesManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new user or playlist drops the cached ids.
        SessionManager session = SessionManager.getInstance(this.context);
        MAIN.post(() -> {
            session.userIdLiveData.observeForever(new FavoritesCacheObserver(this, 0));
            session.playlistIdLiveData.observeForever(new FavoritesCacheObserver(this, 1));
        });
    }

    public static FavoritesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FavoritesManager.class) {
                if (instance == null) {
                    instance = new FavoritesManager(context);
                }
            }
        }
        return instance;
    }

    /** The instance made by getInstance(Context); throws before that. */
    public static FavoritesManager getInstance() {
        FavoritesManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("FavoritesManager not initialised");
        }
        return manager;
    }

    public static FavoritesManager getExistingInstance() {
        return instance;
    }

    public static void postResult(Runnable task) {
        MAIN.post(task);
    }

    public static int getMaxCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_MAX_COUNT, DEFAULT_MAX_COUNT);
    }

    public void invalidateCache() {
        cachedMovieIds.clear();
        cachedSerieIds.clear();
        cachedChannelIds.clear();
        filmsLoaded = false;
        seriesLoaded = false;
        channelsLoaded = false;
        cachedUserId = -1L;
        cachedPlaylistId = -1L;
    }

    /** Loads the favourite channel ids of the active pair unless they are cached already. */
    private void loadChannelIds() {
        SessionManager session = SessionManager.getInstance(context);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (channelsLoaded && cachedUserId == userId && cachedPlaylistId == playlistId) {
            return;
        }
        cachedChannelIds.clear();
        if (cachedUserId != userId || cachedPlaylistId != playlistId) {
            // The film and series caches share these ids: they no longer match them.
            filmsLoaded = false;
            seriesLoaded = false;
        }
        try {
            if (userId != -1L && playlistId != -1L) {
                cachedChannelIds.addAll(AppDatabase.getInstance(context).getChaineFavoriteDao().getFavoriteIds(userId, playlistId));
            }
            channelsLoaded = true;
            cachedUserId = userId;
            cachedPlaylistId = playlistId;
        } catch (Exception e) {
            Log.e("FavoritesManager", "Erreur lors du chargement du cache chaînes favorites", e);
        }
    }

    /** Answers on the main thread whether the channel is a favourite. */
    public void checkChannelFavorite(int channelId, Consumer<Boolean> callback) {
        executor.execute(() -> {
            loadChannelIds();
            new ChannelMembershipTask(this, channelId, callback, 0).run();
        });
    }

    /**
     * Answers the channel's current state like checkChannelFavorite; the caller then queues the
     * add (FavoriteUpdateTask 2) or the removal (3). When the channel is not a favourite yet and
     * the active playlist already holds the maximum count (pref favorites_max_count), nothing is
     * answered and nothing can be added.
     */
    public void toggleChannel(int channelId, Consumer<Boolean> callback) {
        executor.execute(() -> {
            loadChannelIds();
            if (!cachedChannelIds.contains(channelId) && cachedChannelIds.size() >= getMaxCount(context)) {
                Log.d("FavoritesManager", "Chaîne " + channelId + " non ajoutée: maximum de favoris atteint");
                return;
            }
            new ChannelMembershipTask(this, channelId, callback, 0).run();
        });
    }

    public void checkFilmFavorite(int filmId, Consumer<Boolean> callback) {
        executor.execute(() -> {
            SessionManager session = SessionManager.getInstance(context);
            boolean favorite = AppDatabase.getInstance(context).getMovieFavoriteDao()
                    .isFavorite(filmId, session.getActivePlaylistId(), session.getActiveUserId());
            postResult(new BooleanResultTask(callback, favorite, 0));
        });
    }

    public void checkSerieFavorite(int seriesId, Consumer<Boolean> callback) {
        executor.execute(() -> {
            SessionManager session = SessionManager.getInstance(context);
            boolean favorite = AppDatabase.getInstance(context).getSerieFavoriteDao()
                    .isFavorite(seriesId, session.getActivePlaylistId(), session.getActiveUserId());
            postResult(new BooleanResultTask(callback, favorite, 1));
        });
    }

    public void toggleFilm(int filmId, Consumer<Boolean> callback) {
        checkFilmFavorite(filmId, callback);
    }

    public void toggleSerie(int seriesId, Consumer<Boolean> callback) {
        checkSerieFavorite(seriesId, callback);
    }

    public void setMovieFavoriteState(int filmId, boolean favorite) {
        publish("film_" + filmId, filmId, favorite, 0);
    }

    public void setSerieFavoriteState(int seriesId, boolean favorite) {
        publish("serie_" + seriesId, seriesId, favorite, 1);
    }

    public void setChannelFavoriteState(int channelId, boolean favorite) {
        publish("chaine_" + channelId, channelId, favorite, 2);
    }

    /** Drops the cached ids; the next check reloads them from the database. */
    public void refresh() {
        invalidateCache();
    }

    /** A film's favourite row changed for (userId, playlistId): cache of that pair, then state. */
    public void setFavorite(long userId, int filmId, long playlistId, boolean favorite) {
        if (cachedUserId == userId && cachedPlaylistId == playlistId) {
            if (favorite) {
                cachedMovieIds.add(filmId);
            } else {
                cachedMovieIds.remove(filmId);
            }
        }
        setMovieFavoriteState(filmId, favorite);
    }

    public void setMovieFavorite(long playlistId, int filmId, long userId, boolean favorite) {
        setFavorite(userId, filmId, playlistId, favorite);
    }

    public void setSeriesFavorite(long playlistId, int seriesId, long userId, boolean favorite) {
        if (cachedUserId == userId && cachedPlaylistId == playlistId) {
            if (favorite) {
                cachedSerieIds.add(seriesId);
            } else {
                cachedSerieIds.remove(seriesId);
            }
        }
        setSerieFavoriteState(seriesId, favorite);
    }

    public void notifySerieFavoriteChanged(long userId, int seriesId, long playlistId, boolean favorite) {
        setSerieFavoriteState(seriesId, favorite);
    }

    /** Replaces any pending update of the same item; the last state wins after the delay. */
    private void publish(String key, int itemId, boolean favorite, int mode) {
        Runnable task = new FavoriteDebounceTask(this, itemId, favorite, key, mode);
        synchronized (pendingUpdates) {
            Runnable previous = pendingUpdates.put(key, task);
            if (previous != null) {
                MAIN.removeCallbacks(previous);
            }
        }
        MAIN.postDelayed(task, DEBOUNCE_MS);
    }

    /** Film favourite changes, as the watch history list follows them. */
    public final MutableLiveData favoritesLiveData = filmUpdates;
    /** Watch history changes; a new value (the time of the change) redraws the history list. */
    public final MutableLiveData<Long> historyLiveData = new MutableLiveData<>();

    /**
     * Flips a series' favourite state for (userId, playlistId) on the manager's thread: a favourite
     * is removed, anything else is added (SerieFavoriteTask kinds 0 and 1, which also update the
     * cache, notify listeners and request the cloud push). The callback gets the new state on the
     * main thread. When the current state cannot be read nothing changes, the failure is logged
     * and the callback is not called.
     */
    public void toggleFavorite(long userId, long playlistId, int seriesId, Consumer<Boolean> callback) {
        executor.execute(() -> {
            boolean favorite;
            try {
                favorite = AppDatabase.getInstance(context).getSerieFavoriteDao().isFavorite(seriesId, playlistId, userId);
            } catch (Exception e) {
                Log.e("FavoritesManager", "toggleFavorite: lecture impossible pour la s\u00e9rie " + seriesId, e);
                return;
            }
            new SerieFavoriteTask(this, playlistId, userId, seriesId, favorite ? 0 : 1).run();
            if (callback != null) postResult(new BooleanResultTask(callback, !favorite, 1));
        });
    }

    /** Favourite state of a film for the active playlist and user. */
    public void toggleFilmFavoriteById(int filmId, Consumer<Boolean> callback) {
        checkFilmFavorite(filmId, callback);
    }

    /** Favourite state of a series for the active playlist and user. */
    public void toggleSerieFavoriteById(int seriesId, Consumer<Boolean> callback) {
        checkSerieFavorite(seriesId, callback);
    }
}
