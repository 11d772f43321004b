/*
 * Advances an AutoScrollTextView's scroll on each animator frame. The change in the animated value
 * since the last applied frame is added to the view's float scrollOffset. The offset is then
 * wrapped inside the loop cycle when loop text is applied, or capped at step otherwise, and
 * applied with scrollTo.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.albevo.wave_iptv.AutoScrollTextView;

public final class AutoScrollAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final AutoScrollTextView view;
    public final float step;

    public AutoScrollAnimatorListener(AutoScrollTextView autoScrollTextView, float step) {
        this.view = autoScrollTextView;
        this.step = step;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int separatorLines = AutoScrollTextView.loopSeparatorLines;
        AutoScrollTextView autoScrollTextView = this.view;
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        float delta = floatValue - autoScrollTextView.pendingScroll;
        float step = this.step;
        // A drop in the animated value is read as a wrap by one step; e.g. pendingScroll 95, step
        // 100 and new value 3 give -92 + 100 = 8 of forward travel.
        if (delta < 0.0f) {
            delta += step;
        }
        if (delta != 0.0f) {
            autoScrollTextView.scrollOffset += delta;
            if (autoScrollTextView.loopTextApplied) {
                float cycleHeight = autoScrollTextView.loopCycleHeight;
                // cycleHeight > 0 keeps the loop below from running forever; e.g. length 500 and
                // height 200 take an offset of 520 down to 320.
                if (cycleHeight > 0.0f && autoScrollTextView.loopCycleLength > cycleHeight) {
                    // Wrap the offset back into the current loop cycle.
                    while (true) {
                        float offset = autoScrollTextView.scrollOffset;
                        if (!(offset >= autoScrollTextView.loopCycleLength)) {
                            break;
                        }
                        autoScrollTextView.scrollOffset = offset - autoScrollTextView.loopCycleHeight;
                    }
                }
            }
            // Without loop text the offset never goes past step.
            if (!autoScrollTextView.loopTextApplied && autoScrollTextView.scrollOffset > step) {
                autoScrollTextView.scrollOffset = step;
            }
            autoScrollTextView.scrollTo(0, Math.round(autoScrollTextView.scrollOffset));
            autoScrollTextView.pendingScroll = floatValue;
        }
    }
}
