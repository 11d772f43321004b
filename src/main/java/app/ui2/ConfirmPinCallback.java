package app.ui2;

import android.widget.Button;

/**
 * Told when the PIN of a confirm-PIN dialog was accepted: close dismisses the dialog, button is its
 * confirm button. Implemented as ParentalAccessListener, PinConfirmListener and PinLookupCallback.
 */
public interface ConfirmPinCallback {
    void schedule(Runnable close, Button button);
}
