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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ColorOption;
import app.ui.CustomRenderersFactory;
import app.ui.DefaultHeaders;
import app.ui.DelayedAction;
import app.ui.FilmPlaybackLoader;
import app.ui.FirstFrameListener;
import app.ui.PlayerErrorListener;
import app.ui.OptionsAdapter;
import app.ui.PlayerMenuClickListener;
import app.ui.PlayerUiState;
import app.ui.ReconnectTask;
import app.ui.RelatedContentController;
import app.ui.SeekClickListener;
import app.ui.SettingsChoiceListener;
import app.ui.SubtitleTextColor;
import app.ui.TrackSelectionListener;
import app.ui.SoftwarePreferringCodecSelector;
import app.ui.VideoPlaybackRunnable;
import app.util.MultiHelper;
import app.util.UrlValidationUtils;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;
import app.bridge.DelegateHandler;
import app.ui.AudioProcessorImpl;
import app.ui.AutoFramerateState;
import app.ui.FilmPlaybackSaver;
import app.ui.Notice;
import app.ui.PlaybackWatcher;
import app.ui.RelatedContentAdapter;
import app.ui.VideoPlayerTask;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.apollogroup.tvplayer.R;

/**
 * Lecteur des films et des épisodes. Un film arrive avec son URL (videoUrl) ; un épisode avec son
 * id et son extension, l'URL Xtream est construite depuis les identifiants du serveur.
 */
