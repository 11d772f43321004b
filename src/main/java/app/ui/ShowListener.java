/*
 * Moves focus to a dialog button when the dialog is shown, with mode picking the variant. Mode 3
 * first makes the button focusable, including in touch mode. Modes 0, 1, 2 and 6 need a non-null
 * button, while the other listed modes skip a null one. Any unlisted mode posts a FocusTask to the
 * button's queue instead of requesting focus at once.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final Button button;

    @Override
    public void onShow(DialogInterface dialog) {
        switch (mode) {
            case 0:
                button.requestFocus();
                break;
            case 1:
                button.requestFocus();
                break;
            case 2:
                button.requestFocus();
                break;
            case 3:
                if (button != null) {
                    // In touch mode, requestFocus fails on a view that is not focusable in touch
                    // mode, so both flags are set first.
                    button.setFocusable(true);
                    button.setFocusableInTouchMode(true);
                    button.requestFocus();
                }
                break;
            case 4:
                if (button != null) {
                    button.requestFocus();
                }
                break;
            case 5:
                if (button != null) {
                    button.requestFocus();
                }
                break;
            case 6:
                button.requestFocus();
                break;
            case 7:
                if (button != null) {
                    button.requestFocus();
                }
                break;
            case 8:
                if (button != null) {
                    button.requestFocus();
                }
                break;
            default:
                if (button != null) {
                    button.post(new FocusTask(button, 7));
                }
                break;
        }
    }

    public final int mode;

    public ShowListener(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }
}
