package anim;

import android.animation.ValueAnimator;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Frames of the series details screen's animated scroll (kind 3): the page scrolls to the
 * animated offset.
 */
public final class MenuLabelUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SerieDetailsActivity activity;
    public final int kind;

    public MenuLabelUpdateListener(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (activity.detailsScrollView != null) {
            activity.detailsScrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
        }
    }
}
