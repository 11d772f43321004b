package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.Map;

/**
 * Main-thread refresh chosen by kind. Kind 1: the episode progress of a series was reloaded
 * (target = SerieDetailsActivity, previous = the progress shown before); the episode list shows
 * the new progress when it changed.
 */
public final class ProgressRefreshTask implements Runnable {
    public final Object target;
    public final Object previous;
    public final int kind;

    public ProgressRefreshTask(Object target, Object previous, int kind) {
        this.target = target;
        this.previous = previous;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                SerieDetailsActivity activity = (SerieDetailsActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Map current = activity.episodeProgressMap;
                if (previous instanceof Map && current != null && previous.equals(current)) {
                    return;
                }
                EpisodeListAdapter adapter = activity.seasonAdapter;
                if (adapter != null) {
                    adapter.updateProgress(current);
                }
                return;
            }
        }
    }
}
