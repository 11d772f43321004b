package app.data.dao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.albevo.wave_iptv.AutoScrollTextView;

/**
 * Animator end/repeat listener chosen by kind. Kind 7: each new round of the auto-scroll
 * animator of an AutoScrollTextView; without looped text the view goes back to its top, and the
 * frame listener measures from the round's start.
 */
public final class FadeOutListener extends AnimatorListenerAdapter {

    public final Object target;
    public final int kind;

    public FadeOutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (kind == 7) {
            AutoScrollTextView view = (AutoScrollTextView) target;
            if (!view.loopTextApplied) {
                view.scrollOffset = 0f;
                view.scrollTo(0, 0);
            }
            view.pendingScroll = 0f;
        }
    }
}
