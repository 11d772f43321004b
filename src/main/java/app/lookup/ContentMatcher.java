/*
 * Matches entries from a provider list to the films and series stored for a playlist, and builds
 * the LoadRequest rows shown for them. lookupMatch turns a query id, title and date into a
 * ContentGroup, then gathers candidate rows by exact id, by the search index and by LIKE searches
 * on a few leading tokens. It drops rows in hidden groups, scores each row with scoreCandidate,
 * sorts them and returns a LookupResult. buildItems and applyLookupResult combine provider data
 * with local rows or a cached LookupResult found under cacheKey. Caches hold timestamped
 * CacheEntry2 values that expire when read, and throwIfCancelled between steps lets an interrupted
 * worker thread abort a lookup.
 */
package app.lookup;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.datasource.cache.a_2;
import androidx.media3.exoplayer.audio.m_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import json.JsonFieldUtils;
import app.support2.LoadRequest;
import app.support2.WaveFiltersUpdate;
import app.sync.StringUtils;
import app.tmdb.FilmDetailsUpdate;
import app.tmdb.MetadataDetails;
import app.tmdb.MovieSummary;
import app.tmdb.TmdbApi;
import app.util.ContentType;
import app.util.SearchIndexManager;
import app.util.TextNormalizer;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances hold the database, the search index, a four-thread pool and the LRU caches; the static
 * helpers need none of them and can be called without an instance.
 */
public final class ContentMatcher {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    private static final int CACHE_SIZE_ITEMS = 180;

    // Lifetime of entries in the generic list cache.
    public static final long CACHE_TTL_STRONG_MS = 12 * 60 * 60 * 1000L;

    // Lifetime of cached lookup results that found local items.
    public static final long CACHE_TTL_WEAK_MS = 5 * 60 * 60 * 1000L;

    // Lifetime of cached lookup results that found nothing.
    public static final long METADATA_CACHE_TTL_MS = 12 * 60 * 60 * 1000L;

