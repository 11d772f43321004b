package app.ui;

import android.app.Activity;
import android.view.View;

import com.albevo.wave_iptv.TextSizeSettingsFragment;

/**
 * UI actions bound to a screen; kind selects the step, target and argument depend on it.
 * Kind 10: runs the wrapped action unless the activity is already finishing or destroyed.
 * Kind 11: first focus on the text-size page (the checked option, else "normal").
 */
public final class UiActionRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public UiActionRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    public UiActionRunnable(Object target, int kind) {
        this(target, null, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                TextSizeSettingsFragment fragment = (TextSizeSettingsFragment) target;
                if (!fragment.isAdded()) return;
                View[] checks = {fragment.smallCheck, fragment.normalCheck, fragment.largeCheck, fragment.xLargeCheck};
                View[] options = {fragment.smallOption, fragment.normalOption, fragment.largeOption, fragment.xLargeOption};
                View focus = fragment.normalOption;
                for (int i = 0; i < checks.length; i++) {
                    if (checks[i] != null && checks[i].getVisibility() == View.VISIBLE && options[i] != null) {
                        focus = options[i];
                    }
                }
                if (focus != null) focus.requestFocus();
                break;
            }
            case 10: {
                Activity activity = (Activity) this.target;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ((Runnable) this.argument).run();
                break;
            }
            default:
                break;
        }
    }
}
