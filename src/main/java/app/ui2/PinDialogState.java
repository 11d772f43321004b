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

    /**
     * Result of the PIN check. Accepted: flags[0] is set and the closing step (keyboard hidden,
     * dialog dismissed) goes to delayedRunner. Refused: the confirm button works again and the
     * verifier, or else a message matching the result, tells the user.
     */
    public void onPinChecked(boolean valid, app.auth.PinResult result) {
        if (activity.isFinishing()) {
            return;
        }
        Runnable close = () -> {
            flags[0] = true;
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null && pinField != null) {
                imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        };
        if (valid) {
            flags[0] = true;
            delayedRunner.schedule(close, button);
            return;
        }
        button.setEnabled(true);
        if (verifier != null) {
            verifier.handleResult(result, close, button, pinField);
            return;
        }
        int message;
        int duration = android.widget.Toast.LENGTH_LONG;
        if (result == app.auth.PinResult.NOT_CONFIGURED) {
            message = com.apollogroup.tvplayer.R.string.error_pin_not_configured;
        } else if (result == app.auth.PinResult.INACTIVE) {
            message = com.apollogroup.tvplayer.R.string.error_pin_inactive;
        } else if (result == app.auth.PinResult.INCORRECT) {
            message = com.apollogroup.tvplayer.R.string.error_pin_incorrect;
            duration = android.widget.Toast.LENGTH_SHORT;
            pinField.setError(activity.getString(message));
        } else {
            message = com.apollogroup.tvplayer.R.string.error_pin_generic;
        }
        app.util.AppUtils.makeToast(activity, activity.getString(message), duration).show();
    }
}
