/*
 * A Callable whose kind chooses between two tasks. Kinds 0 to 8 fetch a media list from one of
 * nine fixed TmdbApi paths in the given language. Any other kind asks the remote API for the
 * import job pending for a MAC address, which is carried in the language field. The (RemoteApi,
 * String) constructor sets kind 9, so calling it does the MAC lookup. That branch parses the first
 * job's playlist into a PlaylistSource, falls back to a source holding only a name and type, and
 * returns an ImportResult that holds null when no usable job exists. IOException and JSONException
 * propagate to the caller.
 */
package app.lookup;

import android.text.TextUtils;

import app.sync.ImportResult;
import app.sync.PlaylistSource;
import app.sync.RemoteApi;
import app.tmdb.TmdbApi;
import app.util.AppUtils;
import app.util.MultiHelper;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteCall implements Callable {
    public final int kind;
    /**
     * Holds the language for kinds 0 to 8 and the MAC address for every other kind.
     */
    public final String language;

    public RemoteCall(RemoteApi api, String language) {
        this.kind = 9;
        this.language = language;
    }

    public RemoteCall(String language, int kind) {
        this.kind = kind;
        this.language = language;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        String language = this.language;
        switch (this.kind) {
            case 0:
                return TmdbApi.fetchMediaList("tv/airing_today", language);
            case 1: {
                String baseUrl = TmdbApi.BASE_URL;
                // Trending paths append defaultTimeWindow to the path, so the window is chosen by
                // TmdbApi rather than here.
                return TmdbApi.fetchMediaList("trending/movie/" + TmdbApi.defaultTimeWindow(), language);
            }
            case 2:
                return TmdbApi.fetchMediaList("movie/popular", language);
            case 3:
                return TmdbApi.fetchMediaList("movie/top_rated", language);
            case 4:
                return TmdbApi.fetchMediaList("movie/upcoming", language);
            case 5: {
                String baseUrl = TmdbApi.BASE_URL;
                return TmdbApi.fetchMediaList("trending/tv/" + TmdbApi.defaultTimeWindow(), language);
            }
            case 6:
                return TmdbApi.fetchMediaList("tv/popular", language);
            case 7:
                return TmdbApi.fetchMediaList("tv/top_rated", language);
            case 8:
                return TmdbApi.fetchMediaList("tv/on_the_air", language);
            default:
                String normalizedMac = AppUtils.normalizeMacAddress(language);
                // An address that does not normalize fails with IllegalArgumentException before
                // any request is sent.
                if (TextUtils.isEmpty(normalizedMac)) {
                    throw new IllegalArgumentException("Invalid MAC address format");
                }
                JSONObject request = new JSONObject();
                request.put("macAddress", normalizedMac);
                JSONObject response = RemoteApi.fetchJson("mac.php", request);
                // Jobs are read from the top level first and otherwise from a nested data object.
                // If neither holds them, the result is an empty ImportResult.
                JSONArray jobs = response.optJSONArray("jobs");
                if (jobs == null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        jobs = null;
                    } else {
                        jobs = data.optJSONArray("jobs");
                    }
                }
                ImportResult result;
                if (jobs != null && jobs.length() > 0) {
                    // Only the first job is used, and any further jobs are ignored.
                    JSONObject job = jobs.optJSONObject(0);
                    if (job == null) {
                        result = new ImportResult(null);
                    } else {
                        String jobId = RemoteApi.asText(job.opt("jobId"));
                        // A job without a jobId yields an empty result even when it carries a
                        // playlist.
                        if (TextUtils.isEmpty(jobId)) {
                            result = new ImportResult(null);
                        } else {
                            JSONObject playlist = job.optJSONObject("playlist");
                            String sourceType = RemoteApi.asText(job.opt("sourceType"));
                            String playlistName = RemoteApi.asText(job.opt("playlistName"));
                            PlaylistSource source;
                            if (playlist != null) {
                                // The type is chosen by pickSourceType from the playlist's own
                                // type and the job's type.
                                String resolvedType = PlaylistSource.pickSourceType(RemoteApi.asText(playlist.opt("sourceType")), RemoteApi.asText(sourceType));
                                String nameValue = RemoteApi.asText(playlist.opt("name"));
                                String displayName = TextUtils.isEmpty(nameValue) ? RemoteApi.asText(playlistName) : nameValue;
                                String m3uUrl = RemoteApi.asText(playlist.opt("m3uUrl"));
                                // When m3uUrl is empty, the playlist's url field is used instead.
                                if (TextUtils.isEmpty(m3uUrl)) m3uUrl = RemoteApi.asText(playlist.opt("url"));
                                JSONObject xtream = playlist.optJSONObject("xtream");
                                String serverUrl = RemoteApi.asText(playlist.opt("serverUrl"));
                                // serverUrl, username and password each fall back to the nested
                                // xtream object only when empty at playlist level.
                                if (TextUtils.isEmpty(serverUrl) && xtream != null) serverUrl = RemoteApi.asText(xtream.opt("serverUrl"));
                                String username = RemoteApi.asText(playlist.opt("username"));
                                if (TextUtils.isEmpty(username) && xtream != null) username = RemoteApi.asText(xtream.opt("username"));
                                String password = RemoteApi.asText(playlist.opt("password"));
                                if (TextUtils.isEmpty(password) && xtream != null) password = RemoteApi.asText(xtream.opt("password"));
                                String epgUrl = RemoteApi.asText(playlist.opt("epgUrl"));
                                // Blank fields become null before construction, and a source that
                                // fails isValid is discarded in favour of the fallback below.
                                source = new PlaylistSource(resolvedType, displayName, m3uUrl = TextUtils.isEmpty(m3uUrl) ? null : m3uUrl, TextUtils.isEmpty(serverUrl) ? null : serverUrl, TextUtils.isEmpty(username) ? null : username, TextUtils.isEmpty(password) ? null : password, TextUtils.isEmpty(epgUrl) ? null : epgUrl);
                                if (!source.isValid()) source = null;
                            } else {
                                source = null;
                            }
                            if (source == null) {
                                String fallbackName = RemoteApi.asText(playlistName);
                                // The fallback keeps only a type and a name, using "Remote
                                // playlist" when the job has no playlistName.
                                String displayName = TextUtils.isEmpty(fallbackName) ? "Remote playlist" : fallbackName;
                                source = new PlaylistSource(PlaylistSource.pickSourceType(null, sourceType), displayName, null, null, null, null, null);
                            }
                            MultiHelper helper = new MultiHelper(jobId, source, 19);
                            result = new ImportResult(helper);
                        }
                    }
                } else {
                    result = new ImportResult(null);
                }
                return result;
        }
    }
}
