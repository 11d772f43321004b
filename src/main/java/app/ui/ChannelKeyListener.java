package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Key listener of a settings dialog's fields. Kind 11: DOWN (on press) from any field goes
 * straight to the dialog's first button; the scroll view is scrolled so the button is in sight
 * before it takes the focus. Other keys, and the release of the key, keep their default
 * handling. Kind 11 is the only kind in use; any other kind is handled the same way.
 */
public final class ChannelKeyListener implements View.OnKeyListener {

    public final ScrollView scrollView;
    public final View target;
    public final int kind;

    public ChannelKeyListener(ScrollView scrollView, View target, int kind) {
        this.scrollView = scrollView;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (target == null || !target.isShown()) {
            return false;
        }
        if (scrollView != null) {
            // The button sits below the scrolled content: scrolling to the end brings it in.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        return target.requestFocus();
    }
}
