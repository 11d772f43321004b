package app.ui;

import android.view.KeyEvent;

/** Sees a remote key before a panel's own handling; true consumes it. */
public interface KeyFilter {
    boolean handle(int keyCode, KeyEvent event);
}
