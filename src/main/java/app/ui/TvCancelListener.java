/*
 * Dialog cancel listener that forwards each cancellation to the TV player's onDialogCancelled. All
 * four mode branches make that same call, so mode never changes the outcome. A dialog cancelled by
 * back press or by a touch outside it therefore always returns through that single activity
 * method.
 */
package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final VideoPlayerActivity_TV tvActivity;

    public TvCancelListener(VideoPlayerActivity_TV activity, int mode) {
        this.mode = mode;
        this.tvActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VideoPlayerActivity_TV activity = tvActivity;
        int[] keycodes = VideoPlayerActivity_TV.KEY_CODES;
        switch (mode) {
            case 0:
                activity.onDialogCancelled();
                return;
            case 1:
                activity.onDialogCancelled();
                return;
            case 2:
                activity.onDialogCancelled();
                return;
            default:
                activity.onDialogCancelled();
                return;
        }
    }

}
