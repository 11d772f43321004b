/*
 * Routes Media3 player callbacks into the video player activity, which owns every field and helper
 * these handlers read or change. Buffering shows a spinner. Readiness hides it and queues
 * follow-up tasks on the activity's handler. The end of a film saves progress and closes the
 * screen, while for a series the handler only logs and returns. Errors are filtered in order: a
 * finishing activity ignores them, HTTP 458 starts a reconnect on a new thread, and only errors
 * that both the passthrough and decode handlers decline reach the UI-thread error task.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerEventListener implements Player.Listener {
    public final VideoPlayerActivity activity;

    public PlayerEventListener(VideoPlayerActivity videoPlayerActivity, String tag) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Only a change to not playing triggers the pause check. Resuming does nothing here.
        if (isPlaying) {
            return;
        }
        String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
        this.activity.checkPauseAndPush("onIsPlayingChanged");
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Media3 states are 1 idle, 2 buffering, 3 ready and 4 ended. Ready skips every nested
        // test and reaches the block after them.
        if (i != 3) {
            if (i != 2) {
                if (i == 4) {
                    String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                    videoPlayerActivity.hideBufferingIndicator();
                    if (videoPlayerActivity.isSeries) {
                        Log.d("VideoPlayerActivity", "STATE_ENDED détecté pour un épisode - délégation à autoplayListener");
                        return;
                    } else {
                        Log.d("VideoPlayerActivity", "STATE_ENDED détecté pour un film - sauvegarde et retour à l'activité précédente");
                        videoPlayerActivity.savePlaybackProgressAndFinish();
                        return;
                    }
                }
                // On idle, the spinner is hidden only for films. For a series it is left as it is.
                if (i == 1) {
                    if (videoPlayerActivity.isSeries) {
                        return;
                    }
                    videoPlayerActivity.hideBufferingIndicator();
                    return;
                }
                return;
            }
            String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
            videoPlayerActivity.showBufferingIndicator();
            return;
        }
        // Ready: the loading overlay is hidden (8 is View.GONE). Film details load only when the
        // intent carries a filmId other than -1. Two follow-up tasks are then posted, 300 ms and
        // 250 ms later.
        View view = videoPlayerActivity.loadingView;
        if (view != null) {
            view.setVisibility(8);
        }
        int intExtra = videoPlayerActivity.getIntent().getIntExtra("filmId", -1);
        if (intExtra != -1) {
            videoPlayerActivity.loadFilmDetails(intExtra);
        }
        videoPlayerActivity.handler.postDelayed(new PlayerErrorTask(this, 0), 300L);
        Handler handler = videoPlayerActivity.handler;
        if (handler != null) {
            handler.postDelayed(new VideoPlayerTask(videoPlayerActivity, "state-ready-secondary", 4), 250L);
        }
        // For a series, playback start is reported only when no autoplay is in progress. A film
        // always goes through onFilmReady.
        if (videoPlayerActivity.isSeries && !videoPlayerActivity.autoplayInProgress) {
            videoPlayerActivity.onPlaybackStarted();
            videoPlayerActivity.hideBufferingIndicator();
        } else if (!videoPlayerActivity.isSeries) {
            VideoPlayerActivity.onFilmReady(videoPlayerActivity);
        }
        // Any pending auto-hide task is removed and the field cleared before a new one is posted,
        // so repeated ready events do not stack them. Only a series reschedules it, 5 s later.
        Runnable runnable = videoPlayerActivity.autoHideRunnable;
        if (runnable != null) {
            videoPlayerActivity.handler.removeCallbacks(runnable);
            videoPlayerActivity.autoHideRunnable = null;
        }
        if (videoPlayerActivity.isSeries) {
            videoPlayerActivity.autoHideRunnable = new AutoAdvanceTask(videoPlayerActivity, 3);
            videoPlayerActivity.handler.postDelayed(videoPlayerActivity.autoHideRunnable, 5000L);
        }
        // After a recovery, controls are hidden at once if their timeout is still running.
        // Otherwise the recovery state is cleared with the reason resume-expired.
        if (videoPlayerActivity.afrRecoveryActive) {
            if (videoPlayerActivity.isControlsTimeoutActive()) {
                videoPlayerActivity.scheduleControlsHide(0L);
            } else {
                videoPlayerActivity.clearAfrRecovery("resume-expired");
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Both the activity's own flag and the framework's isFinishing are checked, so a
        // deliberate stop or a closing screen gets no error handling.
        if (videoPlayerActivity.isFinishing || videoPlayerActivity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }
        if (playbackException.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            Throwable cause = playbackException.getCause();
            // Only a bad-HTTP-status error whose cause carries response code 458 leads to
            // re-authentication. Other status codes go on to the generic handlers below.
            if ((cause instanceof HttpDataSource.InvalidResponseCodeException) && ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 458) {
                Log.d("VideoPlayerActivity", "Session expirée (code 458), tentative de réauthentification...");
                new Thread(new ReconnectTask(this.activity, 2)).start();
                return;
            }
        }
        // Short-circuit order: the passthrough handler gets the first chance, and the decode
        // handler runs only if it returns false. Either one returning true ends handling before
        // the UI error task.
        if (VideoPlayerActivity.handlePassthroughError(videoPlayerActivity, playbackException) || VideoPlayerActivity.handleVideoDecodeError(videoPlayerActivity, playbackException)) {
            return;
        }
        videoPlayerActivity.runOnUiThread(new PlayerErrorTask(this, 2));
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Only films react, and only to discontinuity reasons 1 and 2, which in Media3 are a seek
        // and a seek adjustment. Other reasons, and any series, return early.
        if (videoPlayerActivity.isSeries || !(i == 1 || i == 2)) {
            return;
        }
        // Records the time of the jump, then cancels any pending controls-hide task and clears the
        // field so later code sees no task queued.
        videoPlayerActivity.lastBufferMs = System.currentTimeMillis();
        ReconnectTask reconnectTask = videoPlayerActivity.hideControlsTask;
        if (reconnectTask != null) {
            videoPlayerActivity.handler.removeCallbacks(reconnectTask);
            videoPlayerActivity.hideControlsTask = null;
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Log.d("VideoPlayerActivity", String.format("Taille vidéo : %dx%d", Integer.valueOf(videoSize.width), Integer.valueOf(videoSize.height)));
        int i = videoSize.width;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // A zero width or height means the size is not known yet. In that case resolution and
        // format info are left alone, and a task is posted for 2 s later.
        if (i != 0 && videoSize.height != 0) {
            VideoPlayerActivity.updateResolutionInfo(videoPlayerActivity, videoSize);
            ExoPlayer exoPlayer = videoPlayerActivity.player;
            videoPlayerActivity.onVideoFormatDetected(exoPlayer != null ? exoPlayer.getVideoFormat() : null);
            videoPlayerActivity.updateMediaInfo();
            return;
        }
        videoPlayerActivity.handler.postDelayed(new PlayerErrorTask(this, 1), 2000L);
    }
}
