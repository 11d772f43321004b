/*
 * Supplies a result on demand, chosen by kind. Kind 0 returns person details for personId and
 * language. It first tries an in-memory LRU cache with a 30-minute age limit, then makes a
 * blocking OkHttp request to the TMDB person endpoint and parses the JSON reply. Every failure
 * there yields an all-null TmdbPersonDetails, which is cached just like a real result. Kind 1
 * passes personId, language and the string stored in source to TmdbApi.fetchTvDetails. Both kinds
 * can block the calling thread.
 */
package app.lookup;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;

import app.tmdb.TmdbApi;
import app.tmdb.TmdbPersonDetails;

import java.io.IOException;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Supplies cached TMDB person details (kind 0) or TMDB series details (kind 1). */
public final class TmdbPersonFetcher implements Supplier {
    public final int kind;
    public final Object source;
    public final String language;
    public final String personId;

    public TmdbPersonFetcher(AppCacheManager source, String personId, String language) {
        this.kind = 0;
        this.source = source;
        this.personId = personId;
        this.language = language;
    }

    /**
     * Kind 1: the third argument is kept in source and given to fetchTvDetails as its fourth
     * argument.
     */
    public TmdbPersonFetcher(String personId, String language, String apiKey) {
        this.kind = 1;
        this.personId = personId;
        this.language = language;
        this.source = apiKey;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                AppCacheManager cache = (AppCacheManager) source;
                // When hasNoApiKeyRequirement() is false, empty details are returned before any
                // cache lookup, and nothing is cached.
                if (!TmdbApi.hasNoApiKeyRequirement()) {
                    return new TmdbPersonDetails(null, null, null, null, null, null);
                }
                String normalizedLanguage = language != null ? language.trim() : "";
                // The key joins the id with the trimmed language; for example, id "287" and
                // language " fr " give "person=287|lang=fr". A null language gives "lang=".
                String cacheKey = "person=" + personId + "|lang=" + normalizedLanguage;
                android.util.LruCache<String, CacheEntry> memoryCache = cache.mediumCache;
                // The age limit passed to getCached is 30 × 60 × 1000 = 1,800,000 ms.
                TmdbPersonDetails cached = (TmdbPersonDetails) AppCacheManager.getCached(memoryCache, cacheKey, 30L * 60L * 1000L);
                if (cached != null) {
                    return cached;
                }
                TmdbPersonDetails result;
                boolean usesCustomProxy = TmdbApi.usesCustomProxy();
                String apiKey = usesCustomProxy ? "" : TmdbApi.stripQuotes("");
                // Without a custom proxy, an empty key yields empty details, and those are still
                // cached below.
                if (!usesCustomProxy && TextUtils.isEmpty(apiKey)) {
                    result = new TmdbPersonDetails(null, null, null, null, null, null);
                } else {
                    // personId must be non-null here, because trim() is called on it directly.
                    String normalizedId = personId.trim();
                    // Only all-digit ids reach the network. "287" passes, while "abc" or an empty
                    // id is logged and answered with empty details.
                    if (!normalizedId.matches("\\d+")) {
                        Log.w("TmdbApi", "TMDB person details: id invalide (pas numérique): '" + normalizedId + "'");
                        result = new TmdbPersonDetails(null, null, null, null, null, null);
                    } else {
                        // A 32-hex key goes in the query string, anything else is sent as a bearer token.
                        boolean sendApiKey = !usesCustomProxy && apiKey.matches("(?i)[a-f0-9]{32}");
                        android.net.Uri.Builder builder = android.net.Uri.parse(TmdbApi.baseUrl + "/person/" + normalizedId).buildUpon();
                        if (sendApiKey) {
                            builder.appendQueryParameter("api_key", apiKey);
                        }
                        // The language parameter takes the untrimmed value, whereas the cache key
                        // uses the trimmed one.
                        if (!TextUtils.isEmpty(language)) {
                            builder.appendQueryParameter("language", language);
                        }
                        String url = builder.build().toString();
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        requestBuilder.get();
                        requestBuilder.header("Accept", "application/json");
                        if (!usesCustomProxy && !sendApiKey) {
                            // A key that already starts with "Bearer " (any case) is sent as is;
                            // otherwise the prefix is added.
                            requestBuilder.header("Authorization", apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? apiKey : "Bearer " + apiKey);
                        }
                        TmdbPersonDetails responseDetails;
                        // try-with-resources closes the response on every path, and execute()
                        // blocks until the reply arrives.
                        try (Response response = TmdbApi.HTTP_CLIENT.newCall(requestBuilder.build()).execute()) {
                            // A non-2xx status and a missing body both give empty details instead
                            // of an exception.
                            if (!response.isSuccessful()) {
                                Log.w("TmdbApi", "TMDB person details HTTP " + response.code() + " for personId=" + normalizedId);
                                responseDetails = new TmdbPersonDetails(null, null, null, null, null, null);
                            } else if (response.body() == null) {
                                responseDetails = new TmdbPersonDetails(null, null, null, null, null, null);
                            } else {
                                JSONObject root = new JSONObject(response.body().string());
                                root.optInt("id", 0);
                                String finalName = TmdbApi.trimToNull(root.optString("name", null));
                                String finalBio = TmdbApi.trimToNull(root.optString("biography", null));
                                String finalBirthday = TmdbApi.trimToNull(root.optString("birthday", null));
                                // The profile image URL is built at size w342 from profile_path.
                                String finalProfileUrl = TmdbApi.buildImageUrl("w342", root.optString("profile_path", null));
                                Double finalPopularity = null;
                                // Popularity is kept only when it is positive; a missing field or
                                // 0.0 leaves it null.
                                if (root.has("popularity")) {
                                    double popularity = root.optDouble("popularity", 0.0);
                                    if (popularity > 0.0) {
                                        finalPopularity = popularity;
                                    }
                                }
                                org.json.JSONArray alsoKnownAs = root.optJSONArray("also_known_as");
                                String finalAlsoKnownAs = null;
                                // Only the first also_known_as entry is kept, trimmed, and it
                                // becomes null if blank.
                                if (alsoKnownAs != null && alsoKnownAs.length() > 0) {
                                    finalAlsoKnownAs = TmdbApi.trimToNull(alsoKnownAs.optString(0, null));
                                }
                                responseDetails = new TmdbPersonDetails(finalName, finalBio, finalBirthday, finalProfileUrl, finalPopularity, finalAlsoKnownAs);
                            }
                        } catch (IOException | JSONException exception) {
                            Log.w("TmdbApi", "TMDB person details fetch failed for personId=" + normalizedId, exception);
                            responseDetails = new TmdbPersonDetails(null, null, null, null, null, null);
                        }
                        result = responseDetails;
                    }
                }
                // Every result reaching this line is cached, empty ones included. A later call
                // with the same key within the cache window gets this result without a new
                // request.
                AppCacheManager.putCached(memoryCache, cacheKey, result);
                return result;
            }
            default:
                Pattern pattern = com.albevo.wave_iptv.SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                String secondarySearchQuery = (String) source;
                return TmdbApi.fetchTvDetails(personId, language, null, secondarySearchQuery);
        }
    }
}
