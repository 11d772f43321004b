package app.ui;

import android.view.View;

/** Keeps a view's rotation pivot at its centre whenever its size changes. */
public final class PivotLayoutListener implements View.OnLayoutChangeListener {

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width > 0 && height > 0 && (width != oldRight - oldLeft || height != oldBottom - oldTop)) {
            v.setPivotX(width / 2f);
            v.setPivotY(height / 2f);
        }
    }
}
