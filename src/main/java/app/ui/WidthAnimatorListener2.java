package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import app.bridge.DelegateHandler;
import app.dialog.ViewHost;

/**
 * Animator update listener. Mode 0 applies the animated width to
 * {@code view}, caching the last applied width in {@code lastWidth[0]} so
 * the layout is only touched when the delta exceeds two pixels. Other modes
 * invalidate the parent of the delegate's view.
 */
public final class WidthAnimatorListener2 implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final Object state;
    public final View view;

    public WidthAnimatorListener2(View viewArg, int modeArg, Object stateArg) {
        this.mode = modeArg;
        this.state = stateArg;
        this.view = viewArg;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Mode 0 expects state to be an int array of at least one element. Other modes expect a
        // DelegateHandler whose target is a ViewHost.
        if (mode != 0) {
            ((View) ((ViewHost) ((DelegateHandler) state).target).view
                    .getParent()).invalidate();
            return;
        }
        int animatedValue = (Integer) animation.getAnimatedValue();
        int[] lastWidth = (int[]) state;
        // Changes of two pixels or less are skipped to avoid a layout pass per frame. With
        // lastWidth 100, the values 101 and 102 are ignored and 103 is applied.
        if (Math.abs(animatedValue - lastWidth[0]) > 2) {
            View view = this.view;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = animatedValue;
            view.setLayoutParams(layoutParams);
            lastWidth[0] = animatedValue;
        }
    }
}
