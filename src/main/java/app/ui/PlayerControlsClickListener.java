/*
 * Handles clicks on the TV player's control buttons, with each instance bound to one action by its
 * kind. Most kinds call straight into VideoPlayerActivity_TV. The films, replay and
 * alternate-source kinds hand work to executors, and multi-screen and favorites pass through a
 * premium check with a callback. Shared activity state such as isReleased, isPendingSwitch and
 * lastFrameTime stops repeated or overlapping clicks.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.ui.PlayerView;

import app.auth.SessionManager;
import androidx.appcompat.app.AppCompatDialog;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.concurrent.RejectedExecutionException;

public final class PlayerControlsClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoPlayerActivity_TV tvActivity;

    public PlayerControlsClickListener(VideoPlayerActivity_TV videoPlayerActivity_TV, int kind) {
        this.kind = kind;
        this.tvActivity = videoPlayerActivity_TV;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.tvActivity;
        switch (kind) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.hidePlayerOverlays();
                videoPlayerActivity_TV.showChannelListPanel();
                break;
            case 1:
                int[] iArr2 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.showEpgPanel(false);
                break;
            case 2:
                // compareAndSet lets only the first click through while isReleased stays true.
                // With a valid user and playlist, the next step runs on executorDb. Otherwise, or
                // when that executor rejects the task, FilmsActivity opens with no initial group.
                if (videoPlayerActivity_TV.isReleased.compareAndSet(false, true)) {
                    SessionManager sessionManager = SessionManager.getInstance(videoPlayerActivity_TV.getApplicationContext());
                    long activeUserId = sessionManager.getActiveUserId();
                    long activePlaylistId = sessionManager.getActivePlaylistId();
                    if (activeUserId != -1 && activePlaylistId != -1) {
                        try {
                            videoPlayerActivity_TV.executorDb.execute(new androidx.media3.exoplayer.source.preload.i_2(7, activeUserId, activePlaylistId, videoPlayerActivity_TV));
                            break;
                        } catch (RejectedExecutionException e) {
                            Log.w("VideoPlayerActivity_TV", "openFilmsScreenFromPlayer: navigator executor unavailable, opening FilmsActivity without initial group", e);
                            videoPlayerActivity_TV.openFilmsActivity(null);
                            break;
                        }
                    } else {
                        videoPlayerActivity_TV.openFilmsActivity(null);
                        break;
                    }
                }
                break;
            case 3:
                int[] iArr3 = VideoPlayerActivity_TV.hiddenControlIds;
                AppUtils.requirePremium(videoPlayerActivity_TV, videoPlayerActivity_TV.getString(R.string.premium_multi_screen), new TvPlayerCallback(videoPlayerActivity_TV, 0));
                break;
            case 4:
                ChaineTVEntity chaineTVEntity = videoPlayerActivity_TV.currentChannel;
                // Replay needs a channel with catch-up (tv_archive), the flag the button's
                // visibility reads. Otherwise a "not available" toast shows.
                if (chaineTVEntity != null && chaineTVEntity.tvArchive > 0) {
                    // With a shut-down executor the restart cannot be queued, so the request ends
                    // here after a warning.
                    if (!videoPlayerActivity_TV.backgroundExecutor.isShutdown()) {
                        long jElapsedRealtime = SystemClock.elapsedRealtime();
                        // Ignore the click while a restart runs or within 1.5 s of the previous one
                        if (!videoPlayerActivity_TV.isPendingSwitch.get()) {
                            // Example: a click at 10000 ms after one at 9000 ms is 1000 ms apart
                            // and is ignored. One at 10600 ms is 1600 ms apart, so it passes and
                            // becomes the new lastFrameTime.
                            if (jElapsedRealtime - videoPlayerActivity_TV.lastFrameTime >= 1500) {
                                videoPlayerActivity_TV.lastFrameTime = jElapsedRealtime;
                                videoPlayerActivity_TV.isPendingSwitch.set(true);
                                // The pending flag is set and autoHideRunnable is removed from
                                // retryHandler before queuing, so the replay button refreshes at
                                // once and auto-hide cannot fire while the restart is queued.
                                videoPlayerActivity_TV.retryHandler.removeCallbacks(videoPlayerActivity_TV.autoHideRunnable);
                                videoPlayerActivity_TV.updateReplayButtonVisibility();
                                try {
                                    videoPlayerActivity_TV.backgroundExecutor.execute(new ProgramRestartTask(videoPlayerActivity_TV, chaineTVEntity, 3));
                                    break;
                                } catch (RejectedExecutionException e2) {
                                    Log.w("VideoPlayerActivity_TV", "restartCurrentProgram: executor rejected restart request", e2);
                                    // On rejection the pending flag is cleared and the button
                                    // refreshed so replay can be tried again, and auto-hide is
                                    // scheduled again.
                                    videoPlayerActivity_TV.isPendingSwitch.set(false);
                                    videoPlayerActivity_TV.updateReplayButtonVisibility();
                                    androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.toast_erreur_lors_du_redmarrage, videoPlayerActivity_TV, 0);
                                    videoPlayerActivity_TV.scheduleAutoHide(0L);
                                    break;
                                }
                            } else {
                                Log.d("VideoPlayerActivity_TV", "restartCurrentProgram: ignored (debounced)");
                                break;
                            }
                        } else {
                            Log.d("VideoPlayerActivity_TV", "restartCurrentProgram: ignored (already in progress)");
                            break;
                        }
                    } else {
                        Log.w("VideoPlayerActivity_TV", "restartCurrentProgram: background executor already shutdown");
                        androidx.media3.exoplayer.audio.m_2.s(videoPlayerActivity_TV, R.string.toast_erreur_lors_du_redmarrage, videoPlayerActivity_TV, 0);
                        break;
                    }
                } else {
                    AppUtils.makeToastFromResource(videoPlayerActivity_TV, R.string.replay_not_available, 0).show();
                    break;
                }
            case 5:
                int[] iArr4 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.toggleAspectRatio();
                break;
            case 6:
                int[] iArr5 = VideoPlayerActivity_TV.hiddenControlIds;
                if (videoPlayerActivity_TV.currentChannel != null) {
                    // The alternate-source lookup (DismissRunnable kind 27) goes to
                    // runInBackground only when a channel is set, since it reads that channel's
                    // tvg id.
                    videoPlayerActivity_TV.runInBackground(new DismissRunnable(videoPlayerActivity_TV, 27));
                }
                break;
            case 7:
                int[] iArr6 = VideoPlayerActivity_TV.hiddenControlIds;
                videoPlayerActivity_TV.showTrackSelection();
                break;
            case 8:
                videoPlayerActivity_TV.playerView.hideController();
                PlayerView playerView = videoPlayerActivity_TV.playerView;
                if (playerView != null) {
                    playerView.setUseController(false);
                }
                videoPlayerActivity_TV.enterFullscreenMode();
                break;
            case 9:
                int[] iArr7 = VideoPlayerActivity_TV.hiddenControlIds;
                AppUtils.requirePremium(videoPlayerActivity_TV, videoPlayerActivity_TV.getString(R.string.favoris), new TvPlayerAction2(videoPlayerActivity_TV, 0));
                break;
            default:
                // Both flags are raised first. An open advanced-options dialog is only dismissed.
                // When there is none, diagnostics open and advancedOptionsOpen is cleared again,
                // while advancedOptionsPending stays set.
                videoPlayerActivity_TV.advancedOptionsOpen = true;
                videoPlayerActivity_TV.advancedOptionsPending = true;
                AppCompatDialog baseDialog = videoPlayerActivity_TV.advancedOptionsDialog;
                if (baseDialog != null) {
                    baseDialog.dismiss();
                } else {
                    videoPlayerActivity_TV.showDiagnostics(true);
                    videoPlayerActivity_TV.advancedOptionsOpen = false;
                }
                break;
        }
    }
}