public class VideoPlayerActivity extends BaseActivity {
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
    /** Hides the playback controls; scheduleControlsHide posts it (cleared after a seek). */
    public ReconnectTask hideControlsTask = new ReconnectTask(this, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_video_player);
        playerView = findViewById(R.id.player_view);
        filmNameView = findViewById(R.id.textFilmTitle);
        rightInfoText = findViewById(R.id.textClockOpacityValue);
        setupControls();
        applyClockOverlay();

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
        if (!isSeries && filmId > 0) {
            loadFilmDetails(filmId);
        }
        // The series' episodes (stored by its details screen) give Previous, Next and autoplay their episode.
        if (isSeries) {
            handler.post(playbackWatcher = new PlaybackWatcher(this)); // autoplay at the threshold, a stall or an overrun
            executor.execute(() -> {
                Map<Integer, List<EpisodeEntity>> seasons = app.ui.SeriesCache.getInstance(this).getEpisodesMap(serieId);
                handler.post(() -> {
                    episodesBySeason = seasons;
                    for (List<EpisodeEntity> season : seasons.values()) {
                        for (EpisodeEntity candidate : season) {
                            if (TextUtils.equals(candidate.id, episodeId)) currentEpisode = episode = candidate;
                        }
                    }
                    updateEpisodeNavigation();
                });
            });
        }
    }

    /** The control buttons, each with its menu action; they show and hide with the player's controller. */
    private void setupControls() {
        audioLayout = findViewById(R.id.playerControls);
        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) audioLayout::setVisibility);
        findViewById(R.id.btnRestart).setOnClickListener(new PlayerMenuClickListener(this, 0));
        findViewById(R.id.btnAutoplay).setOnClickListener(new PlayerMenuClickListener(this, 1));
        findViewById(R.id.btnAudio).setOnClickListener(new PlayerMenuClickListener(this, 2));
        findViewById(R.id.btnSubtitles).setOnClickListener(new PlayerMenuClickListener(this, 3));
        findViewById(R.id.btnSpeed).setOnClickListener(new PlayerMenuClickListener(this, 4));
        findViewById(R.id.btnAdvanced).setOnClickListener(new PlayerMenuClickListener(this, 5));
        findViewById(R.id.btnNext).setOnClickListener(new PlayerMenuClickListener(this, 7));
        findViewById(R.id.btnPrevious).setOnClickListener(new PlayerMenuClickListener(this, 8));
        findViewById(R.id.btnAspectRatio).setOnClickListener(new PlayerMenuClickListener(this, 9));
        findViewById(R.id.btnRelated).setOnClickListener(v -> showRelatedContentPanel());
        sidePanel = findViewById(R.id.relatedContentPanel);
        episodeList = findViewById(R.id.relatedContentList);
        episodeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodeAdapter = new RelatedContentAdapter(this);
        episodeList.setAdapter(episodeAdapter);
        applySubtitleStyle();
        // Autoplay follows the stored setting (the settings screen and the toggles write it).
        autoPlay = MultiHelper.getInstance(this).isAutoplayEnabled();
        updateAutoplayIndicator();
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
        DefaultRenderersFactory renderersFactory = new CustomRenderersFactory(this, this);
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(app.util.MultiTypeHandler.getInstance(this).getUserAgent())
                .setDefaultRequestProperties(new DefaultHeaders());
        player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, httpFactory))
                        .setLoadErrorHandlingPolicy(new app.ui.LoadRetryPolicy()))
                .build();
        player.addAnalyticsListener(new FirstFrameListener(this));
        player.addListener(new PlayerErrorListener(this));
        // Pauses save the film's position; the end of a film saves it and closes the player.
        player.addListener(new app.ui.PlayerEventListener(this, "VideoPlayerActivity"));
        // Once ready: the item's saved subtitle offset and track, frame rate and audio track.
        player.addListener(new app.ui.PlaybackListener(this));
        // The end of an episode plays the next one (autoplay) or closes the player; a pause saves its position.
        player.addListener(new app.ui.VideoPlayerHolder(this));
        player.setVideoFrameMetadataListener(playerController);
        playerController.player = player;
        playerView.setPlayer(player);
    }

    public final void playUrl(String url) {
        videoUrl = url;
        playbackId = url;
        fallbackUrl = url;
        if (player == null) {
            initializePlayer();
        }
        Log.d("VideoPlayerActivity", "playUrl: " + VideoPlayerActivity.extractHost(url));
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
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
        if (hideControlsTask == null) {
            hideControlsTask = new ReconnectTask(this, 0);
        }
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

    /** Leaving the player (Back, Home) saves where the film or episode stopped. */
    @Override
    protected void onPause() {
        if (player != null && !isFinishing) {
            savePlaybackProgressWithBroadcast();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isFinishing = true;
        if (player != null) {
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
    }

    // ---- Player state and helpers used by the player listeners, menus and tasks ----

    /** Playback speed labels, in the order of {@link #matrixValues}. */
    public static final String[] LABELS = {"0.5x", "0.75x", "1x", "1.25x", "1.5x", "2x"};
    /** Passthrough encodings listed in the technical info, most capable first (C.ENCODING_*). */
    public static final int[] ROLE_PRIORITY = {18, 6, 5, 17, 14, 8, 7};
    /** Standard content frame rates that detected rates snap to. */
    private static final float[] STANDARD_FRAME_RATES = {23.976f, 24f, 25f, 29.97f, 30f, 48f, 50f, 59.94f, 60f};
    /** Subtitle offsets and seek deltas stay within ±10 s; the audio offset within ±2 s. */
    private static final long MAX_SUBTITLE_OFFSET_MS = 10_000L;
    private static final long MAX_AUDIO_OFFSET_MS = 2_000L;

    /** Playback speeds the speed button cycles through; retryCount is the current index. */
    public final float[] matrixValues = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    public int retryCount = 2;
    public float playbackSpeed = 1.0f;

    public AppDatabase database;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public FilmEntity film;
    public EpisodeEntity currentEpisode;
    /** Episodes of the current series by season number. */
    public Map<Integer, List<EpisodeEntity>> episodesBySeason = new HashMap<>();
    public RelatedContentAdapter episodeAdapter;
    public String defaultTitle;
    public String streamUrl;
    /** URL that plays (playUrl), shown in the technical info. */
    public String fallbackUrl;

    public TextView filmNameView;
    public TextView rightInfoText;
    public View loadingView;
    public View audioLayout;
    public View sidePanel;
    public View sidePanelList;
    public Animation sidePanelAnimation;
    public boolean sidePanelVisible;
    public boolean pendingPanelRefresh;

    /** Audio output: device capabilities, passthrough state and the PCM processor. */
    public AudioCapabilities audioCapabilities;
    public boolean audioEnabled;
    public boolean audioEncodingSupported;
    /** Passthrough requested for the current stream. */
    public boolean frameRateSwitchPending;
    public AudioProcessorImpl audioProcessor = new AudioProcessorImpl();
    /** Audio offset in ms chosen in the audio offset dialog. */
    public long initialSeekPosition;

    /** Subtitles: offset in ms of the current content, the text renderer and the chosen track. */
    public long lastPositionMs;
    public OffsetTextRenderer textRenderer;
    public String audioLanguage;
    /** External subtitles found for the content (OpenSubtitles), added to the media item. */
    public MediaItem.SubtitleConfiguration subtitleConfig;
    public String currentSubtitleLabel;

    /** Frame rate: content rate detected for the current stream (0 when unknown). */
    public float bufferedRatio;
    public boolean fetchInProgress;
    public AutoFramerateState frameRateController;
    public boolean afrRecoveryActive;
    /** Display refresh rate applied for the content, and the one being applied. */
    public boolean autoFramerateApplied;
    public float appliedFps;
    public String appliedFpsSource;
    public float pendingFps;
    public String pendingFpsSource;
    /** Receives the applied / reset frame rate (records it or resets the display). */
    public final DelegateHandler frameRateCallback = new DelegateHandler(this, 0);
    private long afrRecoveryUntil;
    private int frameRateStrategy = Integer.MIN_VALUE;
    private final CacheManager cacheManager = new CacheManager();

    public String currentResolution;
    public int clockPosition;
    public long lastBufferMs;
    public Runnable autoHideRunnable;
    /** Reloads the related episodes panel after track changes. */
    public final Runnable episodeLoader = new Runnable() {
        @Override
        public void run() {
            refreshSidePanel();
        }
    };

    /** Autoplay of the next episode. */
    public boolean autoplayInProgress;
    public boolean autoplayTriggered;
    /** The watch of the episode that plays (each episode that starts gets its own). */
    public PlaybackWatcher playbackWatcher;
    public long autoplayStartTime2;
    public boolean backLongPressed;
    private boolean bufferingShown;

    /** Player quality settings that survive a player restart. */
    public static final class CacheManager {
        public boolean autoResolutionEnabled;
    }

    public final CacheManager getCacheManager() {
        return cacheManager;
    }

    public final void animateViews(boolean show, boolean animate, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (show) {
                view.setVisibility(View.VISIBLE);
                if (animate) {
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(200L).start();
                }
            } else if (animate) {
                final View hidden = view;
                view.animate().alpha(0f).setDuration(200L).withEndAction(() -> hidden.setVisibility(View.GONE)).start();
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /** Passthrough failed: the player goes back to PCM output, once; without passthrough there is nothing to do. */
    public static void applyAudioFallback(VideoPlayerActivity activity) {
        if (!activity.frameRateSwitchPending || activity.fallbackActive) {
            return;
        }
        activity.frameRateSwitchPending = false;
        activity.offloadDisabled = true;
        activity.fallbackActive = true;
        activity.restartPlayer("audio-fallback");
    }

    /** The style editor's preview: text size (sp, 0 the default), text and background colours, font (SUBTITLE_FONTS). */
    public static void applyCaptionStyle(TextView view, int size, int color, int background, int font) {
        if (view == null) {
            return;
        }
        view.setTextColor(color);
        view.setBackgroundColor(background);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 0 ? size : DEFAULT_SUBTITLE_SIZE);
        view.setTypeface(SUBTITLE_FONTS[font]);
    }

    /** Shows or hides the clock overlay as the settings say. */
    public final void applyClockOverlay() {
        // The settings and the player's own options store the clock options through MultiHelper.
        MultiHelper settings = MultiHelper.getInstance(this);
        boolean enabled = settings.isPlayerClockOverlayEnabled();
        if (rightInfoText != null) {
            rightInfoText.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                rightInfoText.setText(getDateTimeTitle());
                rightInfoText.setAlpha(settings.getPlayerClockOverlayAlpha() / 100f);
                app.util.AppUtils.placeClockOverlay(rightInfoText, settings);
            }
        }
    }

    /** Asks the display for a refresh rate matching the content frame rate. */
    public final void applyFrameRate(String reason, float fps) {
        if (!isValidFrameRate(fps)) {
            return;
        }
        bufferedRatio = fps;
        pendingFps = fps;
        pendingFpsSource = reason;
        Log.d("VideoPlayerActivity", "applyFrameRate(" + reason + "): " + fps);
        if (Build.VERSION.SDK_INT >= 30 && playerView != null && playerView.getVideoSurfaceView() instanceof android.view.SurfaceView) {
            android.view.Surface surface = ((android.view.SurfaceView) playerView.getVideoSurfaceView()).getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                surface.setFrameRate(fps, android.view.Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
            }
        }
        frameRateCallback.applyAutoFramerate(fps);
    }

    /** Applies the subtitle style saved in the settings to the player's subtitle view. */
    public final void applySubtitleStyle() {
        SubtitleView subtitleView = playerView != null ? playerView.getSubtitleView() : null;
        if (subtitleView == null) {
            return;
        }
        // The keys the style editor writes (SettingsChoiceListener mode 1).
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        int color = prefs.getInt("pref_subtitle_text_color", Color.WHITE);
        int background = prefs.getInt("pref_subtitle_background", Color.TRANSPARENT);
        subtitleView.setStyle(new CaptionStyleCompat(color, background, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, SUBTITLE_FONTS[prefs.getInt("pref_subtitle_font", 0)]));
        int size = prefs.getInt("pref_subtitle_size", 0);
        if (size > 0) {
            subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } else {
            subtitleView.setUserDefaultTextSize();
        }
    }

    /** Keeps forced subtitles off unless the user chose a text track. */
    public static void applyTrackSelection(VideoPlayerActivity activity, Tracks tracks) {
        if (tracks == null || activity.trackSelector == null) {
            return;
        }
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT || !group.isSelected()) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                if (group.isTrackSelected(i) && isForced(format) && activity.currentSubtitleLabel == null) {
                    activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
                    return;
                }
            }
        }
    }

    private static boolean isForced(Format format) {
        if ((format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0) {
            return true;
        }
        String label = format.label != null ? format.label.toLowerCase(Locale.ROOT) : "";
        for (String keyword : FORCED_KEYWORDS) {
            if (label.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public final void bindEpisodeDetails() {
        EpisodeEntity episode = currentEpisode;
        if (episode == null) {
            bindFilmDetails();
            return;
        }
        String title = episode.getTitle();
        updateTitle("S" + episode.season + "E" + episode.episodeNum + (TextUtils.isEmpty(title) ? "" : " - " + title));
    }

    /** PCM output with the activity's processor; offload off while passthrough is not requested. */
    public static AudioSink buildAudioSink(VideoPlayerActivity activity) {
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(activity)
                .setEnableFloatOutput(false)
                .setAudioProcessors(new AudioProcessor[]{activity.audioProcessor});
        if (!activity.frameRateSwitchPending || activity.offloadDisabled) {
            disableAudioOffload(builder);
            builder.setAudioCapabilities(withStereoCapabilities(activity.audioCapabilities));
        } else if (activity.audioCapabilities != null) {
            builder.setAudioCapabilities(activity.audioCapabilities);
        }
        return builder.build();
    }

    /** Dolby Vision content on a device without a Dolby Vision decoder is reported once. */
    public static void checkDolbyVision(VideoPlayerActivity activity) {
        Format format = activity.player != null ? activity.player.getVideoFormat() : null;
        if (format != null && MimeTypes.VIDEO_DOLBY_VISION.equals(format.sampleMimeType)) {
            Log.d("VideoPlayerActivity", "Dolby Vision: " + format.codecs);
        }
    }

    /** A pause of a film saves the position so that it can be resumed. */
    public final void checkPauseAndPush(String reason) {
        if (player == null || isSeries || filmId <= 0 || player.getPlaybackState() == 4) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (position > 0 && duration > 0) {
            Log.d("VideoPlayerActivity", "checkPauseAndPush(" + reason + "): " + position + "/" + duration);
            executor.execute(new FilmPlaybackSaver(this, filmId, position, duration, false, false));
        }
    }

    public static long clampSeekDelta(long deltaMs) {
        return Math.max(-MAX_SUBTITLE_OFFSET_MS, Math.min(MAX_SUBTITLE_OFFSET_MS, deltaMs));
    }

    public static long clampAudioOffset(long offsetMs) {
        return Math.max(-MAX_AUDIO_OFFSET_MS, Math.min(MAX_AUDIO_OFFSET_MS, offsetMs));
    }

    public static void showAudioOffset(TextView view, long offsetMs) {
        if (view != null) {
            view.setText(String.format(Locale.getDefault(), "%+d ms", offsetMs));
        }
    }

    public final void clearAfrRecovery(String reason) {
        Log.d("VideoPlayerActivity", "clearAfrRecovery: " + reason);
        afrRecoveryActive = false;
        afrRecoveryUntil = 0L;
    }

    /** Track preferences shared by every player built for this activity. */
    public final void configureTrackSelection(androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder builder) {
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        String audioLang = prefs.getString("preferred_audio_language", null);
        if (!TextUtils.isEmpty(audioLang)) {
            builder.setPreferredAudioLanguage(audioLang);
        }
        if (!cacheManager.autoResolutionEnabled) {
            builder.setForceHighestSupportedBitrate(true);
        }
        boolean subtitlesOn = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("subtitles_enabled_default", false);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitlesOn && currentSubtitleLabel == null);
    }

    public static void disableAudioOffload(DefaultAudioSink.Builder builder) {
        builder.setAudioOffloadSupportProvider((format, attributes) -> androidx.media3.exoplayer.audio.AudioOffloadSupport.DEFAULT_UNSUPPORTED);
        builder.setEnableAudioTrackPlaybackParams(false);
    }

    public final void enableControls() {
        controlsLocked = false;
        if (playerView != null) {
            playerView.setUseController(true);
        }
    }

    /** Turns subtitles on in the preferred language of the subtitle settings. */
    public final void fetchSubtitles(String label, boolean userRequested) {
        currentSubtitleLabel = label;
        if (trackSelector == null) {
            return;
        }
        String lang = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getString("open_subtitles_pref_lang", null);
        androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder builder =
                trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);
        if (!TextUtils.isEmpty(lang)) {
            builder.setPreferredTextLanguage(lang);
        }
        trackSelector.setParameters(builder.build());
        Log.d("VideoPlayerActivity", "fetchSubtitles: " + label + " lang=" + lang + " user=" + userRequested);
    }

    /** The audio track matching the saved language, channel count and MIME type, if any. */
    public final TrackSelectionOverride findAudioTrackOverride(Tracks tracks, String language, int channels, String mimeType) {
        if (tracks == null || language == null) {
            return null;
        }
        TrackSelectionOverride best = null;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                if (!language.equals(format.language)) {
                    continue;
                }
                TrackSelectionOverride candidate = new TrackSelectionOverride(group.getMediaTrackGroup(), i);
                if ((channels == -1 || format.channelCount == channels) && (mimeType == null || mimeType.equals(format.sampleMimeType))) {
                    return candidate;
                }
                if (best == null) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    /** The episode after the current one: next number in the season, else the first of a later season. */
    public final EpisodeEntity findNextEpisode() {
        return findAdjacentEpisode(1);
    }

    private EpisodeEntity findAdjacentEpisode(int direction) {
        EpisodeEntity current = currentEpisode;
        if (current == null || episodesBySeason == null) {
            return null;
        }
        List<EpisodeEntity> all = new ArrayList<>();
        List<Integer> seasons = new ArrayList<>(episodesBySeason.keySet());
        Collections.sort(seasons);
        for (Integer season : seasons) {
            List<EpisodeEntity> episodes = new ArrayList<>(episodesBySeason.get(season));
            Collections.sort(episodes, (a, b) -> Integer.compare(a.episodeNum, b.episodeNum));
            all.addAll(episodes);
        }
        for (int i = 0; i < all.size(); i++) {
            if (TextUtils.equals(all.get(i).id, current.id)) {
                int target = i + direction;
                return target >= 0 && target < all.size() ? all.get(target) : null;
            }
        }
        return null;
    }

    public final String formatChannels(String channels) {
        int count = parseIntSafe(channels);
        if (count <= 0) {
            return null;
        }
        switch (count) {
            case 1:
                return "Mono";
            case 2:
                return "Stereo";
            case 6:
                return "5.1";
            case 8:
                return "7.1";
            default:
                return count + " ch";
        }
    }

    public final String formatClockOpacity(int percent) {
        return percent + "%";
    }

    public static String formatFrameRate(float fps) {
        if (!isValidFrameRate(fps)) {
            return "";
        }
        return String.format(Locale.US, fps == Math.round(fps) ? "%.0f fps" : "%.3f fps", fps);
    }

    /** Bits per second, as text, shown in Mbps. */
    public final String formatMbps(String bps) {
        long value = parseLongSafe(bps);
        if (value <= 0) {
            return null;
        }
        return String.format(Locale.getDefault(), "%.2f Mbps", value / 1_000_000.0);
    }

    public final String formatSampleRate(String hz) {
        int value = parseIntSafe(hz);
        if (value <= 0) {
            return null;
        }
        return String.format(Locale.getDefault(), "%.1f kHz", value / 1000.0);
    }

    public final String formatSubtitleOffset(long offsetMs) {
        return String.format(Locale.getDefault(), "%+.1f s", offsetMs / 1000.0);
    }

    /** C.ENCODING_* of a passthrough-capable audio MIME type, -1 for PCM-only types. */
    public static int getAudioTypeCode(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        switch (mimeType) {
            case MimeTypes.AUDIO_AC3:
                return C.ENCODING_AC3;
            case MimeTypes.AUDIO_E_AC3:
                return C.ENCODING_E_AC3;
            case MimeTypes.AUDIO_E_AC3_JOC:
                return C.ENCODING_E_AC3_JOC;
            case MimeTypes.AUDIO_AC4:
                return C.ENCODING_AC4;
            case MimeTypes.AUDIO_DTS:
                return C.ENCODING_DTS;
            case MimeTypes.AUDIO_DTS_HD:
                return C.ENCODING_DTS_HD;
            case MimeTypes.AUDIO_TRUEHD:
                return C.ENCODING_DOLBY_TRUEHD;
            default:
                return -1;
        }
    }

    public final String getDateTimeTitle() {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date());
    }

    public final float getFrameRate() {
        return getFrameRate(player != null ? player.getVideoFormat() : null);
    }

    public final float getFrameRate(Format format) {
        if (format != null && isValidFrameRate(format.frameRate)) {
            return format.frameRate;
        }
        return bufferedRatio;
    }

    public static String getHdrLabel(Format format) {
        if (format == null) {
            return null;
        }
        if (MimeTypes.VIDEO_DOLBY_VISION.equals(format.sampleMimeType)) {
            return "Dolby Vision";
        }
        ColorInfo colorInfo = format.colorInfo;
        if (colorInfo == null) {
            return null;
        }
        if (colorInfo.colorTransfer == C.COLOR_TRANSFER_ST2084) {
            return "HDR10";
        }
        if (colorInfo.colorTransfer == C.COLOR_TRANSFER_HLG) {
            return "HLG";
        }
        return null;
    }

    /** Saved subtitle offset (ms) of one film or episode. */
    public final long getSubtitleOffset(String contentId) {
        return getSharedPreferences("PlayerPreferences", MODE_PRIVATE).getLong("subtitle_offset_" + contentId, 0L);
    }

    /** A long press on Back leaves the player after saving the position. */
    public final void handleBackLongPress() {
        if (backLongPressed) {
            return;
        }
        savePlaybackProgressAndFinish();
    }

    /** The episode ended: the next one plays when autoplay is on, else the player closes. */
    public final void handleEpisodeEnded() {
        EpisodeEntity next = findNextEpisode();
        if (autoPlay && next != null) {
            playEpisode(next);
        } else {
            savePlaybackProgressAndFinish();
        }
    }

    /** A passthrough output that fails at audio track init falls back to PCM. */
    public static boolean handlePassthroughError(VideoPlayerActivity activity, PlaybackException error) {
        int code = error.errorCode;
        if (!activity.frameRateSwitchPending || activity.fallbackActive
                || (code != PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED
                && code != PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED)) {
            return false;
        }
        applyAudioFallback(activity);
        return true;
    }

    /** A subtitle action from the subtitle dialog: select its track or show its text. */
    public final void handleSubtitleAction(Notice notice) {
        if (notice == null) {
            return;
        }
        if (notice.action != null && player != null) {
            currentSubtitleLabel = notice.text;
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setOverrideForType(new TrackSelectionOverride(notice.action.group.getMediaTrackGroup(), notice.action.trackIndex))
                    .build());
        } else if (!TextUtils.isEmpty(notice.text)) {
            Toast.makeText(this, notice.text, Toast.LENGTH_SHORT).show();
        }
    }

    /** No decoder can play the video track: retry with software decoders once. */
    public static void handleUnsupportedVideo(VideoPlayerActivity activity, Format format) {
        Log.w("VideoPlayerActivity", "Vidéo non supportée: " + format.sampleMimeType + " " + format.codecs);
        if (!activity.isDirty) {
            activity.isDirty = true;
            activity.restartPlayer("unsupported-video");
        }
    }

    public final boolean hasNextEpisode2() {
        return isSeries && findNextEpisode() != null;
    }

    /** Resolution label of a video format, with its HDR kind, e.g. "1080p HDR10". */
    public static String hdrFormatName(Format format) {
        if (format == null || format.height <= 0) {
            return null;
        }
        String hdr = getHdrLabel(format);
        return format.height + "p" + (hdr != null ? " " + hdr : "");
    }

    public final void showBufferingIndicator() {
        bufferingShown = true;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideBufferingIndicator() {
        bufferingShown = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public final void hideControls() {
        if (hideControlsTask != null) {
            handler.removeCallbacks(hideControlsTask);
        }
        if (playerView != null) {
            playerView.hideController();
        }
    }

    /** Plays a fallback URL in a fresh player. */
    public final void initFallbackPlayer(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        isVideoFallback = true;
        if (player != null) {
            player.release();
            player = null;
        }
        playUrl(url);
    }

    public final boolean isControlsTimeoutActive() {
        return afrRecoveryActive && System.currentTimeMillis() < afrRecoveryUntil;
    }

    public final boolean isOpenSubtitlesEnabled() {
        return getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("open_subtitles_enabled", false);
    }

    public final boolean isPassthroughSupported(Format format) {
        int encoding = format != null ? getAudioTypeCode(format.sampleMimeType) : -1;
        return encoding != -1 && audioCapabilities != null && audioCapabilities.supportsEncoding(encoding);
    }

    /** The position passed the auto-skip threshold (percent of the duration). */
    public static boolean isPastWatchThreshold(VideoPlayerActivity activity, long position, long duration) {
        if (duration <= 0) {
            return false;
        }
        int threshold = MultiHelper.getInstance(activity).getAutoplayEpisodeThresholdPercent(); // Preferences' "Next episode at"
        return position * 100L >= duration * (long) threshold;
    }

    public static boolean isValidFrameRate(float fps) {
        return fps >= 10f && fps <= 120f && !Float.isNaN(fps);
    }

    public final void loadDecoderPreferences() {
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        isDirty = prefs.getBoolean("prefer_software_video_decoders_vod", false);
        currentCodec = prefs.getBoolean("prefer_software_audio_decoders_vod", false) ? "software" : "hardware";
    }

    /** Loads the film of the playback in the background, shows its title and lists its category's films (related panel). */
    public final void loadFilmDetails(int id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FilmEntity loaded = AppDatabase.getInstance(getApplicationContext()).getFilmDao().findById(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            // The related films load as the player opens, and again when they mark another film than the one
                            // that plays: a related film chosen on an M3U playlist (FilmPlaybackLoader loads an Xtream one's).
                            Object marked = episodeAdapter != null ? episodeAdapter.currentItem : null;
                            boolean stale = film == null || marked instanceof FilmEntity && ((FilmEntity) marked).localId != loaded.localId;
                            film = loaded;
                            updateTitle(loaded.title);
                            if (stale && !TextUtils.isEmpty(loaded.categoryId)) {
                                executor.execute(new androidx.media3.exoplayer.audio.h_2(VideoPlayerActivity.this, loaded.categoryId, 7, activeSeriesId, activeEpisodeId));
                            }
                        }
                    }
                });
            }
        });
    }

    /** A film is ready: buffering ends and the position is saved once it plays. */
    public static void onFilmReady(VideoPlayerActivity activity) {
        activity.onPlaybackStarted();
        activity.hideBufferingIndicator();
    }

    /** Records the content frame rate of a new video format and applies it when auto frame rate is on. */
    public final void onVideoFormatDetected(Format format) {
        if (format == null || !isValidFrameRate(format.frameRate)) {
            return;
        }
        bufferedRatio = format.frameRate;
        if (frameRateStrategy != Integer.MIN_VALUE) {
            applyFrameRate("format", format.frameRate);
        }
    }

    public static int parseIntSafe(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static long parseLongSafe(String value) {
        try {
            return value == null ? -1L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public final void playNextEpisode() {
        EpisodeEntity next = findNextEpisode();
        if (next != null) {
            playEpisode(next);
        }
    }

    public final void playPreviousEpisode() {
        EpisodeEntity previous = findAdjacentEpisode(-1);
        if (previous != null) {
            playEpisode(previous);
        }
    }

    /** Switches the player to another episode of the series. */
    public final void playEpisode(EpisodeEntity episode) {
        saveWatchProgress(); // the episode left (autoplay, Next, Previous) keeps its point, as Back saves it
        autoplayInProgress = true;
        autoplayTriggered = false;
        handler.removeCallbacks(playbackWatcher);
        handler.post(playbackWatcher = new PlaybackWatcher(this));
        currentEpisode = episode;
        this.episode = episode;
        episodeId = episode.id;
        Intent intent = getIntent();
        intent.putExtra("episodeId", episode.id);
        intent.putExtra("container_extension", episode.containerExtension);
        String url = !TextUtils.isEmpty(episode.directSource) ? episode.directSource : buildEpisodeUrl(intent);
        bindEpisodeDetails();
        if (!TextUtils.isEmpty(url)) {
            playUrl(url);
        }
        updateEpisodeNavigation();
        autoplayInProgress = false;
    }

    public final void refreshControls() {
        if (playerView != null) {
            playerView.setUseController(!controlsLocked);
        }
    }

    /** Rebinds the related episodes of the side panel (when it is visible). */
    public final void refreshSidePanel() {
        if (!sidePanelVisible) {
            pendingPanelRefresh = true;
            return;
        }
        pendingPanelRefresh = false;
        if (episodeAdapter != null && currentEpisode != null && episodesBySeason != null) {
            List<EpisodeEntity> season = episodesBySeason.get(currentEpisode.season);
            episodeAdapter.updateData(season != null ? new ArrayList<>(season) : new ArrayList<>(), currentEpisode, null);
        }
    }

    public final void resetAutoFrameRate() {
        bufferedRatio = 0f;
        frameRateCallback.applyAutoFramerate(0f);
    }

    /** The display goes back to its default refresh rate; nothing is applied any more. */
    public final void resetDisplayMode(String reason) {
        Log.d("VideoPlayerActivity", "resetDisplayMode: " + reason);
        applyDefaultRefreshRate();
        autoFramerateApplied = false;
        appliedFps = 0f;
        appliedFpsSource = null;
        pendingFps = 0f;
        pendingFpsSource = null;
    }

    private void applyDefaultRefreshRate() {
        if (Build.VERSION.SDK_INT >= 30 && playerView != null && playerView.getVideoSurfaceView() instanceof android.view.SurfaceView) {
            android.view.Surface surface = ((android.view.SurfaceView) playerView.getVideoSurfaceView()).getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                surface.setFrameRate(0f, android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
            }
        }
    }

    /** Frame rate switches are allowed again for a few seconds (the display may blank meanwhile). */
    public final void resetFrameRateLock(String reason) {
        Log.d("VideoPlayerActivity", "resetFrameRateLock: " + reason);
        afrRecoveryActive = true;
        afrRecoveryUntil = System.currentTimeMillis() + 5000L;
    }

    /** Releases the player and forgets its stream. */
    public final void resetPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        textRenderer = null;
        bufferedRatio = 0f;
    }

    /** Re-enables the subtitles chosen last time for this content. */
    public static void restoreSubtitleTrack(VideoPlayerActivity activity, String contentId) {
        String lang = activity.getSharedPreferences("PlayerPreferences", MODE_PRIVATE).getString("subtitle_lang_" + contentId, null);
        if (lang != null && activity.trackSelector != null) {
            activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setPreferredTextLanguage(lang));
        }
    }

    /** Saves the position of the film or episode (watched when near the end) and leaves the player. */
    public final void savePlaybackProgressAndFinish() {
        savePlaybackProgressWithBroadcast();
        isFinishing = true;
        finish();
    }

    public final void scheduleControlsHide(long delayMs) {
        if (hideControlsTask == null) {
            hideControlsTask = new ReconnectTask(this, 0);
        }
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, delayMs);
    }

    /** Detects the frame rate of the stream off the main thread (MediaExtractor). */
    public final void scheduleFrameRateDetection(String contentId) {
        if (fetchInProgress || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        float saved = getSharedPreferences("PlayerPreferences", MODE_PRIVATE).getFloat("frame_rate_" + contentId, 0f);
        if (isValidFrameRate(saved)) {
            bufferedRatio = saved;
            return;
        }
        fetchInProgress = true;
        executor.execute(new VideoPlayerTask(this, videoUrl, 0));
    }

    /** Chooses the first supported audio track in the device language, else leaves the default. */
    public final void selectDefaultAudioTrack(Tracks tracks) {
        if (tracks == null || player == null) {
            return;
        }
        String language = Locale.getDefault().getLanguage();
        TrackSelectionOverride override = findAudioTrackOverride(tracks, language, -1, null);
        if (override != null) {
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_AUDIO).setOverrideForType(override).build());
        }
    }

    public static void setDateText(TextView view, String text) {
        if (view != null) {
            view.setText(text != null ? text : "");
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** Integer.MIN_VALUE: the display keeps its refresh rate; 0: it follows the content. */
    public final void setFrameRateStrategy(int strategy) {
        frameRateStrategy = strategy;
        if (player != null) {
            player.setVideoChangeFrameRateStrategy(strategy == Integer.MIN_VALUE
                    ? C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF : C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS);
        }
    }

    public final void setOptionState(TextView view, boolean enabled) {
        if (view != null) {
            view.setText(getString(enabled ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
        }
    }

    public final void setTextOrNotAvailable(TextView view, String text) {
        if (view != null) {
            view.setText(TextUtils.isEmpty(text) ? getString(R.string.text_na_uppercase) : text);
        }
    }

    /** The audio track was chosen by the user in this playback: nothing to restore. */
    public final boolean shouldSkipAudioRestore(Tracks tracks) {
        if (player == null || tracks == null) {
            return true;
        }
        return !player.getTrackSelectionParameters().overrides.isEmpty() || !tracks.containsType(C.TRACK_TYPE_AUDIO);
    }

    /** Lists the stream's audio tracks under its title; choosing one selects it and saves it for the content (SettingsDialogClickListener 4). */
    public static void showAudioTrackDialog(VideoPlayerActivity activity) {
        if (activity.player == null || activity.isFinishing()) return;
        ArrayList<app.player.GroupTrackRef> tracks = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            for (int i = 0; group.getType() == C.TRACK_TYPE_AUDIO && i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                tracks.add(new app.player.GroupTrackRef(format, group));
                labels.add((!TextUtils.isEmpty(format.label) ? format.label : !TextUtils.isEmpty(format.language)
                        ? new Locale(format.language).getDisplayLanguage() : "#" + (labels.size() + 1)) + " (" + format.sampleMimeType + ")");
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_audio_tracks_title)
                .setItems(labels.toArray(new String[0]), new app.ui.SettingsDialogClickListener(activity, tracks, labels, 4)).show();
    }

    public final void showSubtitleDialog() {
        showTrackDialog(this, C.TRACK_TYPE_TEXT);
    }

    private static void showTrackDialog(VideoPlayerActivity activity, int trackType) {
        if (activity.player == null || activity.isFinishing()) {
            return;
        }
        final List<TrackSelectionOverride> overrides = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        if (trackType == C.TRACK_TYPE_TEXT) {
            overrides.add(null);
            labels.add(activity.getString(R.string.player_subtitles_off));
        }
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            if (group.getType() != trackType) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                String label = !TextUtils.isEmpty(format.label) ? format.label
                        : !TextUtils.isEmpty(format.language) ? new Locale(format.language).getDisplayLanguage() : "#" + (labels.size() + 1);
                overrides.add(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                labels.add(label);
            }
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_subtitle_tracks_title).setItems(labels.toArray(new String[0]), (dialog, which) -> {
            TrackSelectionOverride override = overrides.get(which);
            androidx.media3.common.TrackSelectionParameters.Builder builder = activity.player.getTrackSelectionParameters().buildUpon();
            if (override == null) {
                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                activity.currentSubtitleLabel = null;
            } else {
                builder.setTrackTypeDisabled(trackType, false).clearOverridesOfType(trackType).setOverrideForType(override);
                Format format = override.mediaTrackGroup.getFormat(override.trackIndices.get(0));
                String contentId = activity.filmId > 0 ? String.valueOf(activity.filmId) : activity.episodeId;
                if (contentId != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit();
                    editor.putString("subtitle_lang_" + contentId, format.language);
                    activity.currentSubtitleLabel = labels.get(which);
                    editor.apply();
                }
            }
            activity.player.setTrackSelectionParameters(builder.build());
            activity.onPlaybackSettingsDismissed();
        });
        if (trackType == C.TRACK_TYPE_TEXT) {
            dialogBuilder.setNeutralButton(R.string.player_subtitle_style, (dialog, which) -> activity.showSubtitleStyleDialog())
                    .setNegativeButton(R.string.player_subtitle_sync, (dialog, which) -> activity.showSubtitleSyncDialog())
                    .setPositiveButton(R.string.player_subtitle_language, (dialog, which) -> activity.showSubtitleLanguageDialog());
        }
        dialogBuilder.show();
    }

    /** Subtitle style editor choices: sizes in sp (0 the player's default), fonts, and their labels. */
    public static final int[] SUBTITLE_SIZES = {0, 18, 30, 40};
    public static final int[] SUBTITLE_SIZE_LABELS = {R.string.subtitle_size_default, R.string.subtitle_size_small,
            R.string.subtitle_size_large, R.string.subtitle_size_extra_large};
    public static final Typeface[] SUBTITLE_FONTS = {Typeface.DEFAULT, Typeface.SERIF, Typeface.MONOSPACE};
    public static final int[] SUBTITLE_FONT_LABELS = {R.string.subtitle_font_default, R.string.subtitle_font_serif, R.string.subtitle_font_monospace};
    private static final int DEFAULT_SUBTITLE_SIZE = 22;

    /**
     * Subtitle style editor: size, background, text colour and font with a preview; OK stores them
     * (SettingsChoiceListener mode 1), which applySubtitleStyle reads.
     */
    public final void showSubtitleStyleDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_subtitle_style, null);
        TextView preview = view.findViewById(R.id.subtitleStylePreview);
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        int[] size = {prefs.getInt("pref_subtitle_size", 0)};
        int[] background = {prefs.getInt("pref_subtitle_background", Color.TRANSPARENT)};
        int[] color = {prefs.getInt("pref_subtitle_text_color", Color.WHITE)};
        int[] font = {prefs.getInt("pref_subtitle_font", 0)};
        applyCaptionStyle(preview, size[0], color[0], background[0], font[0]);
        RecyclerView sizes = styleList(view, R.id.rvSubtitleSize);
        sizes.setAdapter(new OptionsAdapter(labels(SUBTITLE_SIZE_LABELS), indexOf(SUBTITLE_SIZES, size[0]), position -> {
            size[0] = SUBTITLE_SIZES[position];
            ((OptionsAdapter) sizes.getAdapter()).setSelectedPosition(position);
            applyCaptionStyle(preview, size[0], color[0], background[0], font[0]);
            return kotlin.Unit.INSTANCE;
        }));
        styleList(view, R.id.rvSubtitleBackground).setAdapter(new OptionsAdapter(new ArrayList<>(Arrays.asList(
                new ColorOption(Color.TRANSPARENT, R.string.subtitle_background_none), new ColorOption(Color.BLACK, R.string.subtitle_background_black),
                new ColorOption(0x80000000, R.string.subtitle_background_semi))), background[0],
                new PlayerUiState(this, background, preview, size, color, font, 0)));
        styleList(view, R.id.rvSubtitleTextColor).setAdapter(new OptionsAdapter(new ArrayList<>(Arrays.asList(
                new SubtitleTextColor(Color.WHITE, R.string.subtitle_color_white), new SubtitleTextColor(Color.YELLOW, R.string.subtitle_color_yellow),
                new SubtitleTextColor(Color.GREEN, R.string.subtitle_color_green), new SubtitleTextColor(Color.CYAN, R.string.subtitle_color_cyan))), color[0],
                new PlayerUiState(this, color, preview, size, background, font, 1), (byte) 0));
        RecyclerView fonts = styleList(view, R.id.rvSubtitleFont);
        fonts.setAdapter(new OptionsAdapter(labels(SUBTITLE_FONT_LABELS), font[0], position -> {
            font[0] = position;
            ((OptionsAdapter) fonts.getAdapter()).setSelectedPosition(position);
            applyCaptionStyle(preview, size[0], color[0], background[0], font[0]);
            return kotlin.Unit.INSTANCE;
        }));
        Dialog dialog = showPlayerDialog(new app.dialog.DialogBuilder(this, R.style.TransparentDialogTheme).setTitle(R.string.subtitle_style_title).setView(view)
                .setPositiveButton(android.R.string.ok, new SettingsChoiceListener(this, size, background, color, font, 1))
                .setNegativeButton(android.R.string.cancel, null));
        // Four lists side by side: the dialog takes most of the screen's width.
        dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 3 / 4, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static RecyclerView styleList(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        return list;
    }

    private ArrayList<CharSequence> labels(int[] ids) {
        ArrayList<CharSequence> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(getString(id));
        }
        return labels;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Subtitle sync: -0.5 s / +0.5 s / reset (SeekClickListener); OK stores the offset of the item and applies it. */
    public final void showSubtitleSyncDialog() {
        String contentId = currentContentId();
        View view = getLayoutInflater().inflate(R.layout.dialog_subtitle_sync, null);
        TextView value = view.findViewById(R.id.textSubtitleOffset);
        long[] offset = {lastPositionMs};
        value.setText(formatSubtitleOffset(offset[0]));
        view.findViewById(R.id.btnSubtitleEarlier).setOnClickListener(new SeekClickListener(this, offset, value, 0));
        view.findViewById(R.id.btnSubtitleLater).setOnClickListener(new SeekClickListener(this, offset, value, 1));
        view.findViewById(R.id.btnSubtitleReset).setOnClickListener(new SeekClickListener(this, offset, value, 2));
        showPlayerDialog(new app.dialog.DialogBuilder(this, R.style.TransparentDialogTheme).setTitle(R.string.subtitle_sync_title).setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    lastPositionMs = offset[0];
                    if (contentId != null) {
                        getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit().putLong("subtitle_offset_" + contentId, offset[0]).apply();
                    }
                    if (textRenderer != null) {
                        textRenderer.setSubtitleOffsetUs(offset[0] * 1000L);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /** Language the subtitle search asks for (Automatic: none stored); TrackSelectionListener mode 0 stores it. */
    public final void showSubtitleLanguageDialog() {
        ArrayList<String> codes = new ArrayList<>(Arrays.asList("", "fr", "en", "es", "it", "de", "pt", "pl", "tr", "nl", "ar", "hr", "el", "fi"));
        String[] names = new String[codes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = i == 0 ? getString(R.string.subtitle_language_auto) : new Locale(codes.get(i)).getDisplayLanguage();
        }
        String current = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getString("open_subtitles_pref_lang", "");
        showPlayerDialog(new app.dialog.DialogBuilder(this, R.style.TransparentDialogTheme).setTitle(R.string.subtitle_language_title)
                .setSingleChoiceItems(names, Math.max(0, codes.indexOf(current)), new TrackSelectionListener(this, codes, 0))
                .setPositiveButton(android.R.string.ok, null));
    }

    private Dialog showPlayerDialog(app.dialog.DialogBuilder builder) {
        Dialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
        }
        dialog.setOnDismissListener(new app.ui.VideoPlayerDismissListener(this, 9));
        dialog.show();
        return dialog;
    }

    /** Id of the item playing for its saved settings: the film id, else the episode id. */
    private String currentContentId() {
        return filmId > 0 ? String.valueOf(filmId) : episodeId;
    }

    /** Shows the related content panel (the film's category, the season's episodes), focus on the item playing. */
    public final void showRelatedContentPanel() {
        hideControls();
        sidePanel.setVisibility(View.VISIBLE);
        sidePanelVisible = true;
        refreshSidePanel();
        episodeList.post(new DelayedAction(new RelatedContentController(this), 20));
    }

    /** Back saves the position (an episode's result for the series screen) before the player closes. */
    @Override
    public void onBackPressed() {
        if (sidePanelVisible) {
            hideRelatedContentPanel();
            return;
        }
        savePlaybackProgressAndFinish();
    }

    public static float snapToStandardFrameRate(float fps) {
        float best = fps;
        float bestDiff = Float.MAX_VALUE;
        for (float rate : STANDARD_FRAME_RATES) {
            float diff = Math.abs(rate - fps);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = rate;
            }
        }
        return bestDiff <= 1f ? best : fps;
    }

    /** Subtitles of the current stream are fetched once the player has its tracks. */
    public final void startSubtitleFetch() {
        if (isOpenSubtitlesEnabled() && player != null) {
            handler.post(new VideoPlayerTask(this, currentSubtitleLabel, 9));
        }
    }

    /** Moves on to the next episode (autoplay) once. */
    public static void triggerAutoplayFallback(VideoPlayerActivity activity, String reason) {
        if (activity.autoplayTriggered || !activity.autoPlay) {
            return;
        }
        Log.d("VideoPlayerActivity", "triggerAutoplayFallback: " + reason);
        activity.autoplayTriggered = true;
        activity.autoplayStartTime2 = 0L;
        activity.handleEpisodeEnded();
    }

    /** Reads whether auto frame rate is on for films and sets the strategy accordingly. */
    public final void updateAutoFrameRate() {
        if (frameRateController == null) {
            frameRateController = new AutoFramerateState(this);
        }
        int mode = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getInt("auto_framerate_mode_vod", 0);
        setFrameRateStrategy(mode != 0 ? 0 : Integer.MIN_VALUE);
    }

    public final void updateAutoplayIcon() {
        updateAutoplayIndicator();
    }

    public final void updateAutoplayIndicator() {
        View indicator = findViewById(R.id.text_autoplay_state);
        if (indicator instanceof TextView) {
            setOptionState((TextView) indicator, autoPlay);
        }
    }

    /** Shows the name of a buffer preset (auto, large, very large). */
    public final void updateBufferLabel(TextView view, String preset) {
        if (view == null) {
            return;
        }
        if ("large".equals(preset)) {
            view.setText(R.string.prefs_buffer_large);
        } else if ("very_large".equals(preset)) {
            view.setText(R.string.prefs_buffer_very_large);
        } else {
            view.setText(R.string.prefs_buffer_auto);
        }
    }

    /** Clock overlay position name (0 top left, 1 top right, 2 bottom left, 3 bottom right). */
    public final String getClockPositionLabel(int position) {
        switch (position) {
            case 0:
                return getString(R.string.player_clock_overlay_position_top_left);
            case 2:
                return getString(R.string.player_clock_overlay_position_bottom_left);
            case 3:
                return getString(R.string.player_clock_overlay_position_bottom_right);
            default:
                return getString(R.string.player_clock_overlay_position_top_right);
        }
    }

    /** Next / previous buttons follow the episode list. */
    public final void updateEpisodeNavigation() {
        View next = findViewById(R.id.btnNext);
        if (next != null) {
            next.setVisibility(isSeries && findNextEpisode() != null ? View.VISIBLE : View.GONE);
        }
        View previous = findViewById(R.id.btnPrevious);
        if (previous != null) {
            previous.setVisibility(isSeries && findAdjacentEpisode(-1) != null ? View.VISIBLE : View.GONE);
        }
    }

    /** Resolution and frame rate of the stream in the info text. */
    public final void updateInfoBar() {
        if (rightInfoText == null) {
            return;
        }
        String info = currentResolution != null ? currentResolution : "";
        String fps = formatFrameRate(getFrameRate());
        rightInfoText.setText(TextUtils.isEmpty(fps) ? info : info + " " + fps);
    }

    /** Keeps the video and audio formats of the film for the technical info. */
    public final void updateMediaInfo() {
        if (player == null || filmId <= 0) {
            return;
        }
        Format video = player.getVideoFormat();
        Format audio = player.getAudioFormat();
        if (video != null) {
            getSharedPreferences("video_cache_" + filmId, MODE_PRIVATE).edit()
                    .putString("codec_name", video.codecs != null ? video.codecs : video.sampleMimeType)
                    .putString("width", String.valueOf(video.width)).putString("height", String.valueOf(video.height))
                    .putString("BPS", String.valueOf(video.bitrate)).apply();
        }
        if (audio != null) {
            getSharedPreferences("audio_cache_" + filmId, MODE_PRIVATE).edit()
                    .putString("codec_name", audio.codecs != null ? audio.codecs : audio.sampleMimeType)
                    .putString("channels", String.valueOf(audio.channelCount))
                    .putString("sample_rate", String.valueOf(audio.sampleRate))
                    .putString("BPS", String.valueOf(audio.bitrate)).apply();
        }
    }

    public static void updateResolutionInfo(VideoPlayerActivity activity, VideoSize size) {
        activity.currentResolution = size.height + "p";
        activity.updateInfoBar();
    }

    /** Capabilities limited to stereo PCM (no passthrough encodings). */
    public static AudioCapabilities withStereoCapabilities(AudioCapabilities capabilities) {
        return AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES;
    }

    /** Saves the position of the playing episode (watched past the auto-skip threshold) in the background. */
    public final void saveWatchProgress() {
        if (player == null || !isSeries || episodeId == null) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        if (duration <= 0) {
            return;
        }
        boolean watched = isPastWatchThreshold(this, position, duration);
        EpisodeEntity episode = currentEpisode;
        // The player's result, as the series screen's onActivityResult reads it.
        setResult(RESULT_OK, new Intent().putExtra("episodeId", episodeId).putExtra("progress", watched ? duration : position)
                .putExtra("duration", duration).putExtra("isWatched", watched).putExtra("lastWatchedSeason", episode != null ? episode.season : -1)
                .putExtra("lastWatchedEpisodeNum", episode != null ? episode.episodeNum : -1));
        executor.execute(new app.ui.ProgressSaveTask(this, episodeId, watched ? duration : position, duration, watched,
                String.valueOf(serieId), episode != null ? episode.season : -1, episode != null ? episode.episodeNum : -1, 0));
        if (position >= 60000) { // a minute watched puts the episode's series in History, as a film's (SavePlaybackProgressTask)
            com.albevo.wave_iptv.entity.WatchHistoryEntity entry = new com.albevo.wave_iptv.entity.WatchHistoryEntity();
            entry.userId = activeSeriesId;
            entry.playlistId = activeEpisodeId;
            entry.contentType = "SERIE";
            entry.contentId = String.valueOf(serieId);
            entry.watchedAt = entry.updatedAt = System.currentTimeMillis();
            entry.durationWatched = position;
            entry.totalDuration = duration;
            entry.isFinished = watched;
            entry.dirty = true;
            database = AppDatabase.getInstance(getApplicationContext());
            executor.execute(new app.ui.WatchHistorySaver(this, entry, getIntent().getStringExtra("episodeTitle"), entry.contentId, 0));
        }
    }

    /** Id of the current playback (its URL); replies for an earlier item are ignored. */
    public String playbackId;
    /** Label of the subtitles being searched. */
    public String subtitleQuery;
    /** Set while the player switches items. */
    public boolean isTransitioning;
    /** The episode being played (same as currentEpisode, named for the dispatchers). */
    public EpisodeEntity episode;

    /** Reads the passthrough encodings the device output supports. */
    public final void detectAudioCapabilities() {
        audioCapabilities = AudioCapabilities.getCapabilities(this);
        audioEncodingSupported = audioCapabilities.supportsEncoding(C.ENCODING_AC3)
                || audioCapabilities.supportsEncoding(C.ENCODING_E_AC3);
    }

    /** Subtitle languages wanted, in order: the OpenSubtitles choice, then the device language. */
    public final List<String> getPreferredLanguages() {
        List<String> languages = new ArrayList<>();
        String chosen = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getString("open_subtitles_pref_lang", null);
        if (!TextUtils.isEmpty(chosen)) {
            languages.add(chosen);
        }
        String device = Locale.getDefault().getLanguage();
        if (!languages.contains(device)) {
            languages.add(device);
        }
        return languages;
    }

    /** TMDB id of the film played, null when unknown. */
    public final String resolveTmdbId() {
        if (film != null && !TextUtils.isEmpty(film.tmdbId)) {
            return film.tmdbId;
        }
        return getIntent().getStringExtra("tmdb_id");
    }

    /** TMDB id of the series of the episode played, null when unknown. */
    public final String resolveSeriesTmdbId() {
        if (serieId <= 0) {
            return getIntent().getStringExtra("serie_tmdb_id");
        }
        SerieEntity serie = AppDatabase.getInstance(getApplicationContext()).getSerieDao().findById(serieId);
        return serie != null && !TextUtils.isEmpty(serie.tmdbId) ? serie.tmdbId : getIntent().getStringExtra("serie_tmdb_id");
    }

    public final void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /** The loading indicator while subtitles are searched. */
    public final void showSubtitleLoading(boolean loading) {
        if (loading) {
            showBufferingIndicator();
        } else {
            hideBufferingIndicator();
        }
    }

    /** Searches subtitles for the label (first the stream's own text tracks), then resumes. */
    public final void searchSubtitles(String label, boolean userRequested) {
        subtitleQuery = label;
        fetchSubtitles(label, userRequested);
        showSubtitleLoading(false);
        if (player != null) {
            player.play();
        }
    }

    /** Plays the current URL again with the external subtitles added, at the same position. */
    public final void rebuildMediaItem(MediaItem.SubtitleConfiguration subtitles) {
        if (player == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        long position = player.getCurrentPosition();
        MediaItem.Builder builder = new MediaItem.Builder().setUri(videoUrl);
        if (subtitles != null) {
            builder.setSubtitleConfigurations(java.util.Collections.singletonList(subtitles));
        }
        player.setMediaItem(builder.build(), position);
        player.prepare();
        if (trackSelector != null && subtitles != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false));
        }
    }

    /** Plays the film of another id (a related film): its stream, details and related films (FilmPlaybackLoader). */
    public final void loadFilm(int id) {
        filmId = id;
        executor.execute(new FilmPlaybackLoader(this, activeSeriesId, activeEpisodeId, id, false, 0L, 0L));
    }

    /** Saves the audio track chosen for a film or episode (read back when it plays again). */
    public final void saveAudioTrackPreferences(Format format, String contentId) {
        if (format == null || TextUtils.isEmpty(contentId)) {
            return;
        }
        getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit()
                .putString("audio_track_lang_" + contentId, format.language)
                .putInt("audio_track_channels_" + contentId, format.channelCount)
                .putString("audio_track_mime_" + contentId, format.sampleMimeType)
                .apply();
    }

    /** Measures the frame rate of the rendered video when the stream does not announce one. */
    public final app.framerate.FrameRateEstimator playerController = new app.framerate.FrameRateEstimator(
            new app.framerate.FrameRateEstimator.Listener() {
                @Override
                public void onEstimate(float fps) {
                    handler.post(() -> {
                        if (!isValidFrameRate(bufferedRatio)) {
                            bufferedRatio = VideoPlayerActivity.snapToStandardFrameRate(fps);
                            updateInfoBar();
                        }
                    });
                }

                @Override
                public void onFramesStalled() {
                    Log.d("VideoPlayerActivity", "FrameRateEstimator: frames stalled");
                }
            }, this, null, "VideoPlayerActivity");

    /** TMDB season lookups still running, by request generation. */
    public final java.util.Set<Integer> pendingEpisodeIndexes = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** TMDB data of a season (names, overviews, stills) completes the episodes of that season. */
    public final void applyEpisodeUpdates(app.tmdb.ChannelSelection season) {
        if (season == null || episodesBySeason == null) {
            return;
        }
        List<EpisodeEntity> episodes = episodesBySeason.get(season.seasonNumber);
        if (episodes == null) {
            return;
        }
        for (EpisodeEntity episode : episodes) {
            app.tmdb.ChannelSelection.EpisodeInfo info = season.episodes.get(episode.episodeNum);
            if (info == null) {
                continue;
            }
            if (TextUtils.isEmpty(episode.title) && !TextUtils.isEmpty(info.name)) {
                episode.title = info.name;
            }
            if (TextUtils.isEmpty(episode.description) && !TextUtils.isEmpty(info.overview)) {
                episode.description = info.overview;
            }
            if (TextUtils.isEmpty(episode.thumbnailUrl) && !TextUtils.isEmpty(info.stillPath)) {
                episode.thumbnailUrl = app.tmdb.TmdbApi.IMAGE_BASE_URL + "w300" + info.stillPath;
            }
        }
        refreshSidePanel();
    }

    /** List of the related content panel (RelatedContentController), null until the panel is shown. */
    public androidx.recyclerview.widget.RecyclerView episodeList;

    /** Provider details of the playing item, loaded for it and dropped when another item starts. */
    public Object currentInfo;

    /** Closes the related content panel; focus goes back to the player. */
    public final void hideRelatedContentPanel() {
        if (sidePanel != null) {
            sidePanel.setVisibility(View.GONE);
        }
        sidePanelVisible = false;
        if (playerView != null) {
            playerView.requestFocus();
        }
    }

    /**
     * Saves the position of the playing item without leaving the player: an episode through
     * saveWatchProgress (which broadcasts episode_progress_updated), a film through FilmPlaybackSaver.
     */
    public final void savePlaybackProgressWithBroadcast() {
        if (isSeries) {
            saveWatchProgress();
            return;
        }
        if (player != null && filmId > 0) {
            long duration = Math.max(player.getDuration(), 0L); // unknown until the stream is read
            long position = player.getPlaybackState() == 4 ? duration : player.getCurrentPosition();
            boolean watched = isPastWatchThreshold(this, position, duration);
            executor.execute(new FilmPlaybackSaver(this, filmId, watched ? 0L : position, duration, watched, false));
            // The film's progress row (resume point read by the film screens) and its history entry, stored
            // before this returns: the details read the resume point as soon as the player is left. On a thread
            // of its own, not behind the probes and loaders queued on the player's executor.
            java.util.concurrent.CompletableFuture.runAsync(new app.ui.SavePlaybackProgressTask(this, filmId, position, duration, watched, position), task -> new Thread(task).start()).join();
        }
    }

    /** A track format that names nothing: no language, no label and no codec. */
    public static boolean isPlaceholderFormat(Format format) {
        return TextUtils.isEmpty(format.language) && TextUtils.isEmpty(format.label)
                && TextUtils.isEmpty(format.sampleMimeType) && TextUtils.isEmpty(format.codecs);
    }

    /** The format's language (its primary subtag, any case) is one of the languages. */
    public static boolean matchesLanguages(Format format, java.util.Set<String> languages) {
        if (format.language == null || languages == null) return false;
        String lang = format.language.toLowerCase(Locale.ROOT).split("[-_]")[0];
        for (String wanted : languages) {
            if (wanted != null && lang.equals(wanted.toLowerCase(Locale.ROOT).split("[-_]")[0])) return true;
        }
        return false;
    }

    /** Kind of a subtitle label: "forced", "sdh" or "" for a plain label (null for no label). */
    public static String classifyLabel(String label) {
        if (label == null) return null;
        String l = label.toLowerCase(Locale.ROOT);
        if (l.contains("forc")) return "forced";
        if (l.contains("sdh") || l.contains("cc") || l.contains("malentend")) return "sdh";
        return "";
    }

    /** First text track in one of the languages whose label kind matches (any kind when no label is wanted). */
    public static android.util.Pair<Tracks.Group, Integer> findPreferredSubtitleTrack(Tracks tracks, java.util.Set<String> languages, String language, String label) {
        String kind = classifyLabel(label);
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                if (!group.isTrackSupported(i) || !matchesLanguages(format, languages)) continue;
                if (label == null || java.util.Objects.equals(classifyLabel(format.label), kind)) {
                    return new android.util.Pair<>(group, i);
                }
            }
        }
        return null;
    }

    /** First text track in one of the languages, not forced; null when there is none. */
    public static android.util.Pair<Tracks.Group, Integer> findFallbackSubtitleTrack(Tracks tracks, java.util.Set<String> languages, String language) {
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                if (group.isTrackSupported(i) && matchesLanguages(format, languages) && !isForced(format)) {
                    return new android.util.Pair<>(group, i);
                }
            }
        }
        return null;
    }

    /** The auto-scrolling synopsis of the info panel; null when the current layout has none. */
    public SynopsisAutoScrollView getSynopsisScrollView() {
        return findViewById(R.id.synopsisScrollView);
    }
}
