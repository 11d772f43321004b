package app.ui;

import android.view.View;

/**
 * Posted focus request. Kind 0: the given view takes the focus once it is laid out.
 */
public final class FocusRunnable implements Runnable {

    public final View view;
    public final int kind;

    public FocusRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.requestFocus();
    }
}
