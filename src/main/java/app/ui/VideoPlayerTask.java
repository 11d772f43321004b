/*
 * Player-side jobs for the video activity. Each job is a Runnable chosen by kind and driven by one
 * string: a URL, a title or a key, depending on the branch. The frame-rate probe refuses to run on
 * the main thread and posts its result back through the activity's handler; the progress reset
 * posts its follow-up the same way. Other branches act on the player directly: codec fallbacks, an
 * idle-player relaunch, an audio passthrough fallback, subtitle fetching, title updates and
 * restoring a saved audio track. Branches read and change shared activity fields such as player,
 * fetchInProgress and the fallback flags, so their effects depend on the order in which they are
 * posted.
 */
package app.ui;

import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.m_2;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.data.DataLoader;

import app.framerate.FrameRateUpdateTask;
import app.util.MultiTypeHandler;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.Date;
import java.util.HashMap;

public final class VideoPlayerTask
implements Runnable {
    /**
     * The one string each branch works on. Probing and playback calls receive it as a URL; other
     * branches use it as a key or as text.
     */
    public final String url;
    public final VideoPlayerActivity activity;
    public final int kind;

    public VideoPlayerTask(VideoPlayerActivity videoPlayerActivity, String string, int n) {
        this.kind = n;
        this.activity = videoPlayerActivity;
        this.url = string;
    }

    @Override
    public final void run() {
        MediaExtractor mediaExtractor = null;
        String string = this.url;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                float f = 0.0f;
                block17: {
                    // On the main thread the network probe is skipped and f stays 0. If the URL is
                    // still the current video, subtitle fetching starts instead.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Log.w("VideoPlayerActivity", "detectFramerateWithMediaExtractor called on main thread; deferring");
                        if (TextUtils.equals(string, videoPlayerActivity.getVideoUrl())) {
                            videoPlayerActivity.startSubtitleFetch();
                        }
                        break block17;
                    }
                    // Read the frame rate of the first video track that reports one
                    try {
                        // Empty URLs, and URLs that DataLoader.shouldSkip rejects, are not probed,
                        // so f stays 0.
                        if (TextUtils.isEmpty(string) || DataLoader.shouldSkip(string)) break block17;
                        mediaExtractor = new MediaExtractor();
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // The probe sends the app's user agent and asks the server to close the
                        // connection after the request.
                        hashMap.put("User-Agent", MultiTypeHandler.getInstance(videoPlayerActivity).getUserAgent());
                        hashMap.put("Connection", "close");
                        mediaExtractor.setDataSource(string, hashMap);
                        int n = mediaExtractor.getTrackCount();
                        for (int i = 0; i < n; ++i) {
                            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                            String string3 = mediaFormat.getString("mime");
                            if (string3 == null || !string3.startsWith("video/")) continue;
                            // frame-rate is preferred. capture-rate is tried only when frame-rate
                            // is missing or not positive. A track with neither keeps the loop
                            // going, and each break leaves only the loop. For example, an audio
                            // track followed by a video track reporting 25 gives
                            // snapToStandardFrameRate(25).
                            if (mediaFormat.containsKey("frame-rate")) {
                                int n2 = mediaFormat.getInteger("frame-rate");
                                if (n2 > 0) {
                                    f = VideoPlayerActivity.snapToStandardFrameRate(n2);
                                    break;
                                }
                            }
                            if (!mediaFormat.containsKey("capture-rate")) continue;
                            int n3 = mediaFormat.getInteger("capture-rate");
                            if (n3 > 0) {
                                f = VideoPlayerActivity.snapToStandardFrameRate(n3);
                                break;
                            }
                        }
                    }
                    catch (Exception exception) {
                    }
                    catch (Throwable throwable) {
                        // Only throwables that are not Exceptions reach this block; they release
                        // the extractor and are rethrown. Ordinary exceptions were swallowed above
                        // and reach the release below.
                        if (mediaExtractor != null) {
                            try {
                                mediaExtractor.release();
                            }
                            catch (Exception exception) {}
                        }
                        throw throwable;
                    }
                    // The extractor is released after a normal probe and after a swallowed
                    // exception; errors from release itself are ignored.
                    if (mediaExtractor != null) {
                        try {
                            mediaExtractor.release();
                        }
                        catch (Exception exception) {}
                    }
                }
                // fetchInProgress is cleared on every path that does not rethrow, including the
                // main-thread deferral, before the result is checked.
                videoPlayerActivity.fetchInProgress = false;
                // Only a frame rate that isValidFrameRate accepts is posted, as a
                // FrameRateUpdateTask on the handler together with the URL it belongs to.
                if (VideoPlayerActivity.isValidFrameRate(f)) {
                    videoPlayerActivity.handler.post(new FrameRateUpdateTask(videoPlayerActivity, string, f));
                }
                break;
            }
            case 1: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                // Kinds 1 and 7 do the same thing: a long toast (1 is LENGTH_LONG), then
                // initFallbackPlayer with the URL.
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), 1).show();
                videoPlayerActivity.initFallbackPlayer(string);
                break;
            }
            case 2: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), 1).show();
                // The URL is written into the activity intent before playUrl, so the intent holds
                // the URL now playing.
                videoPlayerActivity.getIntent().putExtra("videoUrl", string);
                videoPlayerActivity.playUrl(string);
                break;
            }
            case 3: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                try {
                    // Failures while marking the episode as played are ignored.
                    AppDatabase.getInstance(videoPlayerActivity.getApplicationContext()).getEpisodeDao().markPlayed(string);
                }
                catch (Exception exception) {}
                break;
            }
            case 4: {
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                if (exoPlayer == null) break;
                Format format = exoPlayer.getAudioFormat();
                // The fallback runs only when all of these hold: a player and an audio format
                // exist, frameRateSwitchPending is set, neither offloadDisabled nor fallbackActive
                // is set, getAudioTypeCode knows the MIME type, and isPassthroughSupported rejects
                // the format.
                if (format == null || !videoPlayerActivity.frameRateSwitchPending || videoPlayerActivity.offloadDisabled || videoPlayerActivity.fallbackActive || VideoPlayerActivity.getAudioTypeCode(format.sampleMimeType) == -1 || videoPlayerActivity.isPassthroughSupported(format)) break;
                // Setting both flags and clearing the pending flag before the restart makes later
                // runs of this branch stop at the check above, so the restart happens once.
                videoPlayerActivity.offloadDisabled = true;
                videoPlayerActivity.fallbackActive = true;
                videoPlayerActivity.frameRateSwitchPending = false;
                Log.w("VideoPlayerActivity", "Audio passthrough unsupported for format=" + format.sampleMimeType + " origin=" + string + ", fallback PCM");
                videoPlayerActivity.restartPlayer("audio-passthrough-unsupported-format");
                break;
            }
            case 5: {
                // Playback state 1 is STATE_IDLE. The relaunch happens only when a player exists
                // and is still idle.
                if (videoPlayerActivity.player == null || videoPlayerActivity.player.getPlaybackState() != 1) break;
                Log.d("VideoPlayerActivity", "Player toujours en \u00e9tat IDLE apr\u00e8s d\u00e9lai - tentative de relance");
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                if (exoPlayer != null) {
                    exoPlayer.release();
                }
                // The rebuilt parameters allow exceeding renderer capabilities, turn tunneling
                // off, stop forcing the highest bitrate and limit audio channels to the device.
                // configureTrackSelection can adjust them further before they are applied.
                DefaultTrackSelector.Parameters.Builder builder = videoPlayerActivity.trackSelector.buildUponParameters().setExceedRendererCapabilitiesIfNecessary(true).setTunnelingEnabled(false).setForceHighestSupportedBitrate(false).setConstrainAudioChannelCountToDeviceCapabilities(true);
                videoPlayerActivity.configureTrackSelection(builder);
                videoPlayerActivity.trackSelector.setParameters(builder.build());
                videoPlayerActivity.playUrl(string);
                break;
            }
            case 6: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.updateTitle(string);
                break;
            }
            case 7: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_fallback), 1).show();
                videoPlayerActivity.initFallbackPlayer(string);
                break;
            }
            case 8: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                m_2.r(videoPlayerActivity, R.string.toast_video_codec_fallback, videoPlayerActivity, 1);
                try {
                    // The old player is released and set to null before playUrl. Release errors
                    // are ignored, so playback is still attempted.
                    if (videoPlayerActivity.player != null) {
                        videoPlayerActivity.player.release();
                        videoPlayerActivity.player = null;
                    }
                }
                catch (Exception exception) {}
                videoPlayerActivity.getIntent().putExtra("videoUrl", string);
                videoPlayerActivity.playUrl(string);
                // isFinished and isVideoFallback are set only after playUrl has been called.
                videoPlayerActivity.isFinished = true;
                videoPlayerActivity.isVideoFallback = true;
                break;
            }
            case 9: {
                // Subtitles are fetched only while a player exists.
                if (videoPlayerActivity.player == null) break;
                videoPlayerActivity.fetchSubtitles(string, false);
                break;
            }
            case 10: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                // Any exception, including one from a null player, silently ends the restore.
                try {
                    Tracks tracks = videoPlayerActivity.player.getCurrentTracks();
                    // shouldSkipAudioRestore can cancel the restore entirely. With an empty key,
                    // the default audio track is selected.
                    if (videoPlayerActivity.shouldSkipAudioRestore(tracks)) break;
                    if (TextUtils.isEmpty(string)) {
                        videoPlayerActivity.selectDefaultAudioTrack(tracks);
                        break;
                    }
                    SharedPreferences sharedPreferences = videoPlayerActivity.getSharedPreferences("PlayerPreferences", 0);
                    String string5 = sharedPreferences.getString("audio_track_lang_" + string, null);
                    // The saved choice is keyed by the string. For example, for "ch42" the keys in
                    // PlayerPreferences are audio_track_lang_ch42, audio_track_channels_ch42 and
                    // audio_track_mime_ch42; the channel count defaults to -1 when absent.
                    int n = sharedPreferences.getInt("audio_track_channels_" + string, -1);
                    String string6 = sharedPreferences.getString("audio_track_mime_" + string, null);
                    TrackSelectionOverride trackSelectionOverride = videoPlayerActivity.findAudioTrackOverride(tracks, string5, n, string6);
                    // If no track matches the saved language, channel count and MIME type, the
                    // default audio track is selected.
                    if (trackSelectionOverride == null) {
                        videoPlayerActivity.selectDefaultAudioTrack(tracks);
                        break;
                    }
                    // Track type 1 is audio: existing audio overrides are cleared and the saved
                    // one is set, while overrides for other track types are kept.
                    TrackSelectionParameters trackSelectionParameters = videoPlayerActivity.player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(1).setOverrideForType(trackSelectionOverride).build();
                    videoPlayerActivity.player.setTrackSelectionParameters(trackSelectionParameters);
                    Log.d("VideoPlayerActivity", "Préférence audio réappliquée: " + string5);
                }
                catch (Exception exception) {}
                break;
            }
            case 11: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    // The progress record is looked up by the activity's active series id and
                    // episode id plus the string.
                    EpisodeProgressEntity episodeProgressEntity = appDatabase.getEpisodeProgressDao().findProgress(videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId, string);
                    // Nothing is reset when there is no record, or when the record has no progress
                    // and is not watched. For example, progress 0 with watched set to true is
                    // still reset.
                    if (episodeProgressEntity == null || episodeProgressEntity.getProgress() <= 0L && !episodeProgressEntity.isWatched()) break;
                    // The record is reset to unwatched at position 0, stamped with the current
                    // date and time, marked as not deleted and flagged dirty before the upsert.
                    episodeProgressEntity.setProgress(0L);
                    episodeProgressEntity.setWatched(false);
                    episodeProgressEntity.setLastWatchedDate(new Date());
                    episodeProgressEntity.updatedAt = System.currentTimeMillis();
                    episodeProgressEntity.isDeleted = false;
                    episodeProgressEntity.dirty = true;
                    appDatabase.getEpisodeProgressDao().upsertEpisodeProgress(episodeProgressEntity);
                    // TaskRunnable2 kind 24 is posted with the updated record only after the write
                    // succeeds; if the write fails, nothing is posted.
                    videoPlayerActivity.handler.post(new TaskRunnable2(videoPlayerActivity, string, episodeProgressEntity, 24));
                }
                catch (Exception exception) {
                    break;
                }
                break;
            }
            default: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                // Any other kind, like kind 6, only updates the title.
                videoPlayerActivity.updateTitle(string);
            }
        }
    }
}
