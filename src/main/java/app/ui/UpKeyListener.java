package app.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for dialog buttons. Kind 1: the UP key (on press) moves focus to the target view,
 * the field above the buttons, and consumes the event. Every other key, and the key release, is
 * left to the default handling.
 */
public final class UpKeyListener implements View.OnKeyListener {

    public final View target;
    public final int kind;

    public UpKeyListener(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (kind == 1) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                return false;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                // The release of a handled press is consumed as well, so the button does not
                // react to it.
                return true;
            }
            if (target == null || !target.isShown()) {
                return false;
            }
            return target.requestFocus();
        }
        return false;
    }
}
