package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppUtils;

/**
 * On dialog cancel, the pending ClickRunnable is removed first so it cannot fire after the cancel.
 * Then code is saved and the views are refreshed.
 */
public final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    public final VideoPlayerActivity_TV activity;
    public final Handler handler;
    public final ClickRunnable runnable;
    public final int code;

    public PlaybackCancelListener(VideoPlayerActivity_TV videoPlayerActivity_TV, Handler handler, ClickRunnable dispatchTask, int code) {
        this.activity = videoPlayerActivity_TV;
        this.handler = handler;
        this.runnable = dispatchTask;
        this.code = code;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int[] controlIds = com.albevo.wave_iptv.VideoPlayerActivity_TV.hiddenControlIds;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        videoPlayerActivity_TV.getClass();
        this.handler.removeCallbacks(this.runnable);
        AppUtils.saveNavigatorBgAlpha(this.code, videoPlayerActivity_TV);
        videoPlayerActivity_TV.refreshViewsAndStyles();
        videoPlayerActivity_TV.finishAudioOffsetPending();
    }
}