    /**
     * Matches a four-digit year from 1900 to 2099 that stands alone as a word: "dune 2021" yields
     * 2021, while "12021" does not match because \b needs a boundary before the 2.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("\\b(19|20)\\d{2}\\b");

    /**
     * One or more characters that are neither letters nor decimal digits; tokenize turns each such
     * run into a single space, so "spider-man" becomes "spider man".
     */
    public static final Pattern NON_ALPHANUM_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]+");

    /**
     * Anchored at both ends, so only a whole token such as "s01e02" or "s1e123" matches; tokenize
     * drops these.
     */
    public static final Pattern SEASON_EPISODE_TOKEN_PATTERN =
            Pattern.compile("^s\\d{1,2}e\\d{1,3}$");

    /**
     * A two- to four-letter prefix followed by a pipe, at the start or after whitespace, such as
     * "fr | "; only lowercase letters match.
     */
    public static final Pattern LANG_PREFIX_PATTERN =
            Pattern.compile("(^|\\s)[a-z]{2,4}\\s*\\|\\s*");

    /**
     * Release, quality and language tags that tokenize drops; they are compared by exact string
     * equality, so only tokens in this exact lowercase form are removed.
     */
    public static final HashSet<String> STOP_TOKENS = new HashSet<>(Arrays.asList(
            "hd", "fhd", "uhd", "sd", "4k", "8k", "hdr", "dv", "x264", "x265", "h264", "h265",
            "hevc", "hdrip", "brrip", "bluray", "webrip", "webdl", "web", "rip", "proper",
            "extended", "remastered", "uncut", "repack", "multi", "vf", "vostfr", "vo",
            "saison", "season", "episode", "ep"
    ));

    // -------------------------------------------------------------------------
    // Score constants
    // -------------------------------------------------------------------------
    private static final int SCORE_EXACT_TMDB       = 4000;
    /**
     * Returned when the joined tokens on both sides are equal, plus any year bonus.
     */
    private static final int SCORE_EXACT_MATCH      = 1800;
    /**
     * Returned when each side has exactly one token and the two are equal, plus any year bonus.
     */
    private static final int SCORE_EXACT_SINGLE      = 1500;
    /**
     * Base for the strong-overlap case: at least two shared tokens and at least 60% coverage on
     * both sides.
     */
    private static final int SCORE_STRONG_OVERLAP    = 1000;
    /**
     * Base for the moderate case: at least three shared tokens and at least 50% coverage of the
     * looked-up tokens.
     */
    private static final int SCORE_MODERATE_OVERLAP  = 800;
    /**
     * Base for the weak case: at least two shared tokens and one joined title containing the
     * other.
     */
    private static final int SCORE_WEAK_OVERLAP      = 720;
    /**
     * Added only when both years are known and equal; a known mismatch rejects the row instead.
     */
    private static final int SCORE_YEAR_MATCH        = 80;
    /**
     * Floor applied with Math.max to each positive score.
     */
    private static final int SCORE_MIN               = 1;

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    public final Context context;
    /**
     * Shared database instance from AppDatabase.getInstance; lookupMatch and loadVisibilityMap
     * read films, series and groups through its DAOs.
     */
    public final AppDatabase db;
    /**
     * Search index used for token searches; lookupMatch asks it whether a playlist is indexed
     * before searching it.
     */
    public final SearchIndexManager searchIndex;

    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Holds lists loaded through cachedList, up to 24 keys; entries expire after
     * CACHE_TTL_STRONG_MS through getCached.
     */
    public final LruCache<String, CacheEntry2> listCache =
            new LruCache<>(24);

    public final LruCache<String, CacheEntry2> filmCache =
            new LruCache<>(80);

    public final LruCache<String, CacheEntry2> serieCache =
            new LruCache<>(96);

    /** Trailer keys and details (Metadata) by media, id and language. */
    public final LruCache<String, CacheEntry2> itemCache =
            new LruCache<>(64);

    public final LruCache<String, CacheEntry2> detailCache =
            new LruCache<>(64);

    /**
     * LookupResult values keyed by cacheKey; getCachedResult casts every value to LookupResult and
     * applies its own lifetimes.
     */
    public final LruCache<String, CacheEntry2> resultCache =
            new LruCache<>(CACHE_SIZE_ITEMS);

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public ContentMatcher(Application application) {
        // The application context lives as long as the process, so holding it does not tie the
        // matcher to any single screen.
        this.context = application.getApplicationContext();
        this.db = AppDatabase.getInstance(context);
        this.searchIndex = SearchIndexManager.getInstance(context);
    }

    // -------------------------------------------------------------------------
    // Cancellation handling
    // -------------------------------------------------------------------------
    private static final String CANCELLED_MESSAGE = "MyWave lookup cancelled";

    /**
     * isInterrupted reads the flag without clearing it; the unchecked CancellationException leaves
     * lookupMatch at whatever step it reached.
     */
    public static void throwIfCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException(CANCELLED_MESSAGE);
        }
    }

    /**
     * Returns the first coverUrl that nullIfPlaceholder keeps, trimmed; null rows are skipped, and
     * an empty list or no usable value gives null. The list itself must not be null.
     */
    @Nullable
    public static String firstFilmName(List<FilmEntity> films) {
        for (FilmEntity f : films) {
            if (f == null) continue;
            String name = nullIfPlaceholder(f.coverUrl);
            if (!TextUtils.isEmpty(name)) return name;
        }
        return null;
    }

    /**
     * Same scan as firstFilmName, but over backdropUrl.
     */
    @Nullable
    public static String firstFilmTitle(List<FilmEntity> films) {
        for (FilmEntity f : films) {
            if (f == null) continue;
            String title = nullIfPlaceholder(f.backdropUrl);
            if (!TextUtils.isEmpty(title)) return title;
        }
        return null;
    }

    /**
     * An empty input gives the shared immutable empty list; otherwise a new list keeps the
     * non-null elements in their order. The input must not be null.
     */
    public static List<?> nonNullList(List<?> raw) {
        if (raw.isEmpty()) return Collections.emptyList();
        List<Object> out = new ArrayList<>();
        for (Object o : raw) {
            if (o != null) out.add(o);
        }
        return out;
    }

    /**
     * Returns the first tvgId that nullIfPlaceholder keeps, trimmed, or null; these values fill
     * the same LookupResult slot as firstFilmName does for films.
     */
    @Nullable
    public static String firstSerieName(List<SerieEntity> series) {
        for (SerieEntity s : series) {
            if (s == null) continue;
            String name = nullIfPlaceholder(s.tvgId);
            if (!TextUtils.isEmpty(name)) return name;
        }
        return null;
    }

    /**
     * Returns the first rating that nullIfPlaceholder keeps, trimmed, or null; it fills the slot
     * that firstFilmTitle fills for films.
     */
    @Nullable
    public static String firstSerieTitle(List<SerieEntity> series) {
        for (SerieEntity s : series) {
            if (s == null) continue;
            String title = nullIfPlaceholder(s.rating);
            if (!TextUtils.isEmpty(title)) return title;
        }
        return null;
    }

    /**
     * Parses a series release date into epoch millis, trying several date layouts,
     * a bare year and finally a numeric timestamp (seconds or millis). Results are
     * memoized in {@code parsedDates}.
     */
    public static long parseReleaseDateMillis(SerieEntity serie, HashMap<String, Long> parsedDates) {
        long millis = 0L;
        if (serie == null) return 0L;
        // The date text is read from the studio field.
        String raw = serie.studio;
        if (TextUtils.isEmpty(raw)) return 0L;
        String value = raw.trim();
        if (value.isEmpty()) return 0L;
        // The memo is keyed by the trimmed text and also stores 0 for text that failed to parse,
        // so a bad value is parsed only once per map.
        Long cached = parsedDates.get(value);
        if (cached != null) return cached;
        // The first layout that consumes the whole string wins. For example, "03/04/2020" is read
        // as dd/MM/yyyy, so it becomes 3 April and never reaches MM/dd/yyyy, and "20200101" is
        // taken by yyyyMMdd before the numeric timestamp step.
        String[] patterns = {"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "yyyy/MM/dd", "MM/dd/yyyy", "yyyyMMdd",
                "yyyy-MM-dd HH:mm:ss"};
        boolean parsed = false;
        for (String pattern : patterns) {
            try {
                DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                // A non-lenient parser rejects out-of-range fields, such as month 13, instead of
                // rolling them into the next year.
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(value, position);
                // The parse must end at the last character: with yyyy-MM-dd, "2020-05-01 12:00:00"
                // stops at index 10, so it is rejected there and matched later by the layout with
                // a time.
                if (date != null && position.getIndex() == value.length()) {
                    millis = date.getTime();
                    parsed = true;
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        // A bare year such as "2019" matches none of the layouts above and is read as 1 January of
        // that year in the default time zone.
        if (!parsed && value.matches("\\d{4}")) {
            try {
                Date date = new SimpleDateFormat("yyyy", Locale.getDefault()).parse(value);
                if (date != null) {
                    millis = date.getTime();
                    parsed = true;
                }
            } catch (Exception ignored) {
            }
        }
        // Any other all-digit text is a timestamp; values below 10,000,000,000 count as seconds,
        // so 1600000000 becomes 1600000000000 ms. Text that is not a number leaves the result at
        // 0.
        if (!parsed) {
            try {
                millis = Long.parseLong(value);
                if (millis < 10000000000L) {
                    millis *= 1000L;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        parsedDates.put(value, millis);
        return millis;
    }

    /**
     * Prefers imdbId when it is non-empty and falls back to title; the result is trimmed and never
     * null.
     */
    public static String serieDisplayName(@NonNull SerieEntity serie) {
        if (!TextUtils.isEmpty(serie.imdbId)) return trimOrEmpty(serie.imdbId);
        return trimOrEmpty(serie.title);
    }

    /**
     * With no visibility data, returns a copy of all rows unfiltered; otherwise it skips null rows
     * and keeps those whose group isGroupVisible allows, including rows without a group id.
     */
    public static List<SerieEntity> filterVisibleSeries(
            LinkedHashMap<Long, Boolean> visibilityByGroup,
            @Nullable List<SerieEntity> rows
    ) {
        if (rows == null || rows.isEmpty()) return Collections.emptyList();
        if (visibilityByGroup.isEmpty()) return new ArrayList<>(rows);
        List<SerieEntity> out = new ArrayList<>();
        for (SerieEntity s : rows) {
            if (s == null) continue;
            if (isGroupVisible(s.groupId, visibilityByGroup)) out.add(s);
        }
        return out;
    }

    /**
     * Besides empty text, "0" and any casing of "null" count as absent, which suits id fields; any
     * other value is returned trimmed.
     */
    @Nullable
    public static String nullIfBlank(@Nullable String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.isEmpty() || "0".equals(t) || "null".equalsIgnoreCase(t)) return null;
        return t;
    }

    /**
     * Keeps the first summary for each id in input order and drops null entries and ids of zero or
     * below.
     */
    public static List<MovieSummary> distinctProvidersById(@Nullable List<MovieSummary> providers) {
        if (providers == null || providers.isEmpty()) return Collections.emptyList();
        LinkedHashMap<Integer, MovieSummary> byId = new LinkedHashMap<>();
        for (MovieSummary p : providers) {
            if (p == null || p.id <= 0) continue;
            byId.putIfAbsent(p.id, p);
        }
        return new ArrayList<>(byId.values());
    }

    /**
     * Rows are keyed by tmdbId when nullIfBlank keeps it, otherwise by the lowercased, trimmed
     * imdbId or title. The first row for a key wins, and rows with no usable key are dropped. For
     * example, two rows with tmdbId "123" keep only the first.
     */
    public static List<SerieEntity> distinctSeriesByName(@Nullable List<SerieEntity> series) {
        if (series == null || series.isEmpty()) return Collections.emptyList();
        LinkedHashMap<String, SerieEntity> byName = new LinkedHashMap<>();
        for (SerieEntity serie : series) {
            if (serie == null) continue;
            String key = nullIfBlank(serie.tmdbId);
            if (TextUtils.isEmpty(key)) {
                String name = !TextUtils.isEmpty(serie.imdbId) ? serie.imdbId : serie.title;
                key = name != null ? name.trim().toLowerCase(Locale.US) : null;
            }
            if (TextUtils.isEmpty(key)) continue;
            if (!byName.containsKey(key)) byName.put(key, serie);
        }
        return new ArrayList<>(byName.values());
    }

    /**
     * Returns the same list instance when maxItems is zero or below or the list already fits;
     * otherwise it returns a new list holding the first maxItems elements.
     */
    public static <T> List<T> limitList(int maxItems, List<T> items) {
        if (maxItems <= 0 || items.size() <= maxItems) return items;
        return new ArrayList<>(items.subList(0, maxItems));
    }

    /** Returns a copy of {@code request} with the artwork and matches of {@code result} applied. */
    public static LoadRequest applyLookupResult(LoadRequest request, LookupResult result) {
        // Result artwork replaces the local URLs only when the result reports hasArtwork;
        // otherwise the request keeps its own localPosterUrl and localBackdropUrl.
        String cover = result.hasArtwork() ? result.cover : request.localPosterUrl;
        String backdrop = result.hasArtwork() ? result.backdrop : request.localBackdropUrl;
        boolean matched = result.hasMatches();
        // Fuzzy means the result has matches but was not flagged exact, that is, its top score
        // stayed below 4000.
        boolean fuzzy = result.hasMatches() && !result.exact;
        // The argument after matched sits where buildItems passes pending, and here it is always
        // false. The result's item list replaces the request's, and the other fields are carried
        // over.
        return new LoadRequest(
                request.tmdbId,
                request.title,
                request.overview,
                request.releaseDate,
                request.rating,
                request.posterUrl,
                request.backdropUrl,
                cover,
                backdrop,
                matched,
                false,
                fuzzy,
                request.mediaType,
                result.items,
                request.multiple,
                request.playlistId,
                request.typeId
        );
    }

    /**
     * Joins the three parts with pipes; for example, ("a", "b", "c") gives "a|b|c".
     */
    public static String joinKey(String first, String second, String third) {
        return first + "|" + second + "|" + third;
    }

    /**
     * There are two key shapes, both starting with the media prefix and the playlist id. With an
     * id that nullIfBlank keeps, the key ends in that id. Otherwise it ends in the joined title
     * tokens and the year, or 0 when no year is found, so titles that differ only in tags such as
     * "hd" share a key.
     */
    public static String cacheKey(
            int mediaType,
            long playlistId,
            long userId,
            @Nullable String externalId,
            @Nullable String title,
            @Nullable String releaseDate
    ) {
        String safeExternalId = nullIfBlank(externalId);
        if (!TextUtils.isEmpty(safeExternalId)) {
            StringBuilder sb = new StringBuilder();
            sb.append(JsonFieldUtils.mediaPrefix(mediaType));
            sb.append("|");
            sb.append(playlistId);
            m_2.v(sb, "|", userId, "|");
            sb.append(safeExternalId);
            return sb.toString();
        }
        // The year in the release date wins; only when the date has none is a year in the title
        // used.
        Integer year = parseYear(releaseDate);
        if (year == null) year = parseYear(title);
        List<String> tokens = tokenize(title);
        StringBuilder sb = new StringBuilder();
        sb.append(JsonFieldUtils.mediaPrefix(mediaType));
        sb.append("|");
        sb.append(playlistId);
        m_2.v(sb, "|", userId, "|");
        sb.append(joinTokens(tokens));
        sb.append("|");
        sb.append(year != null ? year : 0);
        return sb.toString();
    }

    /**
     * Turns a title into match tokens: normalized, language prefix and punctuation stripped, then
     * filtered. For example, if normalization gives "fr | the matrix 1999 1080p", the result is
     * [the, matrix]. Empty or null input gives an empty list.
     */
    public static List<String> tokenize(@Nullable String title) {
        String normalized = TextNormalizer.normalize(title);
        String cleaned;
        if (normalized.isEmpty()) {
            cleaned = "";
        } else {
            // The pattern replaces the prefix and its leading space with a single space.
            cleaned = LANG_PREFIX_PATTERN.matcher(normalized).replaceAll(" ");
            // Removes pipes left after the prefix pattern so they do not join words.
            cleaned = cleaned.replace('|', ' ');
            cleaned = NON_ALPHANUM_PATTERN.matcher(cleaned).replaceAll(" ");
            cleaned = cleaned.trim().replaceAll("\\s+", " ").trim();
        }
        if (cleaned.isEmpty()) return Collections.emptyList();
        String[] parts = cleaned.split(" ");
        List<String> tokens = new ArrayList<>();
        for (String part : parts) {
            // Single-character tokens are dropped, so "a" and "x" never count as shared words.
            if (TextUtils.isEmpty(part) || part.length() <= 1) continue;
            if (STOP_TOKENS.contains(part)) continue;
            if (SEASON_EPISODE_TOKEN_PATTERN.matcher(part).matches()) continue;
            // Resolution tags such as "720p" or "2160p" are dropped.
            if (part.matches("\\d{3,4}p")) continue;
            // Years are removed here because they are compared separately through parseYear.
            if (part.matches("(19|20)\\d{2}")) continue;
            tokens.add(part);
        }
        return tokens;
    }

    /**
     * Unlike nullIfBlank, this keeps "0" but treats "n/a" as missing; usable values are returned
     * trimmed.
     */
    public static String nullIfPlaceholder(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return null;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return null;
        if ("null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)) return null;
        return trimmed;
    }

    /**
     * Joins tokens with single spaces and skips empty ones, so [dark, knight] gives "dark knight".
     * This joined form is what scoreCandidate compares for exact and contained matches.
     */
    public static String joinTokens(List<String> tokens) {
        if (tokens.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            if (TextUtils.isEmpty(token)) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * Empty or unparsable text gives 0.0 rather than an exception.
     */
    public static double parseDoubleOrZero(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return 0.0d;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return 0.0d;
        }
    }

    /**
     * Fetches details in the tag's language with fallbacks: for "fr-FR" the language is "fr" and
     * the fallback list is "fr,en,null", while English or an unknown language gives "en,null".
     * mediaType 1 uses the movie endpoint and any other value uses the TV endpoint.
     */
    public static Metadata resolveMetadata(int mediaType, @NonNull String tmdbId, @Nullable String languageTag) {
        if (TextUtils.isEmpty(languageTag)) languageTag = Locale.getDefault().toLanguageTag();
        Locale locale = Locale.forLanguageTag(languageTag);
        if (locale == null) locale = Locale.getDefault();
        String language = locale.getLanguage();
        // An ill-formed tag yields a locale with an empty language, so the device language is used
        // in its place.
        if (TextUtils.isEmpty(language)) language = Locale.getDefault().getLanguage();
        String trimmedLanguage = language != null ? language.trim() : "";
        String fallbackLanguages = (!trimmedLanguage.isEmpty() && !"en".equalsIgnoreCase(trimmedLanguage))
                ? trimmedLanguage + ",en,null" : "en,null";
        if (mediaType == 1) {
            FilmDetailsUpdate d = TmdbApi.fetchMovieDetails(tmdbId, language, fallbackLanguages, languageTag);
            return new Metadata(d.releaseDate, d.backdropPath, d.voteAverage, d.overview);
        } else {
            MetadataDetails d = TmdbApi.fetchTvDetails(tmdbId, language, fallbackLanguages, languageTag);
            return new Metadata(d.releaseDate, d.backdropPath, d.voteAverage, d.overview);
        }
    }

    /**
     * A playlist id of zero or below returns an empty list without looking at the groups.
     */
    public static List<GroupEntity> filterGroupsByPlaylist(long playlistId, @Nullable List<GroupEntity> groups) {
        if (groups == null || groups.isEmpty() || playlistId <= 0L) return Collections.emptyList();
        List<GroupEntity> out = new ArrayList<>();
        for (GroupEntity group : groups) {
            if (group != null && group.getPlaylistId() == playlistId) out.add(group);
        }
        return out;
    }

    /**
     * Keys use the string form of the id so they can be looked up with the string tmdbId values
     * used elsewhere. The first entry for an id wins, null entries are skipped, and, unlike
     * distinctProvidersById, ids of zero or below are kept.
     */
    public static void indexProvidersById(
            LinkedHashMap<String, MovieSummary> byId,
            List<MovieSummary> providers
    ) {
        for (MovieSummary p : providers) {
            if (p == null) continue;
            String id = String.valueOf(p.id);
            if (!byId.containsKey(id)) byId.put(id, p);
        }
    }

    /**
     * Builds a map from group id to visibility for one playlist and user. A playlist override
     * beats the group's own flag. Groups that appear in both lists get the same value twice, and
     * overrides for groups in neither list are added last. mediaType 1 reads "VOD" groups and any
     * other value reads "SERIE".
     */
    public final LinkedHashMap<Long, Boolean> loadVisibilityMap(
            int mediaType,
            long playlistId,
            long userId
    ) {
        AppDatabase db = this.db;
        GroupDao groupDao = db.groupDao();
        GroupVisibilityDao groupVisibilityDao = db.groupVisibilityDao();
        String contentType = mediaType == 1 ? "VOD" : "SERIE";
        List<GroupEntity> allGroups = groupDao.getCustomGroupsForUser(userId, contentType);
        List<GroupEntity> categorizedGroups = groupDao.getPlaylistGroups(playlistId, userId, contentType);
        LinkedHashMap<Long, Boolean> overrideMap = groupVisibilityDao.getVisibilityMap(playlistId);
        LinkedHashMap<Long, Boolean> visibilityByGroup = new LinkedHashMap<>();
        for (GroupEntity group : allGroups) {
            if (group == null) continue;
            Long groupId = group.getId();
            Boolean override = overrideMap.get(group.getId());
            visibilityByGroup.put(groupId, override != null ? override : group.isVisible());
        }
        for (GroupEntity group : categorizedGroups) {
            if (group == null) continue;
            Long groupId = group.getId();
            Boolean override = overrideMap.get(group.getId());
            visibilityByGroup.put(groupId, override != null ? override : group.isVisible());
        }
        // putIfAbsent keeps the values set above and adds only overrides for groups not yet in the
        // map.
        if (!overrideMap.isEmpty()) {
            for (Map.Entry<Long, Boolean> entry : overrideMap.entrySet()) {
                visibilityByGroup.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        return visibilityByGroup;
    }

    /**
     * Key is playlistId|localId; putIfAbsent keeps the first copy, so rows from earlier sources
     * keep both their place and their instance when later searches return them again.
     */
    public static void addFilmsByKey(@NonNull LinkedHashMap<String, FilmEntity> out,
                                     @Nullable List<FilmEntity> rows) {
        if (rows == null || rows.isEmpty()) return;
        for (FilmEntity row : rows) {
            if (row == null) continue;
            out.putIfAbsent(row.playlistId + "|" + row.localId, row);
        }
    }

    /**
     * Same merging as addFilmsByKey, keyed by seriesId|id.
     */
    public static void addSeriesByKey(@NonNull LinkedHashMap<String, SerieEntity> out,
                                      @Nullable List<SerieEntity> rows) {
        if (rows == null || rows.isEmpty()) return;
        for (SerieEntity row : rows) {
            if (row == null) continue;
            out.putIfAbsent(row.seriesId + "|" + row.id, row);
        }
    }

    /**
     * True once the map holds CACHE_SIZE_ITEMS (180) entries; lookupMatch uses it as the cap on
     * gathered candidate rows.
     */
    public static boolean isCacheFull(@NonNull LinkedHashMap<?, ?> map) {
        return map.size() >= CACHE_SIZE_ITEMS;
    }

    /**
     * A missing or non-positive group id counts as visible, as does a group absent from the map;
     * only an explicit false hides a row.
     */
    public static boolean isGroupVisible(@Nullable Long groupId, LinkedHashMap<Long, Boolean> visibilityByGroup) {
        if (groupId == null || groupId <= 0L) return true;
        Boolean visible = visibilityByGroup.get(groupId);
        return visible == null || visible;
    }

    /** Ids of groups marked visible, or {@code null} when no visibility information exists. */
    @Nullable
    public static LinkedHashSet<Long> enabledGroupIds(LinkedHashMap<Long, Boolean> visibilityByGroup) {
        // Callers can tell "no data" (null) from "every known group hidden" (an empty set).
        if (visibilityByGroup.isEmpty()) return null;
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        for (Map.Entry<Long, Boolean> entry : visibilityByGroup.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) ids.add(entry.getKey());
        }
        return ids;
    }

    @Nullable
    public static Integer parseYear(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return null;
        Matcher m = YEAR_PATTERN.matcher(value);
        Integer year = null;
        while (m.find()) {
            try { year = Integer.parseInt(m.group()); } catch (NumberFormatException ignored) { return null; }
        }
        return year;
    }

    @NonNull
    public static LookupResult emptyResult() {
        // A new result each time, with no items, not exact and with no artwork.
        return new LookupResult(Collections.emptyList(), false, null, null);
    }

    /**
     * Entries older than CACHE_TTL_STRONG_MS are removed when read; a missing key and an expired
     * entry both return null.
     */
    @Nullable
    public static Object getCached(LruCache<String, CacheEntry2> cache, String key) {
        CacheEntry2 entry = cache.get(key);
        Object value = null;
        if (entry != null) {
            if (System.currentTimeMillis() - entry.timestamp > CACHE_TTL_STRONG_MS) {
                cache.remove(key);
            } else {
                value = entry.value;
            }
        }
        return value;
    }

    /**
     * Results with matches live CACHE_TTL_WEAK_MS (5 h) and empty ones METADATA_CACHE_TTL_MS (12
     * h). For example, a result with matches stored 6 hours ago is removed and null is returned,
     * while an empty one of the same age is still served.
     */
    public final LookupResult getCachedResult(String key) {
        CacheEntry2 entry = resultCache.get(key);
        if (entry == null || entry.value == null) return null;
        LookupResult result = (LookupResult) entry.value;
        long ttl = result.hasMatches() ? CACHE_TTL_WEAK_MS : METADATA_CACHE_TTL_MS;
        if (System.currentTimeMillis() - entry.timestamp > ttl) {
            resultCache.remove(key);
            return null;
        }
        return result;
    }

    /**
     * Makes one request per non-null series, with poster and backdrop from the provider whose
     * string id equals the series tmdbId, as built by indexProvidersById. Without a usable tmdbId,
     * no provider art is attached.
     */
    public static List<LoadRequest> buildSerieRequests(
            LinkedHashMap<String, MovieSummary> providersById,
            @Nullable List<SerieEntity> series
    ) {
        if (series == null || series.isEmpty()) return Collections.emptyList();
        List<LoadRequest> out = new ArrayList<>();
        for (SerieEntity serie : series) {
            if (serie == null) continue;
            String tmdbId = nullIfBlank(serie.tmdbId);
            MovieSummary provider = tmdbId != null ? providersById.get(tmdbId) : null;
            // The title uses imdbId first and title as the fallback, the same order as
            // serieDisplayName.
            String name = serie.imdbId;
            if (TextUtils.isEmpty(name)) name = serie.title;
            out.add(new LoadRequest(
                    tmdbId,
                    trimOrEmpty(name),
                    serie.plot,
                    serie.studio,
                    parseDoubleOrZero(serie.rating),
                    provider != null ? provider.posterPath : null,
                    provider != null ? provider.backdropPath : null,
                    nullIfPlaceholder(serie.tvgId),
                    nullIfPlaceholder(serie.rating),
                    true,
                    2,
                    Collections.singletonList(serie)
            ));
        }
        return out;
    }

    /**
     * Turns provider summaries into display rows and decides for each one whether it is matched,
     * pending or skipped. Local rows found by tmdb id win over a cached LookupResult for artwork
     * and items. The film and series branches differ only in the entity type and the helpers used.
     */
    public final List<LoadRequest> buildItems(
            int mediaType,
            @NonNull List<MovieSummary> providers,
            @NonNull Map<String, List<FilmEntity>> localByFilmTmdbId,
            @NonNull Map<String, List<SerieEntity>> localBySerieTmdbId,
            @NonNull Set<String> excluded,
            @NonNull WaveFiltersUpdate filters,
            long playlistId,
            long userId
    ) {
        if (providers.isEmpty()) return Collections.emptyList();
        List<LoadRequest> out = new ArrayList<>();
        for (MovieSummary p : providers) {
            if (p == null) continue;
            // The id is used as a string so it can be compared with excluded and with the keys of
            // the local maps.
            String tmdbId = String.valueOf(p.id);
            if (excluded.contains(tmdbId)) continue;
            // An id of 0 becomes "0", which nullIfBlank treats as absent, so such a provider is
            // looked up under the title-and-year form of the key.
            LookupResult cache = getCachedResult(cacheKey(mediaType, playlistId, userId, tmdbId, p.title, p.releaseDate));
            boolean requireMatch = filters.requireMatch;
            String providerName = p.title;

            if (mediaType == 1) {
                List<FilmEntity> locals = localByFilmTmdbId.get(tmdbId);
                boolean matched = (locals != null && !locals.isEmpty())
                        || (cache != null && cache.hasMatches());
                // Pending means no local rows, no cached matches and no cached result at all; a
                // cached empty result marks the provider as checked and unmatched rather than
                // pending.
                boolean pending = !matched && cache == null;
                // With requireMatch set, unmatched providers, including pending ones, are left
                // out.
                if (requireMatch && !matched) continue;

                boolean cacheHasFlag = cache != null && cache.hasArtwork();

                // Local rows supply artwork when present; otherwise the cached result does, but
                // only if it reports hasArtwork.
                String matchedName = (matched && locals != null && !locals.isEmpty())
                        ? firstFilmName(locals)
                        : cacheHasFlag ? cache.cover : null;

                String matchedTitle = (matched && locals != null && !locals.isEmpty())
                        ? firstFilmTitle(locals)
                        : cacheHasFlag ? cache.backdrop : null;

                // The local list with nulls removed wins; otherwise the cached items, even when
                // that result is empty, and finally an empty list.
                List<?> resolvedLocals = matched && locals != null && !locals.isEmpty()
                        ? nonNullList(locals)
                        : cache != null ? cache.items : Collections.emptyList();

                // Reads only the cached result, so this flag can be set even when local rows
                // supplied the art and items.
                boolean isStrong = cache != null && cache.hasMatches() && !cache.exact;

                out.add(new LoadRequest(tmdbId, trimOrEmpty(providerName), p.overview, p.releaseDate,
                        p.voteAverage, p.posterPath, p.backdropPath,
                        matchedName, matchedTitle, matched, pending,
                        isStrong,
                        mediaType, resolvedLocals));
            } else {
                // Mirrors the film branch, using the series map and the series artwork helpers.
                List<SerieEntity> locals = localBySerieTmdbId.get(tmdbId);
                boolean matched = (locals != null && !locals.isEmpty())
                        || (cache != null && cache.hasMatches());
                boolean pending = !matched && cache == null;
                if (requireMatch && !matched) continue;

                boolean cacheHasFlag = cache != null && cache.hasArtwork();

                String matchedName = (matched && locals != null && !locals.isEmpty())
                        ? firstSerieName(locals)
                        : cacheHasFlag ? cache.cover : null;

                String matchedTitle = (matched && locals != null && !locals.isEmpty())
                        ? firstSerieTitle(locals)
                        : cacheHasFlag ? cache.backdrop : null;

                List<?> resolvedLocals = matched && locals != null && !locals.isEmpty()
                        ? nonNullList(locals)
                        : cache != null ? cache.items : Collections.emptyList();

                boolean isStrong = cache != null && cache.hasMatches() && !cache.exact;

                out.add(new LoadRequest(tmdbId, trimOrEmpty(providerName), p.overview, p.releaseDate,
                        p.voteAverage, p.posterPath, p.backdropPath,
                        matchedName, matchedTitle, matched, pending,
                        isStrong,
                        mediaType, resolvedLocals));
            }
        }
        return out;
    }

    /**
     * Null or empty text gives ""; anything else is trimmed.
     */
    public static String trimOrEmpty(@Nullable String value) {
        return TextUtils.isEmpty(value) ? "" : value.trim();
    }

    /**
     * Runs one lookup and returns candidates best first; cancellation checks sit before each
     * database or index step. exact is set only when the top score is at least 4000. Without a
     * usable id and without title tokens, it returns an empty result before touching the database.
     */
    @NonNull
    public final LookupResult lookupMatch(
            int mediaType,
            long playlistId,
            long userId,
            @Nullable String tmdbId,
            @Nullable String title,
            @Nullable String releaseDate
    ) {
        boolean isFilm = mediaType == 1;
        throwIfCancelled();
        String safeTmdbId = nullIfBlank(tmdbId);
        Integer year = parseYear(releaseDate);
        if (year == null) year = parseYear(title);
        List<String> tokens = tokenize(title);

        String joinedTokens = joinTokens(tokens);
        List<String> leadingTokens;
        // Picks up to three distinct tokens of at least three characters, taken in the order the
        // sort gives, to drive the LIKE searches.
        if (!tokens.isEmpty()) {
            LinkedHashSet<String> unique = new LinkedHashSet<>(tokens);
            ArrayList<String> uniqueTokens = new ArrayList<>(unique);
            uniqueTokens.sort(new a_2(17));
            List<String> buffer = new ArrayList<>();
            for (String token : uniqueTokens) {
                if (token.length() < 3) continue;
                buffer.add(token);
                if (buffer.size() >= 3) break;
            }
            leadingTokens = buffer;
        } else {
            leadingTokens = Collections.emptyList();
        }

        ContentGroup ctx = new ContentGroup(
                safeTmdbId,
                tokens,
                joinedTokens,
                leadingTokens,
                year,
                1
        );
        // hasContent on the ContentGroup decides whether a title search is possible; with neither
        // an id nor content there is nothing to match on.
        if (TextUtils.isEmpty(safeTmdbId) && !ctx.hasContent()) return emptyResult();

        SearchIndexManager cache = this.searchIndex;
        AppDatabase db = this.db;

        if (isFilm) {
            throwIfCancelled();
            LinkedHashMap<Long, Boolean> visibility = loadVisibilityMap(
                    1, playlistId, userId
            );
            LinkedHashSet<Long> allowedGroupIds = enabledGroupIds(visibility);
            LinkedHashMap<String, FilmEntity> rows = new LinkedHashMap<>();
            throwIfCancelled();
            // Exact id hits go in first, so they lead the merged rows and keep their place if
            // later searches return them again.
            if (!TextUtils.isEmpty(safeTmdbId)) {
                List<FilmEntity> byTmdb = db.filmDao()
                        .findByTmdbIds(Collections.singletonList(safeTmdbId), playlistId, userId);
                addFilmsByKey(rows, byTmdb);
            }
            // Title searches run only while fewer than 180 rows are gathered and the query has
            // content.
            if (!isCacheFull(rows) && ctx.hasContent()) {
                // With the index ready, a token search returns at most 80 rows limited to the
                // enabled groups. Otherwise indexing is requested and this lookup relies on the
                // LIKE searches alone.
                if (cache.isReady(playlistId, ContentType.FILMS)) {
                    List<FilmEntity> token = this.searchIndex.searchFilms(
                            userId,
                            playlistId,
                            joinedTokens,
                            0,
                            80,
                            "title",
                            allowedGroupIds
                    );
                    addFilmsByKey(rows, token);
                } else {
                    this.searchIndex.ensureIndexed(userId, playlistId, EnumSet.of(ContentType.FILMS),
                            "my_wave_lazy_lookup_film");
                }
                // Each leading token becomes a %token% LIKE search; the loop stops once the
                // 180-row cap is reached.
                for (String leading : leadingTokens) {
                    if (isCacheFull(rows)) break;
                    throwIfCancelled();
                    List<FilmEntity> soft = db.filmDao()
                            .searchByName(playlistId, userId, StringUtils.wrapWith("%", leading, "%"));
                    addFilmsByKey(rows, soft);
                }
            }
            if (rows.isEmpty()) return emptyResult();
            ArrayList<FilmItem> filmCtx = new ArrayList<>();
            for (FilmEntity entity : rows.values()) {
                throwIfCancelled();
                if (entity == null) continue;
                // Rows from the id and LIKE searches are not filtered by group, so visibility is
                // checked again here for every candidate.
                if (!isGroupVisible(entity.groupId, visibility)) continue;
                int value = scoreCandidate(ctx, entity.tmdbId, entity.name, entity.releaseDate);
                // Rows that score 0 are dropped, so a known year mismatch or no shared token
                // removes them.
                if (value <= 0) continue;
                filmCtx.add(new FilmItem(entity, value));
            }
            if (filmCtx.isEmpty()) return emptyResult();
            filmCtx.sort(new a_2(16));
            List<FilmEntity> best = new ArrayList<>(filmCtx.size());
            for (FilmItem entry : filmCtx) {
                throwIfCancelled();
                best.add(entry.film);
            }
            // 4000 is the SCORE_EXACT_TMDB value; an overlap score reaches it only with 22 or more
            // shared tokens in the strong branch.
            boolean matched = !filmCtx.isEmpty() && filmCtx.get(0).index >= 4000;
            return new LookupResult(nonNullList(best), matched, firstFilmName(best),
                    firstFilmTitle(best));
        } else {
            // Mirrors the film branch with series DAOs; rows are scored by their display name and
            // by the studio field as the date.
            throwIfCancelled();
            LinkedHashMap<Long, Boolean> visibility = loadVisibilityMap(
                    2, playlistId, userId
            );
            LinkedHashSet<Long> allowedGroupIds = enabledGroupIds(visibility);
            LinkedHashMap<String, SerieEntity> rows = new LinkedHashMap<>();
            throwIfCancelled();
            if (!TextUtils.isEmpty(safeTmdbId)) {
                List<SerieEntity> byTmdb = db.serieDao()
                        .findByTmdbIds(Collections.singletonList(safeTmdbId), playlistId, userId);
                addSeriesByKey(rows, byTmdb);
            }
            if (!isCacheFull(rows) && ctx.hasContent()) {
                if (cache.isReady(playlistId, ContentType.SERIES)) {
                    List<SerieEntity> token = this.searchIndex.searchSeries(
                            userId,
                            playlistId,
                            joinedTokens,
                            0,
                            80,
                            "title",
                            allowedGroupIds
                    );
                    addSeriesByKey(rows, token);
                } else {
                    this.searchIndex.ensureIndexed(userId, playlistId, EnumSet.of(ContentType.SERIES),
                            "my_wave_lazy_lookup_series");
                }
                for (String leading : leadingTokens) {
                    if (isCacheFull(rows)) break;
                    throwIfCancelled();
                    List<SerieEntity> soft = db.serieDao()
                            .searchByName(playlistId, userId, StringUtils.wrapWith("%", leading, "%"));
                    addSeriesByKey(rows, soft);
                }
            }
            if (rows.isEmpty()) return emptyResult();
            ArrayList<SerieItem> serieCtx = new ArrayList<>();
            for (SerieEntity entity : rows.values()) {
                throwIfCancelled();
                if (entity == null || !isGroupVisible(entity.groupId, visibility)) continue;
                // The studio field is the same one parseReleaseDateMillis reads as the series
                // date.
                int value = scoreCandidate(ctx, entity.tmdbId, serieDisplayName(entity), entity.studio);
                if (value <= 0) continue;
                serieCtx.add(new SerieItem(entity, value));
            }
            if (serieCtx.isEmpty()) return emptyResult();
            serieCtx.sort(new a_2(15));
            List<SerieEntity> best = new ArrayList<>(serieCtx.size());
            for (SerieItem entry : serieCtx) {
                throwIfCancelled();
                best.add(entry.serie);
            }
            // The same 4000 threshold as for films decides exact.
            boolean matched = !serieCtx.isEmpty() && serieCtx.get(0).index >= 4000;
            return new LookupResult(nonNullList(best), matched, firstSerieName(best),
                    firstSerieTitle(best));
        }
    }

    /** Scores how well a local candidate matches the query; 0 means no match. */
    public static int scoreCandidate(
            ContentGroup ctx,
            @Nullable String tmdbId,
            @Nullable String title,
            @Nullable String releaseDate
    ) {
        // An equal id returns the top score at once, before any title or year check.
        String safeTmdbId = nullIfBlank(tmdbId);
        if (!TextUtils.isEmpty(ctx.title) && !TextUtils.isEmpty(safeTmdbId) && ctx.title.equals(safeTmdbId)) {
            return SCORE_EXACT_TMDB;
        }
        if (!ctx.hasContent() || TextUtils.isEmpty(title)) return 0;

        // A known year on both sides that differs rejects the row: a query for 1999 against a row
        // dated 2021 scores 0. If either year is missing, the row is scored without a bonus.
        Integer year = parseYear(releaseDate);
        if (year == null) year = parseYear(title);
        if (ctx.count != null && year != null && !ctx.count.equals(year)) {
            return 0;
        }

        // From here ctx.items and ctx.link hold the looked-up title, while queryTokens
        // and queryTitle are built from the local row's title passed in as title.
        List<String> queryTokens = tokenize(title);
        // A local title that tokenizes to nothing, for example only tags and a year, cannot match.
        if (queryTokens.isEmpty()) return 0;

        String queryTitle = joinTokens(queryTokens);
        if (queryTitle.isEmpty()) return 0;

        int bonus = 0;
        if (ctx.count != null && year != null && ctx.count.equals(year)) bonus += SCORE_YEAR_MATCH;

        String candidateTitle = ctx.link;
        if (candidateTitle.equals(queryTitle)) {
            return Math.max(SCORE_EXACT_MATCH + bonus, SCORE_MIN);
        }

        List<String> candidateTokens = ctx.items;
        Set<String> querySet = new LinkedHashSet<>(queryTokens);
        int matches = 0;
        // Each occurrence in candidateTokens counts, so a repeated looked-up token that the row
        // also has counts twice.
        for (String word : candidateTokens) {
            if (querySet.contains(word)) matches++;
        }
        if (matches == 0) return 0;

        if (candidateTokens.size() == 1 && queryTokens.size() == 1
                && candidateTokens.get(0).equals(queryTokens.get(0))) {
            return Math.max(SCORE_EXACT_SINGLE + bonus, SCORE_MIN);
        }

        // Coverage is the share of each side's tokens that matched; the smaller of the two scales
        // the bonus in the overlap branches.
        float candidateCov = matches / (float) candidateTokens.size();
        float queryCov = matches / (float) queryTokens.size();
        float minCov = Math.min(candidateCov, queryCov);

        // Example: looked-up tokens [dark, knight, rises] and row tokens [the, dark, knight,
        // rises] give 3 matches, with coverage 1.0 and 0.75. The score is 1000 + 150 + 360, plus
        // 80 for containment, which is 1590, plus 80 more when the years agree.
        if (matches >= 2 && candidateCov >= 0.6f && queryCov >= 0.6f) {
            int score = SCORE_STRONG_OVERLAP
                    + Math.round(minCov * 200f)
                    + matches * 120
                    + bonus
                    + (candidateTitle.contains(queryTitle) || queryTitle.contains(candidateTitle) ? 80 : 0);
            return Math.max(score, SCORE_MIN);
        }

        // Example: 3 of 6 looked-up tokens found in a 10-token row give coverage 0.5 and 0.3,
        // failing the strong branch. The score is 800 + 36 + 270 = 1106.
        if (matches >= 3 && candidateCov >= 0.5f) {
            int score = SCORE_MODERATE_OVERLAP
                    + Math.round(minCov * 120f)
                    + matches * 90
                    + bonus;
            return Math.max(score, SCORE_MIN);
        }

        // Example: looked-up [dark, knight] against the row "the dark knight rises" gives coverage
        // 1.0 and 0.5, so the strong branch fails. The joined row title contains "dark knight",
        // giving 720 + 160 = 880.
        if (matches >= 2 && (candidateTitle.contains(queryTitle) || queryTitle.contains(candidateTitle))) {
            int score = SCORE_WEAK_OVERLAP + matches * 80 + bonus;
            return Math.max(score, SCORE_MIN);
        }

        return 0;
    }

    /**
     * Returns the list still fresh in listCache, or loads it and stores it. A null load is stored
     * as an empty list. If the loader throws, an empty list is returned and nothing is stored, so
     * the next call tries again.
     */
    public final List<?> cachedList(String key, Callable<List<?>> loader) {
        List<?> cached = (List<?>) getCached(listCache, key);
        if (cached != null) return cached;
        try {
            List<?> result = loader.call();
            if (result == null) result = Collections.emptyList();
            listCache.put(key, new CacheEntry2(result, System.currentTimeMillis()));
            return result;
        } catch (Exception exception) {
            return Collections.emptyList();
        }
    }

    /**
     * Date a series sorts by, in ms: its time in the map (series id -> time, e.g. when it was added
     * to a custom group or favourites) when present, else when it was added to the playlist.
     */
    public static long parseDateToMillis(SerieEntity serie, HashMap times) {
        // The map is read with a boxed Long key, so entries stored under Integer keys are not
        // found, and only Long values are used.
        if (serie == null) return 0L;
        Object mapped = times != null ? times.get((long) serie.seriesId) : null;
        if (mapped instanceof Long) return (Long) mapped;
        if (serie.addedAt > 0L) return serie.addedAt;
        // dateAjout is multiplied by 1000, so it is read as seconds: 1700000000 becomes
        // 1700000000000 ms; zero or below gives 0.
        return serie.dateAjout > 0 ? serie.dateAjout * 1000L : 0L;
    }
}
