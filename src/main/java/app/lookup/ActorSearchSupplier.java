/*
 * Runs one TMDB person search page as a Supplier whose get() returns an ActorSearchResult. The
 * trimmed, lower-cased query, the page and the language form a key into the repository's
 * shortCache. On a miss, get() waits under repository.lock until at least 350 ms have passed since
 * the last request. It then builds the /search/person URL, with the key in the query or in an
 * Authorization header, parses the JSON into Person objects and caches the result. HTTP errors,
 * missing bodies and IO or JSON failures yield an empty result rather than an exception.
 */
package app.lookup;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.KnownForItem;
import app.lookup.ActorSearchResult;
import app.tmdb.Person;
import app.tmdb.TmdbApi;

public final class ActorSearchSupplier implements Supplier {

    public final AppCacheManager repository;
    public final int page;
    public final String query;
    public final String language;
    /**
     * Only its size is read, for the final log line.
     */
    public final List playlists;
    /**
     * Only written to the final log line.
     */
    public final long userId;

    public ActorSearchSupplier(AppCacheManager repository, int page, String query, String language, List playlists, long userId) {
        this.repository = repository;
        this.page = page;
        this.query = query;
        this.language = language;
        this.playlists = playlists;
        this.userId = userId;
    }

    @Override
    public final Object get() {
        AppCacheManager repository = this.repository;
        int page = this.page;
        String query = this.query;
        String language = this.language;
        List playlists = this.playlists;
        long userId = this.userId;
    
    
        ActorSearchResult result;
        // When hasNoApiKeyRequirement returns false, no cache or network work happens and the
        // requested page comes back with zero pages and no people.
        if (!TmdbApi.hasNoApiKeyRequirement()) {
            android.util.Log.w(
                    "ActorRepository",
                    "Actor search ignored: TMDB not configured");
            result = new ActorSearchResult(
                    page,
                    0,
                    java.util.Collections.emptyList());

        } else {

            // Example: query " Tom Hanks ", page 2 and language "en-US" give the key "q=tom
            // hanks|p=2|lang=en-US|adult=true"; the language is trimmed but keeps its case.
            String key = query.trim().toLowerCase();
            String lang = language != null ? language.trim() : "";
            String cacheKey = "q=" + key + "|p=" + page + "|lang=" + lang + "|adult=true";

            // A hit skips the throttle and the network; the cached result still goes through the
            // null filter below.
            ActorSearchResult cached = (ActorSearchResult) AppCacheManager.getCached(
                    repository.shortCache,
                    cacheKey,
                    300000L);

            if (cached != null) {
                int count = cached.results != null
                        ? cached.results.size()
                        : 0;

                Log.d(
                        "ActorRepository",
                        "TMDB searchPeople cache hit: query="
                                + query
                                + ", page="
                                + page
                                + ", results="
                                + count
                                + ", totalPages="
                                + cached.totalPages);

            } else {
                long sleepMs;

                // Keeps at least 350 ms between two TMDB requests
                synchronized (repository.lock) {

                    // Sleeping while holding the lock makes concurrent suppliers that share this
                    // repository queue up, each spaced from the one before; for example, a gap of
                    // 100 ms gives sleepMs 250.
                    long now = SystemClock.elapsedRealtime();
                    long gap = now - repository.lastRequestTime;

                    sleepMs = gap < 350L
                            ? 350L - gap
                            : 0L;

                    if (sleepMs > 0L) {
                        SystemClock.sleep(sleepMs);
                    }

                    // The timestamp is taken after the sleep, so the next caller measures its gap
                    // from when this request actually starts.
                    repository.lastRequestTime =
                            SystemClock.elapsedRealtime();
                }

                Log.d(
                        "ActorRepository",
                        "TMDB searchPeople network call: query="
                                + query
                                + ", page="
                                + page
                                + ", language="
                                + (language != null ? language : "default")
                                + ", includeAdult=true");

                // Keyless mode sends no credential at all; otherwise an empty key gives an empty
                // result without any request.
                boolean keyless = TmdbApi.isKeyless();
                String apiKey = keyless ? "" : TmdbApi.getApiKey("");

                if (!keyless && TextUtils.isEmpty(apiKey)) {
                    // These early empty results use page 0, unlike the unconfigured branch, which
                    // echoes the requested page; they are still cached below.
                    cached = new ActorSearchResult(0, 0, Collections.emptyList());
                } else {
                    String trimmedQuery = query.trim();
                    if (TextUtils.isEmpty(trimmedQuery)) {
                        cached = new ActorSearchResult(0, 0, Collections.emptyList());
                    } else {
                        // Pages of zero or less are requested as page 1.
                        int requestPage = page > 0 ? page : 1;
                        // A 32-digit hex key goes into the query; anything else is sent as a bearer token
                        boolean keyInQuery = !keyless && apiKey.matches("(?i)[a-f0-9]{32}");

                        Uri.Builder uriBuilder = Uri.parse(TmdbApi.baseUrl + "/search/person").buildUpon()
                                .appendQueryParameter("query", trimmedQuery)
                                .appendQueryParameter("page", String.valueOf(requestPage))
                                .appendQueryParameter("include_adult", String.valueOf(true));
                        if (keyInQuery) {
                            uriBuilder.appendQueryParameter("api_key", apiKey);
                        }
                        // The language is sent untrimmed here, although the cache key uses the
                        // trimmed form.
                        if (!TextUtils.isEmpty(language)) {
                            uriBuilder.appendQueryParameter("language", language);
                        }
                        String url = uriBuilder.build().toString();

                        Request.Builder request = new Request.Builder();
                        request.url(url);
                        request.get();
                        request.header("Accept", "application/json");
                        // The header is added only for non-hex keys; a key that already starts
                        // with "Bearer " in any letter case is sent unchanged, so "Bearer abc" and
                        // "abc" both produce "Bearer abc".
                        if (!keyless && !keyInQuery) {
                            request.header("Authorization",
                                    !apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? "Bearer ".concat(apiKey) : apiKey);
                        }

                        // try-with-resources closes the response on every path, including the
                        // exceptions caught below.
                        try (Response response = TmdbApi.httpClient.newCall(request.build()).execute()) {
                            if (!response.isSuccessful()) {
                                Log.w("TmdbApi",
                                        "TMDB people search HTTP " + response.code()
                                                + " for query='" + trimmedQuery + "'");
                                cached = new ActorSearchResult(0, 0, Collections.emptyList());
                            } else {
                                ResponseBody body = response.body();
                                if (body == null) {
                                    cached = new ActorSearchResult(0, 0, Collections.emptyList());
                                } else {
                                    JSONObject json = new JSONObject(body.string());
                                    // A missing page field falls back to the page that was
                                    // requested.
                                    int responsePage = json.optInt("page", requestPage);
                                    int responseTotalPages = json.optInt("total_pages", 0);
                                    json.optInt("total_results", 0);
                                    JSONArray results = json.optJSONArray("results");
                                    ArrayList people = new ArrayList<>();
                                    if (results != null) {
                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject item = results.optJSONObject(i);
                                            if (item == null) {
                                                continue;
                                            }
                                            // Entries without a positive id are dropped, so the
                                            // list can be shorter than the raw results array.
                                            int id = item.optInt("id", 0);
                                            if (id <= 0) {
                                                continue;
                                            }
                                            String name = TmdbApi.cleanText(item.optString("name", null));
                                            double popularity = item.optDouble("popularity", 0.0);
                                            // imageUrl builds the profile image address at size
                                            // w185 from profile_path.
                                            String profileUrl = TmdbApi.imageUrl("w185",
                                                    item.optString("profile_path", null));
                                            ArrayList knownFor = new ArrayList<>();
                                            JSONArray knownForArray = item.optJSONArray("known_for");
                                            if (knownForArray != null) {
                                                for (int j = 0; j < knownForArray.length(); j++) {
                                                    JSONObject knownForJson = knownForArray.optJSONObject(j);
                                                    if (knownForJson != null) {
                                                        int mediaId = knownForJson.optInt("id", 0);
                                                        String mediaType = knownForJson.optString("media_type", "");
                                                        // A known_for entry is kept only with a positive id
                                                        // and a non-empty media_type; its title comes from
                                                        // title, or from name when title cleans to empty.
                                                        if (mediaId > 0 && !TextUtils.isEmpty(mediaType)) {
                                                            String title = TmdbApi.cleanText(
                                                                    knownForJson.optString("title", null));
                                                            if (TextUtils.isEmpty(title)) {
                                                                title = TmdbApi.cleanText(knownForJson.optString("name", null));
                                                            }
                                                            knownFor.add(new KnownForItem(mediaId, mediaType, title));
                                                        }
                                                    }
                                                }
                                            }
                                            people.add(new Person(id, name, profileUrl, popularity, knownFor));
                                        }
                                    }
                                    cached = new ActorSearchResult(responsePage, responseTotalPages, people);
                                }
                            }
                        } catch (IOException | JSONException e) {
                            // Network and parse failures are logged and turned into an empty page
                            // 0 result.
                            Log.w("TmdbApi", "TMDB people search failed for query='" + trimmedQuery + "'", e);
                            cached = new ActorSearchResult(0, 0, Collections.emptyList());
                        }
                    }
                }

                int fresh = cached.results != null
                        ? cached.results.size()
                        : 0;

                Log.d(
                        "ActorRepository",
                        "TMDB searchPeople response: query="
                                + query
                                + ", page="
                                + page
                                + ", rawResults="
                                + fresh
                                + ", totalPages="
                                + cached.totalPages);

                // Whatever was built is cached, including the empty results from errors, so repeat
                // calls with the same key get the empty result from the cache instead of sending a
                // new request.
                AppCacheManager.putCached(
                        repository.shortCache,
                        cacheKey,
                        cached);
            }

            // Null people are skipped; no other filtering happens, which the log line records as
            // localFilter=disabled.
            List<Person> filtered = new ArrayList<>();

            if (cached.results != null) {
                for (Person item : (List<Person>) cached.results) {
                    if (item != null) {
                        filtered.add(item);
                    }
                }
            }

            int resolvedPage = cached.resolvedPage;
            int totalPages = cached.totalPages;
            int rawResults = cached.results != null
                    ? cached.results.size()
                    : 0;

            Log.d(
                    "ActorRepository",
                    "Actor search multi-playlist query="
                            + query
                            + ", page="
                            + page
                            + ", resolvedPage="
                            + resolvedPage
                            + ", totalPages="
                            + totalPages
                            + ", playlists="
                            + playlists.size()
                            + ", userId="
                            + userId
                            + ", rawResults="
                            + rawResults
                            + ", returnedResults="
                            + filtered.size()
                            + ", localFilter=disabled");
            // A new object is returned, so the list handed back is not the one stored in the
            // cache.
            result = new ActorSearchResult(resolvedPage,totalPages,filtered);
        }

        return result;
    }
}
