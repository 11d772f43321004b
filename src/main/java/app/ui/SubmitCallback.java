package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * VOD player dialog closed (kind 8): the player controls hide again after their usual delay.
 */
public final class SubmitCallback implements DialogInterface.OnDismissListener {
    public final VideoPlayerActivity activity;
    public final int kind;

    public SubmitCallback(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.isFinishing()) activity.scheduleControlsHide();
    }
}
