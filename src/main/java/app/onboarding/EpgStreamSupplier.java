/*
 * Finds an EPG stream for one playlist so a background job can read it. get() loads the playlist
 * row, tries the playlist's own EPG URL first and, if that fails, falls back to the server API
 * when the playlist has type "id" or full credentials. It records on the activity whether the URL
 * was tried and whether it failed, and returns null when no stream is opened. The database read
 * and blocking future calls mean get() belongs on a worker thread.
 */
package app.onboarding;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.tmdb.ApiClient;
import app.util.HttpFetcher;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Supplier;

/** Returns the EPG stream of a playlist (null if none) for background processing. */
public final class EpgStreamSupplier implements Supplier {
    public final AppIntroActivity activity;
    public final long playlistId;
    public final int apiType;

    public EpgStreamSupplier(AppIntroActivity activity, long playlistId, int apiType) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.apiType = apiType;
    }

    @Override
    public final Object get() {
        AppIntroActivity activity = this.activity;
        long playlistId = this.playlistId;
        int apiType = this.apiType;
        InputStream stream = null;
        try {
            Log.d("AppIntroActivity",
                    "EPG Background - R\u00e9cup\u00e9ration des informations de la playlist depuis la DB");
            PlaylistEntity entity = activity.appDatabase.playlistDao().getPlaylistById(playlistId);
            if (entity == null) {
                Log.w("AppIntroActivity", "Playlist introuvable dans la base de donn\u00e9es pour l'ID: " + playlistId);
            } else {
                // A null, empty or whitespace-only epgUrl goes straight to the API check without
                // setting epgUrlAttempted.
                if (entity.getEpgUrl() != null && !entity.getEpgUrl().trim().isEmpty()) {
                    try {
                        activity.epgUrlAttempted = true;
                        String url = AppIntroActivity.normalizeDownloadUrl(entity.getEpgUrl().trim());
                        Log.d("AppIntroActivity", "EPG Background - T\u00e9l\u00e9chargement EPG depuis epgUrl fournie");
                        URLConnection connection = HttpFetcher.openConnectionFollowingRedirects(new URL(url), 30000, 30000, true);
                        // On success the stream from unwrapGzip is returned at once, the API path
                        // below is skipped, and the caller must close it.
                        return HttpFetcher.unwrapGzip(connection, connection.getInputStream());
                    } catch (Exception e) {
                        Log.w("AppIntroActivity",
                                "EPG Background - epgUrl fournie invalide, fallback sur comportement par d\u00e9faut",
                                e);
                        // Only this flag marks the failure; control falls through to the API check
                        // below rather than returning.
                        activity.epgUrlFailed = true;
                    }
                }
                boolean hasCredentials = !TextUtils.isEmpty(entity.username) && !TextUtils.isEmpty(entity.password)
                        && !TextUtils.isEmpty(entity.serverUrl);
                if ("id".equals(entity.type) || hasCredentials) {
                    Log.d("AppIntroActivity", "EPG Background - Cr\u00e9ation de l'API instance");
                    ApiClient client = new ApiClient(entity.serverUrl, entity.username, entity.password);
                    Log.d("AppIntroActivity", "EPG Background - R\u00e9cup\u00e9ration du stream EPG via API");
                    // apiType 1 selects requestEpgAlternate and any other value requestEpg; get()
                    // blocks until the future completes, and any failure is caught below, leaving
                    // the result null.
                    stream = (InputStream) (apiType == 1 ? client.requestEpgAlternate().get() : client.requestEpg().get());
                }
            }
        } catch (Exception e) {
            Log.w("AppIntroActivity", "EPG background processing failed during API call", e);
        }
        return stream;
    }
}
