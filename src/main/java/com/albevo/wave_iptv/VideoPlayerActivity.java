package com.albevo.wave_iptv;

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
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import app.ui.FirstFrameListener;
import app.ui.SoftwarePreferringCodecSelector;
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
    public long initialSeekPosition;
    public boolean autoPlay = true;
    /** Set when the current stream needs software video decoding. */
    public boolean isDirty;
    public String videoUrl;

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
        // Saved progress is used only when the caller found an unwatched item with progress.
        if (intent.getBooleanExtra("should_resume", false)) {
            initialSeekPosition = intent.getLongExtra("start_position", 0L);
        }
        updateTitle(isSeries ? intent.getStringExtra("episodeTitle") : intent.getStringExtra("filmName"));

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
        playUrl(url);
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

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final void initializePlayer() {
        trackSelector = new DefaultTrackSelector(this);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setMediaCodecSelector(buildMediaCodecSelector(this));
        player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
        player.addAnalyticsListener(new FirstFrameListener(this));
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
        if (initialSeekPosition > 0L) {
            player.seekTo(initialSeekPosition);
        }
        player.setPlayWhenReady(autoPlay);
    }

    public final void onPlaybackStarted() {
        initialSeekPosition = 0L;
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
        if (player != null) {
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
