package com.albevo.wave_iptv;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import app.ui.DefaultHeaders;
import app.ui.FirstFrameListener;
import app.ui.PlayerErrorListener;
import app.ui.SoftwarePreferringCodecSelector;
import app.ui.VideoPlaybackRunnable;
import app.util.UrlValidationUtils;

import com.apollogroup.tvplayer.R;

/**
 * Lecteur des films et des épisodes. Un film arrive avec son URL (videoUrl) ; un épisode avec son
 * id et son extension, l'URL Xtream est construite depuis les identifiants du serveur.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    /** Mots qui marquent une piste de sous-titres forcés. */
    public static final String[] FORCED_KEYWORDS = {"forced", "forcé", "forcés", "forzado", "forçado", "erzwungen"};

    public ExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public PlayerView playerView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** User id of the playback (the save tasks read it under this name). */
    public long activeSeriesId = -1L;
    /** Playlist id of the playback. */
    public long activeEpisodeId = -1L;
    public int filmId = -1;
    public String episodeId;
    public int serieId = -1;
    public boolean isSeries;
    public boolean autoPlay = true;
    /** Set when the current stream needs software video decoding. */
    public boolean isDirty;
    public String videoUrl;
    /** Playback state reset before each new stream. */
    public boolean controlsLocked;
    public boolean isFinished;
    public boolean isVideoFallback;
    public boolean isDecoderFallback;
    public boolean hasPendingSeek;
    public boolean autoplayEnabled;
    public String currentCodec;
    public boolean offloadDisabled;
    public boolean fallbackActive;
    /** Set while the activity stops playback on purpose, so player errors are ignored. */
    public boolean isFinishing;
    /** The menu dialog on screen; its dismiss listener clears it. */
    public Dialog activeDialog;
    /** Hides the playback controls; scheduleControlsHide posts it. */
    public final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (playerView != null) {
                playerView.hideController();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_video_player);
        playerView = findViewById(R.id.player_view);

        Intent intent = getIntent();
        activeSeriesId = intent.getLongExtra("userId", -1L);
        activeEpisodeId = intent.getLongExtra("playlistId", -1L);
        filmId = intent.getIntExtra("filmId", -1);
        episodeId = intent.getStringExtra("episodeId");
        serieId = intent.getIntExtra("serieId", -1);
        isSeries = episodeId != null;

        String url = intent.getStringExtra("videoUrl");
        if (TextUtils.isEmpty(url) && isSeries) {
            url = buildEpisodeUrl(intent);
        }
        if (TextUtils.isEmpty(url)) {
            Log.e("VideoPlayerActivity", "Aucune URL disponible pour la lecture");
            Toast.makeText(this, getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Saved progress is used only when the caller found an unwatched item with progress.
        handler.post(new VideoPlaybackRunnable(this, intent.getBooleanExtra("should_resume", false),
                intent.getLongExtra("start_position", 0L), url, 0L));
    }

    /** server/series/username/password/episodeId.extension; an empty extension means mp4. */
    public final String buildEpisodeUrl(Intent intent) {
        String serverUrl = UrlValidationUtils.trimTrailingSlashes(intent.getStringExtra("serverUrl"));
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        if (TextUtils.isEmpty(serverUrl) || username == null || password == null) {
            return null;
        }
        String extension = intent.getStringExtra("container_extension");
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
        }
        return serverUrl + "/series/" + username + "/" + password + "/" + episodeId + "." + extension;
    }

    public final void updateTitle(String title) {
        TextView titleView = findViewById(R.id.textFilmTitle);
        if (titleView != null) {
            titleView.setText(title != null ? title : "");
        }
    }

    public final void bindFilmDetails() {
        Intent intent = getIntent();
        updateTitle(isSeries ? intent.getStringExtra("episodeTitle") : intent.getStringExtra("filmName"));
    }

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final void initializePlayer() {
        trackSelector = new DefaultTrackSelector(this);
        // Subtitles stay off unless the user turned them on by default; choosing a track re-enables them.
        boolean subtitlesOn = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("subtitles_enabled_default", false);
        trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitlesOn));
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setMediaCodecSelector(buildMediaCodecSelector(this));
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(new DefaultHeaders());
        player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, httpFactory)))
                .build();
        player.addAnalyticsListener(new FirstFrameListener(this));
        player.addListener(new PlayerErrorListener(this));
        playerView.setPlayer(player);
    }

    public final void playUrl(String url) {
        videoUrl = url;
        if (player == null) {
            initializePlayer();
        }
        Log.d("VideoPlayerActivity", "playUrl: " + VideoPlayerActivity.extractHost(url));
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(autoPlay);
    }

    /** Rebuilds the player (after a decoder change) and resumes the current URL where it was. */
    public final void restartPlayer(String reason) {
        long position = player != null ? player.getCurrentPosition() : 0L;
        Log.d("VideoPlayerActivity", "restartPlayer: " + reason);
        if (player != null) {
            player.release();
            player = null;
        }
        playUrl(videoUrl);
        player.seekTo(position);
    }

    /** A video decoder failure retries once with software decoders; other errors are not handled here. */
    public static boolean handleVideoDecodeError(VideoPlayerActivity activity, PlaybackException error) {
        int code = error.errorCode;
        if (activity.isDirty || (code != PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                && code != PlaybackException.ERROR_CODE_DECODING_FAILED)) {
            return false;
        }
        activity.isDirty = true;
        activity.restartPlayer("video-decode-fallback");
        return true;
    }

    public static Throwable getRootCause(Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    /** After a menu closes, the controls hide again once the player view's show timeout has passed. */
    public final void scheduleControlsHide() {
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, playerView != null ? playerView.getControllerShowTimeoutMs() : 0L);
    }

    /** The playback settings dialog closed: focus goes back to the player and the controls hide. */
    public final void onPlaybackSettingsDismissed() {
        if (playerView != null) {
            playerView.requestFocus();
        }
        scheduleControlsHide();
    }

    public final void onPlaybackStarted() {
        isFinished = false;
    }

    public static MediaCodecSelector buildMediaCodecSelector(VideoPlayerActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        return new SoftwarePreferringCodecSelector(activity,
                prefs.getBoolean("prefer_software_video_decoders_vod", false),
                prefs.getBoolean("prefer_software_audio_decoders_vod", false));
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    public static String extractHost(String url) {
        try {
            String host = android.net.Uri.parse(url).getHost();
            return host != null ? host : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        isFinishing = true;
        if (player != null) {
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
