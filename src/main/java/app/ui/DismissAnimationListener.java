package app.ui;

import android.view.View;
import android.view.animation.Animation;

import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * End of a slide-out animation. Kind 2: the recent-keywords list of the global search is hidden
 * (GONE) once it has slid out, and the results layout is recomputed.
 */
public final class DismissAnimationListener implements Animation.AnimationListener {
    public final Object target;
    public final int kind;

    public DismissAnimationListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        GlobalSearchActivity activity = (GlobalSearchActivity) target;
        activity.keywordsRecycler.setVisibility(View.GONE);
        activity.updateResultsLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
