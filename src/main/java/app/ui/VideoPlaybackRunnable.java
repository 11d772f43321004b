/*
 * A Runnable for the video player that does one of two jobs; the constructor's parameter order
 * decides which. Mode 0 clears the activity's playback flags and starts playing episodeId. When
 * the watched flag is set and progress is positive, it also posts a delayed resume task on the
 * activity's handler. Mode 1 sends the episode's progress, duration and watched flag as a local
 * broadcast.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlaybackRunnable implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final String episodeId;
    public final long progress;
    public final long duration;
    public final boolean watched;

    /**
     * The (String, long, long, boolean) order builds mode 1, the progress broadcast.
     */
    public VideoPlaybackRunnable(
            VideoPlayerActivity activity, String episodeId, long progress, long duration, boolean watched
    ){
        this.mode = 1;
        this.activity = activity;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.watched = watched;
    }

    /**
     * The (boolean, long, String, long) order builds mode 0, playback start.
     */
    public VideoPlaybackRunnable(
            VideoPlayerActivity activity, boolean watched, long progress, String episodeId, long duration
    ){
        this.mode = 0;
        this.activity = activity;
        this.watched = watched;
        this.progress = progress;
        this.episodeId = episodeId;
        this.duration = duration;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = this.activity;

                // Every flag is reset before playUrl so the new playback does not inherit state
                // from the previous item.
                videoPlayerActivity.controlsLocked = false;
                videoPlayerActivity.isFinished = false;
                videoPlayerActivity.isVideoFallback = false;
                videoPlayerActivity.isDecoderFallback = false;
                videoPlayerActivity.hasPendingSeek = false;
                videoPlayerActivity.isDirty = false;
                videoPlayerActivity.autoplayEnabled = false;
                videoPlayerActivity.currentCodec = null;
                videoPlayerActivity.offloadDisabled = false;
                videoPlayerActivity.fallbackActive = false;
                boolean isWatchedLocal = this.watched;
                String episodeId = this.episodeId;
                // A resume happens only when watched is true and progress is above 0. Otherwise
                // playback starts from the beginning.
                if (isWatchedLocal) {
                    long resumePosition = this.progress;
                    if (resumePosition > 0) {
                        videoPlayerActivity.playUrl(episodeId);

                        // Seek to the saved position once playback has started
                        videoPlayerActivity.handler.postDelayed(
                                new androidx.media3.exoplayer.source.preload.i_2(6, resumePosition, this.duration, videoPlayerActivity), 500
                        );
                        // Film details are bound after playback starts, on both the resume path
                        // and the from-start path.
                        videoPlayerActivity.bindFilmDetails();
                        break;
                    }
                }
                Log.d("VideoPlayerActivity", "Démarrage de la lecture du film depuis le début (ou pas de reprise demandée via Intent)");
                videoPlayerActivity.playUrl(episodeId);

                videoPlayerActivity.bindFilmDetails();
                break;
            default:
                String[] forcedKeywords2 = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity2 = this.activity;
                long progressValue = this.progress;
                long durationValue = this.duration;

                String episodeIdsLocal = this.episodeId;
                // Receivers registered for "episode_progress_updated" read these four extras under
                // the same keys.
                Intent intent = new Intent("episode_progress_updated");
                intent.putExtra("episodeId", episodeIdsLocal);
                intent.putExtra("progress", progressValue);
                intent.putExtra("duration", durationValue);
                intent.putExtra("isWatched", this.watched);
                // LocalBroadcastManager delivers only to receivers inside this app's process.
                LocalBroadcastManager.getInstance(videoPlayerActivity2).sendBroadcast(intent);

                Log.d("VideoPlayerActivity",
                        "savePlaybackProgressWithBroadcast (Executor Ep.) - Broadcast envoyé pour EpID: "
                                + episodeIdsLocal);
                break;
        }
    }
}
