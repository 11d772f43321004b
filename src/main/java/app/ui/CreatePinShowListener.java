/*
 * Wires the positive button of the create-PIN dialog once it is shown. The first field must hold
 * exactly four digits and the second must match it. A rejected PIN sets an error on the offending
 * field and moves focus there. An accepted PIN goes to onSuccess together with a ClickRunnable
 * built on flags, the PIN field and the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.apollogroup.tvplayer.R;

import app.dialog.AppDialog;
import app.ui2.CreatePinCallback;

/**
 * Create-PIN dialog (CommonUtils.showCreatePinDialog): once shown, its confirm button accepts a
 * 4-digit PIN typed the same in both fields and hands it to onSuccess with the dialog's closing
 * step (ClickRunnable kind 12: marks the dialog done, hides the keyboard, dismisses).
 */
public final class CreatePinShowListener implements DialogInterface.OnShowListener {
    public final EditText pinField;
    public final EditText confirmField;
    public final FragmentActivity activity;
    public final boolean[] flags;
    public final CreatePinCallback onSuccess;

    public CreatePinShowListener(EditText pinField, EditText confirmField, FragmentActivity activity, boolean[] flags,
                                 CreatePinCallback onSuccess) {
        this.pinField = pinField;
        this.confirmField = confirmField;
        this.activity = activity;
        this.flags = flags;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AppDialog dialog = (AppDialog) dialogInterface;
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton yields null when the dialog has no positive button; then nothing is wired.
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            // Null text reads as empty, and trim drops surrounding spaces, so " 1234 " is accepted
            // as 1234.
            String pin = pinField.getText() != null ? pinField.getText().toString().trim() : "";
            String confirm = confirmField.getText() != null ? confirmField.getText().toString().trim() : "";
            // Java's \d matches only ASCII 0-9 here. So "12a4" fails the pattern, "12345" fails
            // the length check, and an empty field fails both.
            if (pin.length() != 4 || !pin.matches("\\d{4}")) {
                pinField.setError(activity.getString(R.string.dialog_pin_length_error));
                pinField.requestFocus();
                return;
            }
            // Compared only once the first field is valid, so at most one field shows an error per
            // click; the confirmation is trimmed the same way.
            if (!pin.equals(confirm)) {
                confirmField.setError(activity.getString(R.string.error_pin_mismatch));
                confirmField.requestFocus();
                return;
            }
            // This listener does not dismiss the dialog itself; onSuccess receives the closing
            // step, the button and the PIN.
            onSuccess.onPinEntered(new ClickRunnable(flags, pinField, dialog, 12), button, pin);
        });
    }
}
