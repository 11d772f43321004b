package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

import app.util.AppUtils;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Cancel of the live player's panel transparency dialog: the pending apply is dropped, the
 * transparency goes back to its value before the dialog and the panels are redrawn.
 */
public final class TransparencyCancelListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity_TV activity;
    public final Handler handler;
    public final Runnable applyRunnable;
    public final int initialAlpha;

    public TransparencyCancelListener(VideoPlayerActivity_TV activity, Handler handler, Runnable applyRunnable, int initialAlpha) {
        this.activity = activity;
        this.handler = handler;
        this.applyRunnable = applyRunnable;
        this.initialAlpha = initialAlpha;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.removeCallbacks(applyRunnable);
        AppUtils.saveNavigatorBgAlpha(initialAlpha, activity);
        activity.refreshViewsAndStyles();
        activity.finishAudioOffsetPending();
    }
}
