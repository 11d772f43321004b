/*
 * Click listener that dismisses the dialog it was built with, whatever its kind, when the view it
 * is attached to is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

/** A dialog's close button (kind 1): dismisses the dialog. */
public final class MediaDiagnosticsHost implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public MediaDiagnosticsHost(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
