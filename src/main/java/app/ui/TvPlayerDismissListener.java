package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * OnDismissListener for {@link VideoPlayerActivity_TV}.
 *
 * Every mode reopens the settings dialog unless the first flag is set.
 */
public final class TvPlayerDismissListener implements android.content.DialogInterface.OnDismissListener {

    public final int                      mode;
    public final VideoPlayerActivity_TV mActivity;
    /**
     * Shared with the caller and read at dismiss time, so a later write to flags[0] still counts.
     * The array must be non-null with at least one element, or onDismiss throws.
     */
    public final boolean[]                mFlags;

    public TvPlayerDismissListener(VideoPlayerActivity_TV activity, boolean[] flags, int mode) {
        this.mode     = mode;
        this.mActivity = activity;
        this.mFlags    = flags;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        boolean[] flags = mFlags;
        VideoPlayerActivity_TV activity = mActivity;
        // All three branches are identical, so mode has no effect on behaviour.
        switch (mode) {

            case 0: {
                if (!flags[0]) activity.showSettingsDialog();
                break;
            } // end case 0

            case 1: {
                if (!flags[0]) activity.showSettingsDialog();
                break;
            } // end case 1

            default: {
                if (!flags[0]) activity.showSettingsDialog();
                break;
            } // end default

        } // end switch
    } // end onDismiss()

} // end TvPlayerDismissListener
