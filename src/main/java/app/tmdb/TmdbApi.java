package app.tmdb;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TMDB access: the API base, the shared HTTP client, the key rules and image URL helpers. The
 * build carries no API key, so requests work only through a keyless proxy base.
 */
public final class TmdbApi {
    public static final String BASE_URL = "https://api.themoviedb.org/3";
    public static final String IMAGE_BASE_URL = "https://image.tmdb.org/t/p/";

    /** The base requests are sent to; a base other than the official API is a keyless proxy. */
    public static String baseUrl = BASE_URL;

    private static final String API_KEY = "";

    public static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(8L, TimeUnit.SECONDS)
            .readTimeout(12L, TimeUnit.SECONDS)
            .build();
    public static final OkHttpClient httpClient = HTTP_CLIENT;

    // Image widths TMDB serves for posters (0), backdrops (1) and logos (2), smallest first.
    private static final int[][] SIZES = {
            {92, 154, 185, 342, 500, 780},
            {300, 780, 1280},
            {45, 92, 154, 185, 300, 500},
    };

    private TmdbApi() {
    }

    public static boolean usesCustomProxy() {
        return !TextUtils.isEmpty(baseUrl) && !baseUrl.contains("api.themoviedb.org");
    }

    public static boolean isKeyless() {
        return usesCustomProxy();
    }

    /** True when requests can be made: through the keyless proxy, or with a key. */
    public static boolean hasNoApiKeyRequirement() {
        return usesCustomProxy() || !TextUtils.isEmpty(getApiKey(""));
    }

    public static boolean isEnabled() {
        return hasNoApiKeyRequirement();
    }

    /** The configured key without surrounding quotes, or the fallback when there is none. */
    public static String getApiKey(String fallback) {
        String key = stripQuotes(API_KEY);
        return TextUtils.isEmpty(key) ? stripQuotes(fallback) : key;
    }

    /** "\"abc\"" gives "abc"; null gives "". */
    public static String stripQuotes(@Nullable String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        return trimmed;
    }

    @Nullable
    public static String trimToNull(@Nullable String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() || "null".equals(trimmed) ? null : trimmed;
    }

    /** Whitespace runs become one space; blank text gives null. */
    @Nullable
    public static String cleanText(@Nullable String value) {
        String trimmed = trimToNull(value);
        return trimmed == null ? null : trimmed.replaceAll("\\s+", " ");
    }

    /** "w342" and "/a.jpg" give IMAGE_BASE_URL + "w342/a.jpg"; a full URL is kept; blank gives null. */
    @Nullable
    public static String buildImageUrl(String size, @Nullable String path) {
        String trimmed = trimToNull(path);
        if (trimmed == null) return null;
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed;
        return IMAGE_BASE_URL + size + (trimmed.startsWith("/") ? trimmed : "/" + trimmed);
    }

    @Nullable
    public static String imageUrl(String size, @Nullable String path) {
        return buildImageUrl(size, path);
    }

    public static String defaultTimeWindow() {
        return "week";
    }

    /**
     * Swaps the size segment of a TMDB image URL for the smallest width of the kind that covers
     * widthPx ("original" above the largest). Null when the URL is not a TMDB image URL.
     */
    @Nullable
    public static String resizeImageUrl(int kind, int widthPx, @Nullable String url) {
        int index = sizeIndex(kind, widthPx);
        return withSize(url, index < SIZES[kind].length ? "w" + SIZES[kind][index] : "original");
    }

    /** The same image one size larger than in url (for a sharper image over a quick one). */
    @Nullable
    public static String buildAlternateImageUrl(int kind, int widthPx, @Nullable String url) {
        String path = imagePath(url);
        if (path == null) return null;
        String size = url.substring(url.indexOf("/t/p/") + 5, url.length() - path.length());
        int index = SIZES[kind].length;
        for (int i = 0; i < SIZES[kind].length; i++) {
            if (size.equals("w" + SIZES[kind][i])) index = i + 1;
        }
        return withSize(url, index < SIZES[kind].length ? "w" + SIZES[kind][index] : "original");
    }

    private static int sizeIndex(int kind, int widthPx) {
        int i = 0;
        while (i < SIZES[kind].length && SIZES[kind][i] < widthPx) i++;
        return i;
    }

    // "/abc.jpg" of ".../t/p/w500/abc.jpg"; null when url is no TMDB image URL.
    @Nullable
    private static String imagePath(@Nullable String url) {
        if (TextUtils.isEmpty(url)) return null;
        int start = url.indexOf("image.tmdb.org/t/p/");
        if (start < 0) return null;
        int slash = url.indexOf('/', start + "image.tmdb.org/t/p/".length());
        return slash < 0 ? null : url.substring(slash);
    }

