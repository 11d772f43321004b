/*
 * Builds and shows a PIN prompt that reports its result only through callbacks. A valid PIN goes
 * to onPin after the dialog closes. Any other close, including the cancel button and the back key,
 * goes to onCancel through the dismiss listener. The returned dialog is already showing.
 */
package pin;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.apollogroup.tvplayer.R;
import com.google.android.gms.tasks.OnSuccessListener;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import app.ui2.ActionCallback;

/**
 * Asks for a 4-digit PIN. The confirm button hands the PIN to onPin once it has four digits;
 * cancelling (button, back key) calls onCancel.
 */
public final class PinDialog {

    private PinDialog() {
    }

    @SuppressWarnings("unchecked")
    public static AppDialog show(Activity activity, String title, String message, String confirmText,
                                 OnSuccessListener onPin, ActionCallback onCancel) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops typing past four characters, so the confirm check only has to
        // catch shorter input.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // A one-element array lets the lambdas change the flag. It tells the dismiss listener
        // whether the close came from a valid confirm.
        boolean[] confirmed = {false};
        AppDialog dialog = new DialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(confirmText, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            input.requestFocus();
            // The listener is set after show so a short PIN keeps the dialog open.
            dialog.getButton(AppDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String pin = input.getText().toString().trim();
                if (pin.length() != 4) {
                    input.setError(activity.getString(R.string.dialog_pin_length_error));
                    return;
                }
                // This is set before dismiss because the dismiss listener runs on every close and
                // would otherwise also call onCancel.
                confirmed[0] = true;
                dialog.dismiss();
                onPin.onSuccess(pin);
            });
        });
        dialog.setOnDismissListener(d -> {
            if (!confirmed[0] && onCancel != null) {
                onCancel.onAction();
            }
        });
        dialog.show();
        return dialog;
    }
}
