/*
 * Loads a film from the app database and starts its playback in the video player activity. The
 * film is looked up by ID, and the lookup is limited to the user and playlist when both session
 * IDs are known. The code then picks a stream URL, posts playback through the activity's handler,
 * fetches film details from the server when credentials are present, and requests related content
 * by category. On each failure path it hands a numbered VideoPlayerUiTask to the activity's UI
 * thread.
 */
package app.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.tmdb.ApiClient;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.Locale;

public final class FilmPlaybackLoader implements Runnable {
    public final VideoPlayerActivity activity;
    /**
     * These are the session IDs. If either one is -1, the session counts as unknown and the lookup
     * uses the film ID alone.
     */
    public final long userId;
    public final long playlistId;
    public final int filmId;
    /**
     * resumeFlag, startPosition and durationHint are passed unchanged to VideoPlaybackRunnable.
     */
    public final boolean resumeFlag;
    public final long startPosition;
    public final long durationHint;

    public FilmPlaybackLoader(VideoPlayerActivity videoPlayerActivity, long userId, long playlistId, int filmId, boolean resumeFlag, long startPosition, long durationHint) {
        this.activity = videoPlayerActivity;
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.resumeFlag = resumeFlag;
        this.startPosition = startPosition;
        this.durationHint = durationHint;
    }

    /**
     * Queries the database inline, and reaches the UI only by setting the activity's film field
     * and by posting tasks through the handler or runOnUiThread.
     */
    @Override
    public final void run() {
        boolean resume = this.resumeFlag;
        long position = this.startPosition;
        long duration = this.durationHint;
        String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // If the activity is null, this throws NullPointerException before any database work.
        videoPlayerActivity.getClass();
        try {
            AppDatabase instance = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
            FilmEntity filmEntity = null;
            int id = this.filmId;
            long user = this.userId;
            // Without valid session IDs, the film is read by ID only, so a film with the same ID
            // in another playlist could be returned, as the warning says.
            if (user == -1 || this.playlistId == -1) {
                Log.w("VideoPlayerActivity", "[PLAYER] Session IDs invalides, fallback getFilmById(filmId) (risque mélange playlists)");
                filmEntity = instance.filmDao().findById(id);
            } else {
                filmEntity = instance.filmDao().getFilmForPlaylist(id, user, this.playlistId);
            }
            Handler handler = videoPlayerActivity.handler;
            if (filmEntity != null) {
                videoPlayerActivity.film = filmEntity;
                Log.d("VideoPlayerActivity", "FilmEntity chargé pour panneau latéral : ID=" + filmEntity.localId + ", Nom=" + filmEntity.title + ", Catégorie ID=" + filmEntity.url + ", Genres=" + filmEntity.logo + ", Date Sortie=" + filmEntity.releaseDate);
                // Trailing slashes are stripped from the server URL so that the built path has a
                // single slash before "movie".
                String trimTrailingSlashes = UrlValidationUtils.trimTrailingSlashes(videoPlayerActivity.getIntent().getStringExtra("serverUrl"));
                String username = videoPlayerActivity.getIntent().getStringExtra("username");
                String password = videoPlayerActivity.getIntent().getStringExtra("password");
                String streamUrl = filmEntity.streamUrl;
                // When server, username and password are all present, they build the stream URL,
                // with the extension from filePath or "mp4". For example, server S, user u,
                // password p, localId 42 and no filePath give "S/movie/u/p/42.mp4". Otherwise
                // streamUrl is used, then the intent's videoUrl.
                if (!TextUtils.isEmpty(trimTrailingSlashes) && username != null && password != null) {
                    String extension = filmEntity.filePath;
                    if (extension == null || extension.isEmpty()) {
                        extension = "mp4";
                    }
                    Locale locale = Locale.US;
                    streamUrl = trimTrailingSlashes + "/movie/" + username + "/" + password + "/" + filmEntity.localId + "." + extension;
                } else if (streamUrl == null || streamUrl.trim().isEmpty()) {
                    streamUrl = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
                }
                // With no usable URL, the code posts UI task 7 and returns, so no playback,
                // metadata fetch or related-content request follows.
                if (streamUrl == null || streamUrl.trim().isEmpty()) {
                    Log.e("VideoPlayerActivity", "Aucune URL de stream disponible");
                    handler.post(new VideoPlayerUiTask(videoPlayerActivity, 7));
                    return;
                }
                videoPlayerActivity.getSharedPreferences("PlayerPreferences", 0).getLong("position_" + id, 0);
                // Playback is posted before the metadata fetch, so a later server failure does not
                // stop the film from playing.
                handler.post(new VideoPlaybackRunnable(videoPlayerActivity, resume, position, streamUrl, duration));
                String serverUrl = videoPlayerActivity.getIntent().getStringExtra("serverUrl");
                String apiUsername = videoPlayerActivity.getIntent().getStringExtra("username");
                String apiPassword = videoPlayerActivity.getIntent().getStringExtra("password");
                // Missing or blank credentials mean an M3U film, as the log says: existing
                // metadata is kept, and no API request or related-content load is made.
                if (apiUsername == null || apiUsername.trim().isEmpty() || apiPassword == null || apiPassword.trim().isEmpty()) {
                    Log.d("VideoPlayerActivity", "Film M3U - utilisation des métadonnées existantes sans appel API");
                    return;
                }
                // fetchVodInfo returns a future. On success, MovieInfoConsumer receives the film
                // and its ID. An asynchronous failure goes to LogErrorFunction instead of the
                // catch below.
                new ApiClient(serverUrl, apiUsername, apiPassword).fetchVodInfo(filmEntity.localId).thenAccept(new MovieInfoConsumer(videoPlayerActivity, filmEntity, id, 1)).exceptionally(new LogErrorFunction(id));
                String categoryId = filmEntity.categoryId;
                // Related content loads only when categoryId is non-empty.
                if (categoryId != null && !categoryId.isEmpty()) {
                    videoPlayerActivity.executor.execute(new androidx.media3.exoplayer.audio.h_2(videoPlayerActivity, categoryId, 7, videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId));
                    return;
                }
                Log.w("VideoPlayerActivity", "[RelatedContent] ID de catégorie invalide (null ou vide)");
                // With no category, UI task 29 runs on the UI thread instead.
                videoPlayerActivity.runOnUiThread(new VideoPlayerUiTask(videoPlayerActivity, 29));
                return;
            }
            // This line is reached only when no film matched, and it posts UI task 8.
            handler.post(new VideoPlayerUiTask(videoPlayerActivity, 8));
        } catch (Exception e) {
            // Any exception thrown in the try block is logged here, and then UI task 9 runs on the
            // UI thread.
            Log.e("VideoPlayerActivity", "Erreur lors du chargement du film", e);
            videoPlayerActivity.runOnUiThread(new VideoPlayerUiTask(videoPlayerActivity, 9));
        }
    }
}