    @Nullable
    private static String withSize(@Nullable String url, String size) {
        String path = imagePath(url);
        return path == null ? null : IMAGE_BASE_URL + size + path;
    }

    /**
     * Cast and crew of a "movie" or "tv" title (/type/id/credits). Any failure gives two empty
     * lists.
     */
    public static CreditsResult fetchCredits(String type, String id, @Nullable String language) {
        JSONObject root = getJson(type + "/" + id.trim() + "/credits", language);
        return new CreditsResult(members(root, "cast"), members(root, "crew"));
    }

    private static List<CastMember> members(@Nullable JSONObject root, String key) {
        List<CastMember> members = new ArrayList<>();
        JSONArray array = root != null ? root.optJSONArray(key) : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            CastMember member = new CastMember();
            member.id = item.optInt("id", 0);
            member.name = cleanText(item.optString("name", null));
            member.profilePath = trimToNull(item.optString("profile_path", null));
            member.character = cleanText(item.optString("character", null));
            member.job = cleanText(item.optString("job", null));
            member.department = cleanText(item.optString("department", null));
            members.add(member);
        }
        return members;
    }

    /**
     * GET baseUrl/path as JSON, or null. Through the proxy no key is sent; otherwise a 32-hex key
     * goes in the query string and any other key as a bearer token.
     */
    @Nullable
    private static JSONObject getJson(String path, @Nullable String language) {
        boolean keyless = isKeyless();
        String apiKey = keyless ? "" : getApiKey("");
        if (!keyless && TextUtils.isEmpty(apiKey)) return null;
        boolean keyInQuery = !keyless && apiKey.matches("(?i)[a-f0-9]{32}");
        Uri.Builder uri = Uri.parse(baseUrl + "/" + path).buildUpon();
        if (keyInQuery) uri.appendQueryParameter("api_key", apiKey);
        if (!TextUtils.isEmpty(language)) uri.appendQueryParameter("language", language);
        Request.Builder request = new Request.Builder().url(uri.build().toString()).get().header("Accept", "application/json");
        if (!keyless && !keyInQuery) {
            request.header("Authorization", apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? apiKey : "Bearer " + apiKey);
        }
        try (Response response = HTTP_CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w("TmdbApi", "TMDB HTTP " + response.code() + " for " + path);
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            Log.w("TmdbApi", "TMDB fetch failed for " + path, e);
            return null;
        }
    }

    /**
     * One film's details (/movie/id with its videos, credits and images in one request). The
     * logo is the first of imageLanguages' languages that TMDB has; the trailer is the first
     * YouTube trailer. Any failure gives an empty update.
     */
    public static FilmDetailsUpdate fetchMovieDetails(String id, @Nullable String language, @Nullable String imageLanguages, @Nullable String languageTag) {
        FilmDetailsUpdate update = new FilmDetailsUpdate();
        String path = "movie/" + id.trim() + "?append_to_response=videos,credits,images"
                + (TextUtils.isEmpty(imageLanguages) ? "" : "&include_image_language=" + Uri.encode(imageLanguages));
        JSONObject root = getJson(path, TextUtils.isEmpty(languageTag) ? language : languageTag);
        if (root == null) return update;
        update.overview = cleanText(root.optString("overview", null));
        update.plot = update.overview;
        update.releaseDate = trimToNull(root.optString("release_date", null));
        update.backdropPath = trimToNull(root.optString("backdrop_path", null));
        update.voteAverage = root.optDouble("vote_average", 0d);
        if (update.voteAverage > 0d) update.rating = update.voteAverage;
        int runtime = root.optInt("runtime", 0);
        if (runtime > 0) update.duration = runtime;
        update.genre = names(root.optJSONArray("genres"), null, 3);
        update.country = names(root.optJSONArray("production_countries"), null, 2);
        JSONObject credits = root.optJSONObject("credits");
        if (credits != null) {
            update.cast = names(credits.optJSONArray("cast"), null, 5);
            update.director = names(credits.optJSONArray("crew"), "Director", 2);
        }
        JSONObject videos = root.optJSONObject("videos");
        JSONArray results = videos != null ? videos.optJSONArray("results") : null;
        for (int i = 0; results != null && i < results.length() && update.trailerKey == null; i++) {
            JSONObject video = results.optJSONObject(i);
            if (video != null && "YouTube".equalsIgnoreCase(video.optString("site")) && "Trailer".equalsIgnoreCase(video.optString("type"))) {
                update.trailerKey = trimToNull(video.optString("key", null));
            }
        }
        JSONObject images = root.optJSONObject("images");
        JSONArray logos = images != null ? images.optJSONArray("logos") : null;
        if (logos != null && logos.length() > 0) {
            String[] order = TextUtils.isEmpty(imageLanguages) ? new String[]{"null"} : imageLanguages.split(",");
            for (String lang : order) {
                for (int i = 0; i < logos.length() && update.logoUrl == null; i++) {
                    JSONObject logo = logos.optJSONObject(i);
                    if (logo == null) continue;
                    String iso = logo.isNull("iso_639_1") ? "null" : logo.optString("iso_639_1");
                    if (lang.trim().equals(iso)) {
                        update.logoUrl = buildImageUrl("w500", trimToNull(logo.optString("file_path", null)));
                    }
                }
            }
        }
        return update;
    }

    // "A, B" from the first limit names of array (only those with that job when job is given).
    @Nullable
    private static String names(@Nullable JSONArray array, @Nullable String job, int limit) {
        StringBuilder out = new StringBuilder();
        int count = 0;
        for (int i = 0; array != null && i < array.length() && count < limit; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || (job != null && !job.equals(item.optString("job")))) continue;
            String name = cleanText(item.optString("name", null));
            if (TextUtils.isEmpty(name)) continue;
            if (out.length() > 0) out.append(", ");
            out.append(name);
            count++;
        }
        return out.length() > 0 ? out.toString() : null;
    }

    /**
     * One series' details (/tv/id with its videos). imageLanguages is passed on as
     * include_image_language when given. Any failure gives empty details.
     */
    public static MetadataDetails fetchTvDetails(String id, @Nullable String language, @Nullable String imageLanguages, @Nullable String languageTag) {
        MetadataDetails details = new MetadataDetails();
        if (id == null || id.trim().isEmpty()) return details;
        String path = "tv/" + id.trim() + "?append_to_response=videos,images,credits"
                + (TextUtils.isEmpty(imageLanguages) ? "" : "&include_image_language=" + Uri.encode(imageLanguages));
        JSONObject root = getJson(path, TextUtils.isEmpty(languageTag) ? language : languageTag);
        if (root == null) return details;
        details.overview = cleanText(root.optString("overview", null));
        details.releaseDate = trimToNull(root.optString("first_air_date", null));
        details.backdropPath = trimToNull(root.optString("backdrop_path", null));
        details.voteAverage = root.optDouble("vote_average", 0d);
        details.genre = names(root.optJSONArray("genres"), null, 3);
        JSONObject videos = root.optJSONObject("videos");
        JSONArray results = videos != null ? videos.optJSONArray("results") : null;
        for (int i = 0; results != null && i < results.length() && details.trailerKey == null; i++) {
            JSONObject video = results.optJSONObject(i);
            if (video != null && "YouTube".equalsIgnoreCase(video.optString("site")) && "Trailer".equalsIgnoreCase(video.optString("type"))) {
                details.trailerKey = trimToNull(video.optString("key", null));
            }
        }
        details.logoUrl = firstLogo(root.optJSONObject("images"), imageLanguages);
        details.backdropUrl = buildImageUrl("original", details.backdropPath);
        details.rating = root.has("vote_average") && !root.isNull("vote_average") ? details.voteAverage : null;
        details.genres = details.genre;
        details.plot = details.overview;
        details.director = names(root.optJSONArray("created_by"), null, 2);
        JSONObject credits = root.optJSONObject("credits");
        if (credits != null) {
            details.cast = names(credits.optJSONArray("cast"), null, 5);
        }
        return details;
    }

    /** The first logo of images in the order of imageLanguages ("fr,en,null"), or null. */
    @Nullable
    private static String firstLogo(@Nullable JSONObject images, @Nullable String imageLanguages) {
        JSONArray logos = images != null ? images.optJSONArray("logos") : null;
        if (logos == null || logos.length() == 0) return null;
        String[] order = TextUtils.isEmpty(imageLanguages) ? new String[]{"null"} : imageLanguages.split(",");
        for (String lang : order) {
            for (int i = 0; i < logos.length(); i++) {
                JSONObject logo = logos.optJSONObject(i);
                if (logo == null) continue;
                String iso = logo.isNull("iso_639_1") ? "null" : logo.optString("iso_639_1");
                if (lang.trim().equals(iso)) {
                    return buildImageUrl("w500", trimToNull(logo.optString("file_path", null)));
                }
            }
        }
        return null;
    }

    /**
     * The logo of a film in the preferred image languages, as ResultWrapper(value = logo URL or
     * null, count = overview, flag = a logo was found).
     */
    public static app.ui.ResultWrapper lookupMovie(String id, @Nullable String language, @Nullable String imageLanguages, @Nullable String regionTag) {
        FilmDetailsUpdate d = fetchMovieDetails(id, language, imageLanguages, regionTag);
        return new app.ui.ResultWrapper(d.logoUrl, d.overview, d.logoUrl != null);
    }

    /** The logo of a series, as lookupMovie. */
    public static app.ui.ResultWrapper lookupSeries(String id, @Nullable String language, @Nullable String imageLanguages, @Nullable String regionTag) {
        MetadataDetails d = fetchTvDetails(id, language, imageLanguages, regionTag);
        return new app.ui.ResultWrapper(d.logoUrl, d.overview, d.logoUrl != null);
    }

    /**
     * The titles of a TMDB list endpoint (for example "movie/550/similar" or
     * "tv/1399/recommendations"), first page. Any failure gives an empty list.
     */
    public static List<MovieSummary> fetchMediaList(String path, @Nullable String language) {
        List<MovieSummary> list = new ArrayList<>();
        JSONObject root = getJson(path, language);
        JSONArray results = root != null ? root.optJSONArray("results") : null;
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null || item.optInt("id", 0) <= 0) continue;
            String title = cleanText(item.optString("title", null));
            if (TextUtils.isEmpty(title)) title = cleanText(item.optString("name", null));
            String date = trimToNull(item.optString("release_date", null));
            if (date == null) date = trimToNull(item.optString("first_air_date", null));
            list.add(new MovieSummary(item.optInt("id", 0), title, cleanText(item.optString("overview", null)), date,
                    trimToNull(item.optString("poster_path", null)), trimToNull(item.optString("backdrop_path", null)),
                    item.optDouble("vote_average", 0d)));
        }
        return list;
    }

    /**
     * Vote average (Double) and vote count (Integer) of a "movie" or "tv" title, as a
     * ResultWrapper(value = average, count = votes); both null when TMDB has none.
     */
    public static app.ui.ResultWrapper fetchVoteStats(String type, String id, @Nullable String language) {
        JSONObject root = id == null ? null : getJson(type + "/" + id.trim(), language);
        Double average = null;
        Integer votes = null;
        if (root != null) {
            int count = root.optInt("vote_count", 0);
            if (count > 0) {
                votes = count;
                average = root.optDouble("vote_average", 0d);
            }
        }
        return new app.ui.ResultWrapper(average, votes, root != null);
    }

    /** One season of a series (/tv/id/season/n) as TMDB returns it, or null on failure. */
    @Nullable
    public static JSONObject fetchTvSeason(int seasonNumber, String tvId, @Nullable String language) {
        if (tvId == null || tvId.trim().isEmpty() || seasonNumber < 0) return null;
        return getJson("tv/" + tvId.trim() + "/season/" + seasonNumber, language);
    }

    /** YouTube key of the first trailer of a "movie" or "tv" title (/type/id/videos), or null. */
    @Nullable
    public static String fetchTrailerKey(String id, String mediaPath, @Nullable String language) {
        if (id == null || id.trim().isEmpty()) return null;
        JSONObject root = getJson(mediaPath + "/" + id.trim() + "/videos", language);
        JSONArray results = root != null ? root.optJSONArray("results") : null;
        String firstYoutube = null;
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject video = results.optJSONObject(i);
            if (video == null || !"YouTube".equalsIgnoreCase(video.optString("site"))) continue;
            String key = trimToNull(video.optString("key", null));
            if (key == null) continue;
            if ("Trailer".equalsIgnoreCase(video.optString("type"))) return key;
            if (firstYoutube == null) firstYoutube = key;
        }
        return firstYoutube;
    }

    /**
     * TMDB ids of the films ("movie") and series ("tv") a person played in or worked on
     * (/person/id/combined_credits), each once, in TMDB's order. Empty lists on failure.
     */
    public static List<List<String>> fetchPersonCreditIds(String personId, @Nullable String language) {
        List<String> movies = new ArrayList<>();
        List<String> shows = new ArrayList<>();
        JSONObject root = personId == null ? null : getJson("person/" + personId.trim() + "/combined_credits", language);
        for (String key : new String[]{"cast", "crew"}) {
            JSONArray array = root != null ? root.optJSONArray(key) : null;
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null || item.optInt("id", 0) <= 0) continue;
                String id = String.valueOf(item.optInt("id", 0));
                String media = item.optString("media_type", "");
                if ("movie".equals(media) && !movies.contains(id)) movies.add(id);
                else if ("tv".equals(media) && !shows.contains(id)) shows.add(id);
            }
        }
        List<List<String>> out = new ArrayList<>();
        out.add(movies);
        out.add(shows);
        return out;
    }

    /**
     * IMDb id ("tt...") of a "movie" or "tv" title (/type/id/external_ids), or null when TMDB has
     * none or the request fails.
     */
    @Nullable
    public static String fetchExternalImdbId(String id, String mediaPath) {
        if (id == null || id.trim().isEmpty()) return null;
        JSONObject root = getJson(mediaPath + "/" + id.trim() + "/external_ids", null);
        return root != null ? trimToNull(root.optString("imdb_id", null)) : null;
    }
}
