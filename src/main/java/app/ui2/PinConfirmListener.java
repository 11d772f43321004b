package app.ui2;

import android.widget.Button;

import app.ui.DispatchRunnable2;

/** The PIN was confirmed; resetAction (a DispatchRunnable2) closes the PIN dialog. */
public interface PinConfirmListener extends ConfirmPinCallback {
    void onConfirm(DispatchRunnable2 resetAction, Button button);

    @Override
    default void schedule(Runnable close, Button button) {
        onConfirm((DispatchRunnable2) close, button);
    }
}
