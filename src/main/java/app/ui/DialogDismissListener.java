package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog button listener chosen by kind. Kind 2: the cancel button closes its dialog.
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public DialogDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ((Dialog) target).dismiss();
    }
}
