package app.ui2;

import android.content.DialogInterface;

/**
 * Cancel button of a PIN dialog (kind 0 create, 1 confirm): unless the dialog already ended
 * (flags[0]), it is marked ended and onCancel is told.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final boolean[] flags;
    public final PinCallback onCancel;
    public final int kind;

    public DialogButtonListener(boolean[] flags, PinCallback onCancel, int kind) {
        this.flags = flags;
        this.onCancel = onCancel;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!flags[0]) {
            flags[0] = true;
            if (onCancel != null) {
                onCancel.onPinCancelled();
            }
        }
        dialog.dismiss();
    }
}
