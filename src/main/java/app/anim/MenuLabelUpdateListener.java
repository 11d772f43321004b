package app.anim;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Side menu label fade (kind 1): every frame sets the animated value as the labels' alpha.
 */
public final class MenuLabelUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TextView[] views;
    public final int kind;

    public MenuLabelUpdateListener(TextView[] views, int kind) {
        this.views = views;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        for (TextView view : views) {
            if (view != null) view.setAlpha(alpha);
        }
    }
}
