/*
 * Moves focus to a button when run. Kind 0 requests focus unconditionally, and any other kind only
 * if the button is currently shown.
 */
package app.ui;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

public final class FocusRunnable2 implements Runnable {
    public final int kind;
    public final MaterialButton button;

    public FocusRunnable2(MaterialButton button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public void run() {
        View v = this.button;
        if (this.kind != 0) {
            int flag = CustomGroupManagementActivity.defaultFlag;
            // isShown() is true only when the view and all its ancestors are visible and attached
            // to a window.
            if (v.isShown()) {
                v.requestFocus();
            }
        } else {
            v.requestFocus();
        }
    }
}
