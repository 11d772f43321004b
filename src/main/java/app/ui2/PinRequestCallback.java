package app.ui2;

import android.widget.Button;

import app.ui.ClickRunnable;

/** The PIN of a dialog was submitted: close (a ClickRunnable) dismisses the dialog once accepted. */
public interface PinRequestCallback extends CreatePinCallback {
    void onSubmit(ClickRunnable close, Button button, String pin);

    @Override
    default void onPinEntered(Runnable close, Button button, String pin) {
        onSubmit((ClickRunnable) close, button, pin);
    }
}
