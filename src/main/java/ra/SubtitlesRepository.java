/*
 * Resolves a subtitle to a playable URL in three stages: a local-store hit by cache key, then an
 * API search whose first result gives a file id, then a download request whose link is fetched and
 * stored. The result is a file URI when the file is stored, and the remote link when only storing
 * fails. It is null when there is no API key, no match, or a failed API call.
 */
package ra;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.subtitles.SubtitleKind;
import app.ui.subtitles.SubtitleProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sa.SubtitlesApi;

/**
 * The subtitles repository of the dependency graph: finds a subtitle through the OpenSubtitles
 * API, downloads the file once and keeps it in the local store, so later requests for the same
 * title, episode and languages play the stored file.
 */
public final class SubtitlesRepository extends SubtitleProvider {
    public final Context context;
    public final SubtitlesApi api;
    public final AuthStore authStore;
    public final LocalStore store;
    public final OkHttpClient client;

    public SubtitlesRepository(Context context, SubtitlesApi api, AuthStore authStore, LocalStore store, OkHttpClient client) {
        // findSubtitleUrl reads the key again on each lookup, so a key set after construction
        // still enables the search.
        super(authStore.getApiKey());
        this.context = context;
        this.api = api;
        this.authStore = authStore;
        this.store = store;
        this.client = client;
    }

    @Override
    public String findSubtitleUrl(String tmdbId, SubtitleKind kind, Integer season, Integer episode, List<String> languages) {
        String apiKey = authStore.getApiKey();
        if (apiKey == null || apiKey.isEmpty()) {
            return null;
        }
        String langs = languages == null ? "" : String.join(",", languages);
        // Cache key example: EPISODE, tmdbId "1399", season 1, episode 2 and languages [en, fr]
        // give "EPISODE_1399_1_2_en,fr". A null season or episode appears as "null".
        String key = kind.name() + "_" + tmdbId + "_" + season + "_" + episode + "_" + langs;
        File stored = store.get(key);
        if (stored != null) {
            return Uri.fromFile(stored).toString();
        }
        try {
            Map<String, String> query = new LinkedHashMap<>();
            // Episodes are searched by the show's TMDB id plus the season and episode numbers, and
            // any other kind by its own TMDB id.
            if (kind == SubtitleKind.EPISODE) {
                query.put("parent_tmdb_id", tmdbId);
                if (season != null) query.put("season_number", String.valueOf(season));
                if (episode != null) query.put("episode_number", String.valueOf(episode));
            } else {
                query.put("tmdb_id", tmdbId);
            }
            if (!langs.isEmpty()) {
                query.put("languages", langs);
            }
            long fileId = firstFileId(api.searchSubtitles(query));
            // Zero or less also covers a missing or unreadable file id from firstFileId.
            if (fileId <= 0) {
                return null;
            }
            Map<String, Object> body = new HashMap<>();
            body.put("file_id", fileId);
            JsonObject download = api.requestDownload(body);
            JsonElement link = download != null ? download.get("link") : null;
            if (link == null || link.isJsonNull() || link.getAsString().isEmpty()) {
                return null;
            }
            String url = link.getAsString();
            // try-with-resources closes the response. An unsuccessful status or a missing body
            // falls through to returning the remote link.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody content = response.body();
                if (response.isSuccessful() && content != null) {
                    return Uri.fromFile(store.put(key, content.bytes())).toString();
                }
            } catch (IOException e) {
                Log.w("SubtitlesRepository", "Subtitle file not stored, using its link", e);
            }
            // When the download or the store write fails, the remote link is still returned, so
            // playback works without the stored copy.
            return url;
        } catch (IOException e) {
            Log.w("SubtitlesRepository", "OpenSubtitles request failed", e);
            return null;
        }
    }

    /** file_id of the first file of the first result, or -1. */
    private static long firstFileId(JsonObject result) {
        // Follows data[0].attributes.files[0].file_id, and any missing or wrongly typed step
        // returns -1.
        if (result == null || !result.has("data") || !result.get("data").isJsonArray()) return -1L;
        JsonArray data = result.getAsJsonArray("data");
        if (data.size() == 0 || !data.get(0).isJsonObject()) return -1L;
        JsonObject attributes = data.get(0).getAsJsonObject().getAsJsonObject("attributes");
        if (attributes == null || !attributes.has("files") || !attributes.get("files").isJsonArray()) return -1L;
        JsonArray files = attributes.getAsJsonArray("files");
        if (files.size() == 0 || !files.get(0).isJsonObject()) return -1L;
        JsonElement id = files.get(0).getAsJsonObject().get("file_id");
        return id != null && !id.isJsonNull() ? id.getAsLong() : -1L;
    }
}
