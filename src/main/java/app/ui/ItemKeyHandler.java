package app.ui;

import android.view.KeyEvent;

/**
 * Handles the keys of a list row (KeyForwardListener forwards them here); true consumes the key.
 */
public interface ItemKeyHandler {
    boolean handleKey(KeyTarget holder, int keyCode, KeyEvent event);
}
