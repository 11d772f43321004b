package app.ui;

import android.app.Dialog;
import android.view.View;

/** Click on a dialog button that only closes its dialog (kind 6 = cancel). */
public final class DialogClickHandler implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogClickHandler(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 6:
            default:
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                return;
        }
    }
}
