/*
 * Runnable posted by the video player: whatever its kind, it clears the activity's pending
 * auto-hide reference and hides the controls.
 */
package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity;

/** Kind 3: the controls shown when an episode starts hide again after their delay. */
public final class AutoAdvanceTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public AutoAdvanceTask(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                // Clears the field only if it still points to this task, so a newer hide task
                // stored there stays tracked.
                if (activity.autoHideRunnable == this) {
                    activity.autoHideRunnable = null;
                }
                // Not hidden once the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.hideControls();
                }
        }
    }
}
