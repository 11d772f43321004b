package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Custom group picker closed: the popup is forgotten and the item it was opened from gets the
 * focus back.
 */
public final class GroupPickerDismissListener implements PopupWindow.OnDismissListener {
    public final FilmsActivity activity;
    public final View anchor;

    public GroupPickerDismissListener(FilmsActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void onDismiss() {
        activity.popupWindow = null;
        if (anchor != null && anchor.isAttachedToWindow()) anchor.requestFocus();
    }
}
