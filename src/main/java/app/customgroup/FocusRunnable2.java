/*
 * Task that gives a text field focus while hiding its caret, so the field is highlighted for
 * remote navigation without looking ready for typing. Both kinds do the same work.
 */
package app.customgroup;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

public final class FocusRunnable2 implements Runnable {
    public final TextInputEditText input;
    public final int kind;

    public FocusRunnable2(TextInputEditText textInputEditText, int i) {
        this.kind = i;
        this.input = textInputEditText;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                int i = CustomGroupManagementActivity.defaultFlag;
                TextInputEditText textInputEditText = this.input;
                // Checking isFocused first avoids a redundant focus request. The cursor is hidden
                // either way, including when the field already had focus.
                if (!textInputEditText.isFocused()) {
                    textInputEditText.requestFocus();
                }
                textInputEditText.setCursorVisible(false);
                break;
            default:
                int i2 = CustomGroupManagementActivity.defaultFlag;
                TextInputEditText textInputEditText2 = this.input;
                if (!textInputEditText2.isFocused()) {
                    textInputEditText2.requestFocus();
                }
                textInputEditText2.setCursorVisible(false);
                break;
        }
    }
}
