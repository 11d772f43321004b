package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * A profile PIN dialog waiting for its check: the activity, the shared done flag (flags[0]), the
 * PIN field, the dialog and its confirm button, and the verifier told about a failed check.
 */
public final class PinDialogState {

    /** Runs the closing step (keyboard, dismissal) once the confirm button's click is over. */
    public static final class DelayedRunner {
        public void schedule(Runnable task, View anchor) {
            anchor.post(task);
        }
    }

    public final Activity activity;
    public final boolean[] flags;
    public final EditText pinField;
    public final Dialog dialog;
    public final Button button;
    public final PinVerifier verifier;
    public final DelayedRunner delayedRunner = new DelayedRunner();

    public PinDialogState(Activity activity, boolean[] flags, EditText pinField, Dialog dialog, Button button, PinVerifier verifier) {
        this.activity = activity;
        this.flags = flags;
        this.pinField = pinField;
        this.dialog = dialog;
        this.button = button;
        this.verifier = verifier;
    }
}
