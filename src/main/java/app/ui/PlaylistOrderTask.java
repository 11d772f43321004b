package app.ui;

import android.view.View;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kind 5: focus the given view (the URL field of the EPG source dialog). Kind 0 (player channel
// list) comes with the player screens.
public final class PlaylistOrderTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public PlaylistOrderTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((View) value).requestFocus();
                break;
            default:
                break;
        }
    }
}
