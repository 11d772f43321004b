/*
 * Process-wide singleton with two in-memory caches: series info JSON by series id, and poster and
 * backdrop URLs under prefixed keys. Both are sized from the heap at construction. Reads, writes
 * and trims first call validateSession, which empties both caches when the session ends or when
 * the active user or playlist changes. All cache access and the cached session ids are guarded by
 * lock. getEpisodesMap builds season-to-episode lists from the database when it has rows for the
 * series, and otherwise parses the cached JSON and inserts the parsed episodes asynchronously.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import app.auth.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cache dédié aux séries :
 * - Cache SeriesInfo en mémoire (par session user/playlist)
 * - Cache des URLs d'images (poster / backdrop) en mémoire
 */
public final class SeriesCache {
    private static final String TAG = "SeriesCache";
    /**
     * Set lazily by getInstance, which is synchronized, so concurrent first calls still build only
     * one instance there.
     */
    public static SeriesCache instance;

    // Caches
    public final SizeAwareCache seriesCache;  // seriesId → JSONObject
    public final SizeAwareCache imageCache;   // poster_/backdrop_ + seriesId → URL

    // Configuration auto-ajustable
    public final int seriesCacheSize;
    public final int imageCacheSize;

    // Session management
    public final Context context;
    public final SessionManager sessionStore;
    /**
     * One lock guards both caches and the two cached session ids together, so eviction and the id
     * update happen as one step.
     */
    public final Object lock = new Object();

    // État de session
    public volatile long cachedUserId = -1L;
    /**
     * -1 means no session has been recorded; validateSession and clear always set both ids
     * together.
     */
    public volatile long cachedPlaylistId = -1L;

    public SeriesCache(Context context) {
        // Keeping the application context means the singleton does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.sessionStore = SessionManager.getInstance(this.context);

        // Calcul dynamique basé sur la RAM disponible
        long maxMemory = Runtime.getRuntime().maxMemory();
        int heapKb = (int) (maxMemory / 1024);

        // Sizes are in KB (heap bytes / 1024). A 256 MB heap (262144 KB) gives 262144/24 = 10922
        // KB for series, which is inside the 2048–12288 range. It gives 262144/96 = 2730 for
        // images, which is clamped down to 2048 KB.
        this.seriesCacheSize = Math.min(12 * 1024, Math.max(2 * 1024, heapKb / 24)); // 2–12 MB
        this.imageCacheSize = Math.min(2 * 1024, Math.max(256, heapKb / 96));        // 256 KB–2 MB

        this.seriesCache = new SizeAwareCache(seriesCacheSize, 0);
        this.imageCache = new SizeAwareCache(imageCacheSize, 1);

        Log.i(TAG, "SeriesCache initialized (heapKb=" + heapKb +
                ", seriesCacheKb=" + seriesCacheSize + ", imageCacheKb=" + imageCacheSize + ")");
    }

