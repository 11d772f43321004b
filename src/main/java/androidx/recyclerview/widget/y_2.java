package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * End of an app animation; kind picks what follows. Kind 1 runs the given action (films screen
 * details fade). Kind 2 ends the series details screen's animated scroll: the scroll state is
 * reset and the view it scrolled to takes the focus.
 */
public final class y_2 extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public y_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            if (target != null) ((Runnable) target).run();
            return;
        }
        SerieDetailsActivity activity = (SerieDetailsActivity) target;
        activity.scrollAnimating = false;
        activity.scrollState = 0;
        activity.scrollPass = 0;
        View focusTarget = activity.scrollTargetView;
        activity.scrollTargetView = null;
        if (focusTarget != null && focusTarget.isShown()) focusTarget.requestFocus();
    }
}
