package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * End of the side menu's label animation (kind 0): the labels end up shown when the menu
 * expanded and hidden when it collapsed, then the follow-up group action runs.
 */
public final class SortAnimationListener extends AnimatorListenerAdapter {
    public final FilmsActivity activity;
    public final boolean expand;
    public final GroupActionTask callback;
    public final int kind;

    public SortAnimationListener(FilmsActivity activity, boolean expand, GroupActionTask callback, int kind) {
        this.activity = activity;
        this.expand = expand;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (expand) {
            activity.showMenuLabels();
        } else {
            activity.hideMenuLabels();
        }
        if (callback != null) callback.run();
    }
}
