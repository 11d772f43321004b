package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Runnable for the autoplay handling of {@link VideoPlayerActivity}.
 *
 * Mode 0 handles the end of an episode, any other mode saves the watch progress.
 */
public final class EpisodeEndedTask implements Runnable {

    /**
     * 0 handles the end of an episode; any other value saves progress.
     */
    public final int                   mode;
    public final VideoPlayerHolder mHolder;

    public EpisodeEndedTask(VideoPlayerHolder holder, int mode) {
        this.mode    = mode;
        this.mHolder = holder;
    }

    @Override
    public final void run() {
        VideoPlayerHolder holder = mHolder;
        switch (mode) {

            case 0: {
                // Gestion fin d'episode
                VideoPlayerActivity activity = holder.activity;
                try {
                    activity.handleEpisodeEnded();
                } catch (Exception e) {
                    // Both autoplay flags are cleared so they are not left set after a failed
                    // hand-off.
                    Log.e("VideoPlayerActivity", "Erreur lors du handleEpisodeEnded depuis autoplayListener", e);
                    activity.autoplayInProgress = false;
                    activity.autoplayTriggered = false;
                }
                break;
            } // end case 0

            default: {
                // Not caught: an exception here reaches the caller of run().
                holder.activity.saveWatchProgress();
                break;
            } // end default

        } // end switch
    } // end run()

} // end EpisodeEndedTask
