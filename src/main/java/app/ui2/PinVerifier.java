package app.ui2;

import android.widget.Button;
import android.widget.EditText;

import app.auth.PinResult;

/**
 * Reacts to a PIN check that did not simply succeed: onSuccess closes the PIN dialog, button is
 * its confirm button and pinField the PIN input.
 */
public interface PinVerifier {
    void onPinResult(PinResult result, Runnable onSuccess, Button button, EditText pinField);

    default void handleResult(PinResult result, Runnable onSuccess, Button button, EditText pinField) {
        onPinResult(result, onSuccess, button, pinField);
    }
}
