package app.ui;

import android.content.DialogInterface;

/** Cancel of a dialog (back key, outside touch): the dialog is dismissed. */
public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
