package ui;

import android.view.KeyEvent;
import android.view.View;

// Clase de uso múltiple: kind 2 is the Xtream load button, which lets Enter and the centre key
// through to its click and keeps nothing else.
public final class KeyActionListener implements View.OnKeyListener {
    public final int kind;

    public KeyActionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
