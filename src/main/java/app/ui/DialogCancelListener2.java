package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Close / cancel / stay buttons of the app's dialogs. Every kind (7 and 8 series details, 9 actor
 * biography, 10 settings exit, 11 film passthrough, 13 live passthrough, 14 premium trial) closes
 * its dialog without applying anything.
 */
public final class DialogCancelListener2 implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogCancelListener2(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
