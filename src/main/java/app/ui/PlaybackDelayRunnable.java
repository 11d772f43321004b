package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Follow-up of the film player's listener: kind 0 (ready) re-applies the audio track saved for
 * the content, kind 1 (tracks changed) checks that the passthrough output suits the audio format.
 */
public final class PlaybackDelayRunnable implements Runnable {
    public final PlaybackListener listener;
    public final int kind;

    public PlaybackDelayRunnable(PlaybackListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        VideoPlayerActivity activity = listener.activity;
        if (activity.player == null) {
            return;
        }
        switch (kind) {
            case 0: {
                String contentId = activity.filmId > 0 ? String.valueOf(activity.filmId) : activity.episodeId;
                new VideoPlayerTask(activity, contentId, 10).run();
                return;
            }
            default:
                new VideoPlayerTask(activity, "tracks-changed", 4).run();
        }
    }
}
