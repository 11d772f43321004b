package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.bridge.TaggedHolder;
import app.ui.BackgroundTask;
import app.ui.SearchResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Search text folding (static normalize: accents removed, lower case, runs of spaces collapsed;
 * the search index stores and queries text in this form) and, as an instance, the global search
 * engine of one screen: searches of films, series, channels and programmes through the full-text
 * index, turned into SearchResults, with the current request/search ids (a newer one supersedes
 * older ones), a result cache, and delivery of pages to the screen's listener on the main thread.
 */
public final class TextNormalizer {
    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");
    private static final Pattern SPACES = Pattern.compile("\\s+");

    /**
     * Null gives "". Example: "  Amélie  Poulain " gives "amelie poulain".
     */
    @NonNull
    public static String normalize(@Nullable String text) {
        if (text == null || text.isEmpty()) return "";
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        String folded = COMBINING_MARKS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ROOT);
        return SPACES.matcher(folded).replaceAll(" ").trim();
    }

    /**
     * How well a film's title matches a search keyword: 3 equal, 2 starts with it, 1 contains it,
     * 0 no match; one more when the film is in the given category.
     */
    public static int matchScore(com.albevo.wave_iptv.FilmEntity film, String keyword, String category) {
        if (film == null) return 0;
        String key = normalize(keyword);
        if (key.isEmpty()) return 0;
        String title = normalize(film.name != null ? film.name : film.title);
        int score = title.equals(key) ? 3 : title.startsWith(key) ? 2 : title.contains(key) ? 1 : 0;
        if (score > 0 && category != null && category.equalsIgnoreCase(film.groupName)) {
            score++;
        }
        return score;
    }

    public final Context context;
    public final AppDatabase database;
    public final SearchIndexManager searchIndex;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final ExecutorService worker = Executors.newFixedThreadPool(2);
    /** The request / search a worker thread is running, set for the duration of a task. */
    public final ThreadLocal<Long> currentRequestId = new ThreadLocal<>();
    public final ThreadLocal<Long> currentSearchId = new ThreadLocal<>();
    public final AtomicLong activeRequestId = new AtomicLong(0);
    public final AtomicLong activeSearchId = new AtomicLong(0);
    /** Pages by key (type, scope, query, page); only searches over every group are cached. */
    public final LruCache<String, List> resultCache = new LruCache<>(48);
    public final HashMap<String, List<SearchResult>> cache = new HashMap<>();
    /** Receives the pages: a TaggedHolder whose payload is the search screen. */
    public TaggedHolder listener;

    public TextNormalizer(Context host, AppDatabase database) {
        this.context = host.getApplicationContext();
        this.database = database != null ? database : AppDatabase.Companion.getInstance(this.context);
        this.searchIndex = SearchIndexManager.getInstance(this.context);
    }

    // --- request ids ----------------------------------------------------------------------------

    /** Makes requestId the current request (and search); older ones stop at their next check. */
    public long startRequest(long requestId) {
        activeRequestId.set(requestId);
        activeSearchId.set(requestId);
        return requestId;
    }

    public boolean isRequestActive(long requestId) {
        return requestId == activeRequestId.get();
    }

    public boolean isCurrentRequest(long requestId) {
        return isRequestActive(requestId);
    }

    public boolean isCurrentSearch(long searchId) {
        return searchId == activeSearchId.get();
    }

    /** True when requestId is still the current request, so its outcome may be shown. */
    public boolean completeRequest(long requestId) {
        return isRequestActive(requestId);
    }

    /** Supersedes every running request and search. */
    public void cancel() {
        activeRequestId.incrementAndGet();
        activeSearchId.incrementAndGet();
    }

    // --- searches -------------------------------------------------------------------------------

    /** Makes sure the index of the playlist covers what a search of type reads. */
    public void prepareSearch(long userId, long playlistId, String type) {
        searchIndex.ensureIndexed(userId, playlistId, scopeOf(type), "search");
    }

    public static EnumSet<ContentType> scopeOf(String type) {
        switch (type == null ? "" : type) {
            case "films":
            case "movies":
                return EnumSet.of(ContentType.FILMS);
            case "séries":
            case "series":
                return EnumSet.of(ContentType.SERIES);
            case "chaînes tv":
            case "channels":
                return EnumSet.of(ContentType.CHANNELS);
            case "programmes tv":
            case "programs":
                return EnumSet.of(ContentType.EPG);
            default:
                return EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS);
        }
    }

    /** Ids of the playlist's visible groups, or null when every group is visible. */
    @Nullable
    public HashSet<Long> getVisibleGroups(long userId, long playlistId) {
        if (database == null) return null;
        List<?> groups = database.getGroupDao().getGroups(playlistId);
        HashSet<Long> visible = new HashSet<>();
        boolean anyHidden = false;
        for (Object o : groups) {
            GroupEntity group = (GroupEntity) o;
            if (group.userId != null && group.userId != userId) continue;
            if (group.isVisible) visible.add(group.id); else anyHidden = true;
        }
        return anyHidden ? visible : null;
    }

    /** Ids (as text) of the groups of source a search may read, or null for every group. */
    @Nullable
    public HashSet<String> findStringIds(long userId, long playlistId) {
        HashSet<Long> visible = getVisibleGroups(userId, playlistId);
        if (visible == null) return null;
        HashSet<String> ids = new HashSet<>();
        for (Long id : visible) ids.add(String.valueOf(id));
        return ids;
    }

    public List<SearchResult> searchMovies(long userId, long playlistId, String query, int page, int pageSize,
                                           String field, HashSet groups, boolean extended) {
        return toResults(searchIndex.searchFilms(userId, playlistId, query, page, pageSize, field, toLongs(groups)));
    }

    public List<SearchResult> searchSeries(long userId, long playlistId, String query, int page, int pageSize,
                                           String field, HashSet groups) {
        return toResults(searchIndex.searchSeries(userId, playlistId, query, page, pageSize, field, toLongs(groups)));
    }

    public List<SearchResult> searchChannels(long userId, long playlistId, String query, int page, int pageSize,
                                             HashSet groups) {
        List<?> channels = searchIndex.searchChannels(userId, playlistId, query, page, pageSize, toLongs(groups));
        // A channel's card is starred by its favourite row of the searched playlist, as the guide reads it.
        if (channels != null) for (Object c : channels) ((ChaineTVEntity) c).favorite = database.getChaineFavoriteDao().isFavorite(((ChaineTVEntity) c).id, userId, playlistId) ? 1 : 0;
        return toResults(channels);
    }

    public List<SearchResult> searchPrograms(long userId, long playlistId, String query, int page, int pageSize,
                                             String field, HashSet groups) {
        return toResults(searchIndex.searchPrograms(userId, playlistId, query, page, pageSize, field, toLongs(groups)));
    }

    /** Films, series and channels of one page, interleaved by best match. */
    public List<SearchResult> searchAll(long userId, long playlistId, String query, int page, int pageSize,
                                        String field, HashSet groups, boolean extended) {
        ArrayList<SearchResult> all = new ArrayList<>();
        all.addAll(searchMovies(userId, playlistId, query, page, pageSize, field, groups, extended));
        all.addAll(searchSeries(userId, playlistId, query, page, pageSize, field, groups));
        all.addAll(searchChannels(userId, playlistId, query, page, pageSize, groups));
        return mergeResults(all, query, "relevance");
    }

    /** First page of "all" without channels, for a quick first answer. */
    public List<SearchResult> searchAllFast(long userId, long playlistId, String query, int page, int pageSize,
                                            String field, HashSet groups, boolean extended) {
        ArrayList<SearchResult> all = new ArrayList<>();
        all.addAll(searchMovies(userId, playlistId, query, page, pageSize, field, groups, extended));
        all.addAll(searchSeries(userId, playlistId, query, page, pageSize, field, groups));
        return mergeResults(all, query, "relevance");
    }

    /** One page of one section of the sectioned search, for one playlist. */
    public CompletableFuture<List<SearchResult>> searchSectionPage(long requestId, long userId, long playlistId, String query,
                                                                   String type, int page, int pageSize, long startTime, String field) {
        return CompletableFuture.supplyAsync(new SearchPageSupplier(this, requestId, userId,
                Collections.singletonList(playlistId), query, type, page, pageSize, field), worker);
    }

    /** One page of one section of the sectioned search, over several playlists merged. */
    public CompletableFuture<List<SearchResult>> searchEpgPage(long requestId, long userId, List<Long> playlistIds, String query,
                                                               String type, int page, int pageSize, long startTime, String field) {
        return CompletableFuture.supplyAsync(new SearchPageSupplier(this, requestId, userId,
                new ArrayList<>(playlistIds), query, type, page, pageSize, field), worker);
    }

    /** Runs on the worker: the page of one type over the playlists, merged by match. */
    public List<SearchResult> searchPage(long userId, List<Long> playlistIds, String query, String type,
                                         int page, int pageSize, String field) {
        ArrayList<SearchResult> all = new ArrayList<>();
        for (Long playlistId : playlistIds) {
            if (playlistId == null || playlistId <= 0) continue;
            prepareSearch(userId, playlistId, type);
            HashSet<Long> groups = getVisibleGroups(userId, playlistId);
            switch (type == null ? "" : type) {
                case "movies":
                    all.addAll(searchMovies(userId, playlistId, query, page, pageSize, field, groups, false));
                    break;
                case "series":
                    all.addAll(searchSeries(userId, playlistId, query, page, pageSize, field, groups));
                    break;
                case "channels":
                    all.addAll(searchChannels(userId, playlistId, query, page, pageSize, groups));
                    break;
                case "programs":
                    all.addAll(searchPrograms(userId, playlistId, query, page, pageSize, field, groups));
                    break;
                default:
                    all.addAll(searchAll(userId, playlistId, query, page, pageSize, field, groups, false));
            }
        }
        return mergeResults(all, query, "relevance");
    }

    /**
     * Starts a search of one playlist on the worker (SearchTask); its page is delivered to the
     * listener and completes the returned future.
     */
    public CompletableFuture<List> search(long requestId, long userId, long playlistId, String type, String query,
                                          int page, int pageSize, String field, boolean fastAll) {
        CompletableFuture<List> future = new CompletableFuture<>();
        String cacheKey = type + "|" + userId + "|" + playlistId + "|" + normalize(query) + "|" + field + "|" + page + "|" + pageSize + "|" + fastAll;
        worker.execute(new SearchTask(this, requestId, future, userId, playlistId, type, cacheKey, page, pageSize,
                fastAll, query, 0L, field, false));
        return future;
    }

    /** Starts a search over several playlists on the worker (PlaylistSearchTask), results interleaved. */
    public CompletableFuture<List<SearchResult>> searchPlaylists(long searchId, long userId, List<Long> playlistIds, String type,
                                                                 String query, int page, int pageSize, String field) {
        CompletableFuture<List<SearchResult>> future = new CompletableFuture<>();
        String cacheKey = "multi|" + type + "|" + userId + "|" + playlistIds + "|" + normalize(query) + "|" + field + "|" + page + "|" + pageSize;
        worker.execute(new PlaylistSearchTask(this, searchId, future, page, pageSize, userId, query, type, 0L, field,
                false, false, new ArrayList<>(playlistIds), cacheKey, query));
        return future;
    }

    // --- delivery -------------------------------------------------------------------------------

    /** A page of a request is ready: handed to the listener on the main thread. */
    public void onResultsDelivered(long requestId, List results, int page, int pageSize, boolean fromCache) {
        if (listener == null || !isRequestActive(requestId)) return;
        handler.post(new BackgroundTask(this, requestId, fromCache, results, pageSize, page));
    }

    /** A page of a multi-playlist search is ready: handed to the listener on the main thread. */
    public void publishResults(long searchId, List<SearchResult> results, int page, int pageSize, boolean fromCache) {
        if (listener == null || !isCurrentSearch(searchId)) return;
        handler.post(new BackgroundTask(this, searchId, fromCache, results, pageSize, page));
    }

    // --- results --------------------------------------------------------------------------------

    @Nullable
    public static HashSet<Long> toLongs(@Nullable HashSet<?> ids) {
        if (ids == null) return null;
        HashSet<Long> out = new HashSet<>();
        for (Object id : ids) {
            if (id instanceof Long) out.add((Long) id);
            else if (id != null) {
                try {
                    out.add(Long.parseLong(String.valueOf(id)));
                } catch (NumberFormatException ignored) {
                    // Not an id.
                }
            }
        }
        return out;
    }

    /** Rows of the index (films, series, channels, programmes) as search results. */
    public static List<SearchResult> toResults(@Nullable List<?> rows) {
        ArrayList<SearchResult> out = new ArrayList<>();
        if (rows == null) return out;
        for (Object row : rows) {
            SearchResult result = toResult(row);
            if (result != null) out.add(result);
        }
        return out;
    }

    @Nullable
    public static SearchResult toResult(Object row) {
        SearchResult result = new SearchResult();
        result.startTime = -1L;
        result.endTime = -1L;
        result.data = row;
        if (row instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) row;
            result.id = String.valueOf(film.localId);
            result.type = "film";
            result.title = film.title;
            result.subtitle = film.getGroupName();
            result.imageUrl = !TextUtils.isEmpty(film.coverUrl) ? film.coverUrl : film.logoUrl;
            result.rating = film.rating;
        } else if (row instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) row;
            result.id = String.valueOf(serie.seriesId);
            result.type = "serie";
            result.title = !TextUtils.isEmpty(serie.imdbId) ? serie.imdbId : serie.title;
            result.subtitle = serie.groupTitle;
            result.imageUrl = !TextUtils.isEmpty(serie.tvgId) ? serie.tvgId : serie.rating;
        } else if (row instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) row;
            result.id = String.valueOf(channel.id);
            result.type = "channel";
            result.title = channel.getDisplayName();
            result.subtitle = channel.groupName;
            result.imageUrl = channel.logoUrl;
        } else if (row instanceof EPGEntity) {
            EPGEntity program = (EPGEntity) row;
            result.id = String.valueOf(program.title) + "@" + program.hashCode();
            result.type = "program";
            result.title = program.title;
        } else if (row instanceof SearchResult) {
            return (SearchResult) row;
        } else {
            return null;
        }
        return result;
    }

    /**
     * Results in one list, each kept once (type and id), best matches first: a title equal to the
     * query, then one starting with it, then one containing it, then the rest in their order.
     */
    public static List<SearchResult> mergeResults(List<SearchResult> results, String query, String sortOrder) {
        LinkedHashMap<String, SearchResult> unique = new LinkedHashMap<>();
        for (SearchResult r : results) {
            if (r != null) unique.putIfAbsent(r.type + ":" + r.id, r);
        }
        ArrayList<SearchResult> out = new ArrayList<>(unique.values());
        String needle = normalize(query);
        if (!needle.isEmpty()) {
            // A stable sort keeps the order of equally good matches.
            out.sort((a, b) -> Integer.compare(matchScore(b.title, needle), matchScore(a.title, needle)));
        }
        return out;
    }

    /** 3 = same text, 2 = starts with, 1 = contains, 0 = other. */
    public static int matchScore(String title, String normalizedQuery) {
        String t = normalize(title);
        if (t.isEmpty() || normalizedQuery.isEmpty()) return 0;
        if (t.equals(normalizedQuery)) return 3;
        if (t.startsWith(normalizedQuery)) return 2;
        return t.contains(normalizedQuery) ? 1 : 0;
    }
}
