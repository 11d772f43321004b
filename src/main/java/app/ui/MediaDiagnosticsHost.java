package app.ui;

import android.app.Dialog;
import android.view.View;

/** Kind 1: the close button of a detail dialog closes it. */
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
