/*
 * Animator update listener that sizes FilmsActivity's detail panel to each animated value; kinds 0
 * and 1 also shift the drawer layout by the same amount, while other kinds change the width only.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsWidthAnimator implements ValueAnimator.AnimatorUpdateListener {
    
    public final int kind;
    public final FilmsActivity activity;

    public FilmsWidthAnimator(FilmsActivity activity, int variant) {
        this.kind = variant;
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator a) {
        FilmsActivity acc;
        ViewGroup.LayoutParams params;
        int value;
        switch (this.kind) {
            case 0:
                // The animator must produce Integer values, as ValueAnimator.ofInt does; any other
                // type fails this cast.
                value = (Integer) a.getAnimatedValue();
                acc = this.activity;
                DecelerateInterpolator interp = FilmsActivity.decelerateInterpolator;
                ViewGroup.LayoutParams params2 = acc.detailPanel.getLayoutParams();
                params2.width = value;
                // Setting the width on the params alone does not relayout the panel;
                // setLayoutParams hands them back and requests a layout.
                acc.detailPanel.setLayoutParams(params2);
                if (acc.drawerLayout != null) {
                    // translationX moves the drawer right by the value in pixels, e.g. 240 moves
                    // it 240 px; this step is skipped when there is no drawer layout.
                    acc.drawerLayout.setTranslationX(value);
                }
                break;
            case 1:
                value = (Integer) a.getAnimatedValue();
                acc = this.activity;
                DecelerateInterpolator interp2 = FilmsActivity.decelerateInterpolator;
                ViewGroup.LayoutParams params3 = acc.detailPanel.getLayoutParams();
                params3.width = value;
                acc.detailPanel.setLayoutParams(params3);
                if (acc.drawerLayout != null) {
                    acc.drawerLayout.setTranslationX(value);
                }
                break;
            default:
                value = (Integer) a.getAnimatedValue();
                acc = this.activity;
                DecelerateInterpolator interp3 = FilmsActivity.decelerateInterpolator;
                params = acc.detailPanel.getLayoutParams();
                params.width = value;
                acc.detailPanel.setLayoutParams(params);
                break;
        }
    }
}
