package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * OnDismissListener for {@link VideoPlayerActivity}.
 *
 * Modes 2 and 5 notify the activity that the playback settings were closed,
 * mode 8 schedules the controls hide directly, every other mode schedules it
 * while the activity is not finishing; the default mode also clears activeDialog.
 */
public final class VideoPlayerDismissListener implements android.content.DialogInterface.OnDismissListener {

    /**
     * Modes 2 and 5, mode 8, modes 0–9 except those, and all others each take a different branch.
     */
    public final int                     mode;
    public final VideoPlayerActivity mActivity;

    public VideoPlayerDismissListener(VideoPlayerActivity activity, int mode) {
        this.mode      = mode;
        this.mActivity = activity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        VideoPlayerActivity activity = mActivity;
        switch (mode) {

            case 2:
            case 5:
                try {
                    // A finishing activity is skipped, and any exception is swallowed so the
                    // dismiss still completes.
                    if (!activity.isFinishing()) activity.onPlaybackSettingsDismissed();
                } catch (Exception e) {}
                break;

            case 8:
                // No isFinishing check and no catch here, so an exception reaches the dismiss
                // caller.
                activity.scheduleControlsHide();
                break;

            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
                try {
                    if (!activity.isFinishing()) activity.scheduleControlsHide();
                } catch (Exception e) {}
                break;

            default:
                try {
                    if (!activity.isFinishing()) activity.scheduleControlsHide();
                } catch (Exception e) {}
                // Only the default mode clears activeDialog. This happens even when the activity
                // is finishing or the hide call threw.
                activity.activeDialog = null;
                break;
        } // end switch
    } // end onDismiss()

} // end VideoPlayerDismissListener
