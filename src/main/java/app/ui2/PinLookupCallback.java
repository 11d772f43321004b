package app.ui2;

import android.widget.Button;

import app.ui.DispatchRunnable2;

/** The PIN of a locked group was verified (onVerified), or the PIN to check was resolved (onPinResolved). */
public interface PinLookupCallback extends ConfirmPinCallback {
    void onVerified(DispatchRunnable2 task, Button button);

    void onPinResolved(long pinId);

    @Override
    default void schedule(Runnable close, Button button) {
        onVerified((DispatchRunnable2) close, button);
    }
}
