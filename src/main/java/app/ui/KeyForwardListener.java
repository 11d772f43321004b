/*
 * Forwards each key event of a view to keyHandler together with keyTarget and returns the
 * handler's result as the consumed flag; both kind values take the same path.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Listener pour transférer les événements de touches à un délégué.
 */
public final class KeyForwardListener implements View.OnKeyListener {
    public final ItemKeyHandler keyHandler;
    public final KeyTarget keyTarget;
    public final int kind;

    public KeyForwardListener(ItemKeyHandler keyHandler, KeyTarget keyTarget, int kind) {
        this.kind=kind;
        this.keyHandler = keyHandler;
        this.keyTarget = keyTarget;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch(this.kind) {
            // A true result stops the key from reaching the view's default handling.
            case 0: return keyHandler.handleKey(keyTarget, keyCode, event);
            default: return keyHandler.handleKey(keyTarget, keyCode, event);
        }
    }
}