    public static synchronized SeriesCache getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesCache(context);
        }
        return instance;
    }

    /**
     * Obtient les informations d'une série depuis le cache.
     */
    public JSONObject getSeriesInfo(int seriesId) {
        // validateSession takes the lock itself, so it runs before this method's own synchronized
        // block.
        validateSession();

        synchronized (lock) {
            return (JSONObject) seriesCache.get(seriesId);
        }
    }

    /**
     * Stocke les informations d'une série dans le cache + extrait les URLs d'images.
     */
    public void putSeriesInfo(int seriesId, JSONObject seriesInfo) {
        // Non-positive ids and null info are ignored. Any exception during extraction is
        // swallowed.
        if (seriesId <= 0 || seriesInfo == null) return;

        try {
            validateSession();

            // Cache seriesInfo
            synchronized (lock) {
                // Stored before the image URLs are extracted, so a later JSON failure still leaves
                // the series entry cached.
                seriesCache.put(seriesId, seriesInfo);
            }

            // Extraire et cacher les URLs d'images
            JSONObject info = seriesInfo.optJSONObject("info");
            if (info != null) {
                // Poster (cover)
                String cover = info.optString("cover", "");
                if (!cover.isEmpty()) {
                    synchronized (lock) {
                        imageCache.put("poster_" + seriesId, cover);
                    }
                }

                // Backdrop
                JSONArray backdropArray = info.optJSONArray("backdrop_path");
                // backdrop_path may be a non-empty array, whose first element is used, or a plain
                // string. An empty JSON array reaches optString, which returns "[]" and caches it
                // as is; getBackdropUrl treats that value as missing.
                if (backdropArray != null && backdropArray.length() > 0) {
                    synchronized (lock) {
                        imageCache.put("backdrop_" + seriesId, backdropArray.getString(0));
                    }
                } else {
                    String backdrop = info.optString("backdrop_path", "");
                    if (!backdrop.isEmpty()) {
                        synchronized (lock) {
                            imageCache.put("backdrop_" + seriesId, backdrop);
                        }
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Récupère l'URL du backdrop pour une série donnée.
     * Essaie d'abord le cache d'images, puis les cover_big des saisons, puis info.cover en fallback.
     */
    public String getBackdropUrl(int seriesId) {
        validateSession();

        // Vérifier dans le cache d'images d'abord
        String cachedUrl;
        synchronized (lock) {
            cachedUrl = (String) imageCache.get("backdrop_" + seriesId);
        }

        // A missing, empty or "[]" cached value falls back to the series info: first the first
        // non-empty cover_big among the seasons, in order, then info.cover, which may be empty. If
        // "info" is absent, getJSONObject throws; the exception is swallowed and the cached value
        // is returned.
        if (cachedUrl == null || cachedUrl.isEmpty() || cachedUrl.equals("[]")) {
            // Fallback : essayer depuis seriesInfo
            try {
                JSONObject seriesInfo = getSeriesInfo(seriesId);
                if (seriesInfo != null) {
                    JSONObject info = seriesInfo.getJSONObject("info");
                    if (info != null) {
                        // Essayer cover_big depuis seasons
                        JSONArray seasonsArray = seriesInfo.optJSONArray("seasons");
                        if (seasonsArray != null && seasonsArray.length() > 0) {
                            for (int i = 0; i < seasonsArray.length(); i++) {
                                JSONObject seasonObj = seasonsArray.getJSONObject(i);
                                String cover_big = seasonObj.optString("cover_big");
                                if (cover_big != null && !cover_big.isEmpty()) {
                                    return cover_big;
                                }
                            }
                        }

                        // Fallback sur la cover
                        String cover = info.optString("cover", "");
                        return cover;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return cachedUrl;
    }

    /**
     * Récupère la map des épisodes pour une série donnée.
     */
    public HashMap<Integer, List<EpisodeEntity>> getEpisodesMap(int seriesId) {
        Context ctx = context;
        HashMap<Integer, List<EpisodeEntity>> episodes = new HashMap<>();
        try {
            // A series whose info is not cached yields an empty map, even when the database
            // already holds episodes for it.
            JSONObject seriesInfo = getSeriesInfo(seriesId);

            if (seriesInfo == null) {
                Log.e(TAG, "getEpisodesMap: seriesInfo est null pour seriesId=" + seriesId);
                return episodes; // Retourner une map vide
            }

            // Priorité à la base de données si elle contient des données
            AppDatabase db = AppDatabase.getInstance(ctx);
            ArrayList<EpisodeEntity> dbEpisodes = db.getEpisodeDao().listBySeries(String.valueOf(seriesId));
            if (!dbEpisodes.isEmpty()) {
                for (EpisodeEntity episode : dbEpisodes) {
                    episodes.computeIfAbsent(episode.season, k -> new ArrayList<>()).add(episode);
                }
                return episodes;
            }

            JSONObject episodesObj = seriesInfo.optJSONObject("episodes");
            if (episodesObj == null) {
                Log.e(TAG, "getEpisodesMap: episodes est null pour seriesId=" + seriesId);
                return episodes;
            }

            // Each key is a season whose value is an array of episode objects. The map key is
            // taken from the first episode's season field, not from the JSON key.
            Iterator<String> seasonsIterator = episodesObj.keys();

            List<java.util.concurrent.CompletableFuture<EpisodeEntity>> futures = new ArrayList<>();
            List<java.util.function.Supplier<EpisodeEntity>> inserts = new ArrayList<>();
            AppDatabase database = AppDatabase.getInstance(ctx);

            while (seasonsIterator.hasNext()) {
                String seasonKey = seasonsIterator.next();

                JSONArray seasonEpisodes = episodesObj.getJSONArray(seasonKey);
                List<EpisodeEntity> seasonList = new ArrayList<>();

                for (int j = 0; j < seasonEpisodes.length(); j++) {
                    JSONObject episodeJson = seasonEpisodes.getJSONObject(j);
                    EpisodeEntity episode = new EpisodeEntity();
                    // getString and getInt throw on a missing field, which aborts the whole call
                    // into the catch block, where a new empty map is returned.
                    String episodeId = episodeJson.getString("id");
                    String containerExt = episodeJson.optString("container_extension");

                    Log.d(TAG, "Episode " + episodeId + " - Extension: " + containerExt);
                    episode.id = episodeId;
                    String seriesIdStr = String.valueOf(seriesId);
                    episode.seriesId = seriesIdStr != null ? seriesIdStr : ""; // Convert seriesId to String
                    episode.episodeNum = episodeJson.getInt("episode_num");
                    episode.setTitle(episodeJson.getString("title"));
                    episode.season = episodeJson.getInt("season");
                    episode.setContainerExtension(containerExt);
                    episode.setAdded(episodeJson.getString("added"));
                    episode.setDirectSource(episodeJson.optString("direct_source", ""));

                    JSONObject info = episodeJson.optJSONObject("info");
                    if (info != null) {
                        episode.durationSecs = info.optInt("duration_secs", 0);
                        // Convertir les secondes en millisecondes
                        episode.durationMs = episode.durationSecs * 1000L;
                        episode.setDuration(info.optString("duration", ""));
                        episode.bitrate = info.optInt("bitrate", 0);
                    }

                    java.util.function.Supplier<EpisodeEntity> insertSupplier = new EpisodeSupplier(database, episode, 2);


                    // Each episode insert runs asynchronously, once every episode has been read, so
                    // an episode that fails to parse leaves none stored. The map meanwhile holds
                    // the locally built objects.
                    inserts.add(insertSupplier);

                    seasonList.add(episode);
                }

                if (!seasonList.isEmpty()) {
                    // If two JSON keys hold episodes with the same season number, the later list
                    // replaces the earlier one.
                    episodes.put(seasonList.get(0).season, seasonList);
                }
            }
            // supplyAsync without an executor runs each insert on the common ForkJoinPool. join
            // makes the caller wait for every database write, and any failed insert throws, so an
            // empty map is returned.
            for (java.util.function.Supplier<EpisodeEntity> insert : inserts) futures.add(java.util.concurrent.CompletableFuture.supplyAsync(insert));

            java.util.concurrent.CompletableFuture.allOf(futures.toArray(new java.util.concurrent.CompletableFuture[0])).join();

            // Remplace les objets de la map par ceux retournés par l'insertion
            for (java.util.concurrent.CompletableFuture<EpisodeEntity> future : futures) {
                EpisodeEntity insertedEpisode = future.get();
                for (List<EpisodeEntity> seasonList : episodes.values()) {
                    for (int i = 0; i < seasonList.size(); i++) {
                        if (seasonList.get(i).id.equals(insertedEpisode.id)) {
                            seasonList.set(i, insertedEpisode);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getEpisodesMap: échec pour seriesId=" + seriesId, e);
            // Retourner une map vide en cas d'erreur
            return new HashMap<>();
        }
        return episodes;

    }

    /**
     * Réduit le cache de moitié.
     */
    public void trimCache() {
        validateSession();

        synchronized (lock) {
            // Halves each limit with a floor of 1; for example, 10922 KB becomes 5461 KB for
            // series.
            seriesCache.trimToSize(Math.max(1, seriesCacheSize / 2));
            imageCache.trimToSize(Math.max(1, imageCacheSize / 2));
        }
    }

    /**
     * Efface tout le cache.
     */
    public void clear() {
        // Resetting the ids to -1 makes the next validateSession adopt the current session as new,
        // without evicting again.
        synchronized (lock) {
            seriesCache.evictAll();
            imageCache.evictAll();
            cachedUserId = -1L;
            cachedPlaylistId = -1L;
        }
    }

    /**
     * Valide la session courante et invalide le cache si nécessaire.
     */
    public void validateSession() {
        long currentUserId = sessionStore.getActiveUserId();
        long currentPlaylistId = sessionStore.getActivePlaylistId();

        synchronized (lock) {
            // Si pas de session valide
            if (currentUserId == -1L || currentPlaylistId == -1L) {
                if (cachedUserId != -1L || cachedPlaylistId != -1L) {
                    seriesCache.evictAll();
                    imageCache.evictAll();
                    cachedUserId = -1L;
                    cachedPlaylistId = -1L;
                }
                return;
            }

            // Si première initialisation
            if (cachedUserId == -1L || cachedPlaylistId == -1L) {
                cachedUserId = currentUserId;
                cachedPlaylistId = currentPlaylistId;
                return;
            }

            // Si session changée
            if (cachedUserId != currentUserId || cachedPlaylistId != currentPlaylistId) {
                seriesCache.evictAll();
                imageCache.evictAll();
                cachedUserId = currentUserId;
                cachedPlaylistId = currentPlaylistId;

                Log.d(TAG, "Session changed, cache invalidated (user=" + currentUserId +
                        ", playlist=" + currentPlaylistId + ")");
            }
        }
    }
}
