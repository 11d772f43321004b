package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Deferred keyboard / cursor step on a text field of the EPG assignment screens, selected by
 * kind. Kind 1: the field that just got the focus opens the keyboard. Kind 2: a field that is no
 * longer being typed in hides its cursor.
 */
public final class DelayedCursorTask implements Runnable {
    public final Object owner;
    public final View view;
    public final int kind;

    public DelayedCursorTask(Object owner, View view, int kind) {
        this.owner = owner;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                if (view.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
            case 2:
                if (view instanceof EditText) {
                    ((EditText) view).setCursorVisible(false);
                }
                break;
            default:
                break;
        }
    }
}
