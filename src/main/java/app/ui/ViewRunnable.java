package app.ui;

import android.view.View;

/**
 * Posted view steps of the series details screen. Kind 5: the view takes the focus once the
 * scroll arrived. Kinds 9 (title) and 10 (logo): end of the fade-out, the view leaves the layout
 * and its alpha is restored for the next show.
 */
public final class ViewRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            if (view.isAttachedToWindow() && view.isShown()) view.requestFocus();
            return;
        }
        view.setVisibility(View.GONE);
        view.setAlpha(1.0f);
    }
}
