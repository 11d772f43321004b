package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

/** Kind 2: the related films of the film player could not be loaded; the side panel list empties. */
public final class PlayerUiAction implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public PlayerUiAction(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.episodeAdapter == null) {
            return;
        }
        activity.episodeAdapter.updateData(new ArrayList(), activity.film, null);
    }
}
