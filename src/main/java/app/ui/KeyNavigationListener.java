package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key handling of a two-button dialog, by kind. Kind 2 (trial exit confirmation): left and right
 * move the focus to the other button; other keys go on as usual.
 */
public final class KeyNavigationListener implements View.OnKeyListener {
    public final Dialog dialog;
    public final View first;
    public final View second;
    public final int kind;

    public KeyNavigationListener(Dialog dialog, View first, View second, int kind) {
        this.dialog = dialog;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            View target = first.hasFocus() ? second : first;
            return target.requestFocus();
        }
        return false;
    }
}
