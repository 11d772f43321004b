package app.task;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.albevo.wave_iptv.AddEditProfileActivity;

/**
 * Kind 28: the profile name field was clicked and has focus; its cursor shows and the soft
 * keyboard opens (the activity then knows the keyboard is up, so Back first closes it).
 */
public final class DeferredViewAction implements Runnable {
    public final AddEditProfileActivity activity;
    public final View view;
    public final int kind;

    public DeferredViewAction(AddEditProfileActivity activity, View view, int kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || !view.hasFocus()) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(true);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            activity.keyboardVisible = true;
        }
    }
}
