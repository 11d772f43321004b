package app.ui2;

import android.content.DialogInterface;

/**
 * Back key / outside touch on a PIN dialog (kind 0 create, 1 confirm): unless it already ended
 * (flags[0]), it is marked ended and onCancel is told.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final boolean[] flags;
    public final PinCallback onCancel;
    public final int kind;

    public DialogCancelListener(boolean[] flags, PinCallback onCancel, int kind) {
        this.flags = flags;
        this.onCancel = onCancel;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!flags[0]) {
            flags[0] = true;
            if (onCancel != null) {
                onCancel.onPinCancelled();
            }
        }
    }
}
