package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

/**
 * A profile PIN dialog waiting for its check: the activity, the shared done flag (flags[0]), the
 * PIN field, the dialog and its confirm button, the callback given the accepted PIN's closing step
 * (delayedRunner), and the verifier told about a failed check.
 */
public final class PinDialogState {

    public final Activity activity;
    public final boolean[] flags;
    public final EditText pinField;
    public final Dialog dialog;
    public final Button button;
    public final PinVerifier verifier;
    public final ConfirmPinCallback delayedRunner;

    public PinDialogState(Activity activity, boolean[] flags, EditText pinField, Dialog dialog, Button button,
                          ConfirmPinCallback delayedRunner, PinVerifier verifier) {
        this.activity = activity;
        this.flags = flags;
        this.pinField = pinField;
        this.dialog = dialog;
        this.button = button;
        this.delayedRunner = delayedRunner;
        this.verifier = verifier;
    }
}
