package app.data.dao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * End of the films screen's animations; kind picks what follows. 2 labels faded out: they are
 * hidden (alpha restored for the next show) and next runs. 3 group panel collapsed: the shared
 * flag is set and the panel hidden. 4 panel animation done: onComplete runs. 5 details fade done:
 * the panel leaves its hardware layer at full opacity.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final boolean flag;

    public AnimatorEndListener(TextView[] views, Runnable next, boolean flag, int kind) {
        this.owner = views;
        this.target = next;
        this.flag = flag;
        this.kind = kind;
    }

    public AnimatorEndListener(FilmsActivity activity, Object target, int kind) {
        this.owner = activity;
        this.target = target;
        this.flag = false;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 2: {
                for (TextView view : (TextView[]) owner) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                }
                if (target != null) ((Runnable) target).run();
                break;
            }
            case 3: {
                ((boolean[]) target)[0] = true;
                FilmsActivity activity = (FilmsActivity) owner;
                activity.focusLocked = false;
                if (activity.detailPanel != null) activity.detailPanel.setVisibility(View.GONE);
                break;
            }
            case 4: {
                FilmsActivity activity = (FilmsActivity) owner;
                activity.focusLocked = false;
                if (target != null) ((Runnable) target).run();
                break;
            }
            default: {
                View view = (View) target;
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.setAlpha(1f);
                break;
            }
        }
    }
}
