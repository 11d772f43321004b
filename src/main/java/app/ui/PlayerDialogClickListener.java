package app.ui;

import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Buttons of the film player's advanced dialogs, the ClickHandler kinds of the same shape (player,
 * view, extra): kind 10 is OK of the passthrough dialog (view the switch, extra the dialog), kind 11
 * the buffer profile row opening the VOD buffer preset dialog (view the label, extra the preset held).
 */
public final class PlayerDialogClickListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;
    public final View view;
    public final Object extra;
    public final int kind;

    public PlayerDialogClickListener(VideoPlayerActivity activity, View view, Object extra, int kind) {
        this.activity = activity;
        this.view = view;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        new ClickHandler(activity, view, extra, kind).onClick(clicked);
    }
}
