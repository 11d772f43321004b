package app.ui2;

import android.widget.Button;

/** Told when the parental PIN was accepted; onGranted closes the PIN dialog. */
public interface ParentalAccessListener extends ConfirmPinCallback {
    void grantAccess(Runnable onGranted, Button button);

    @Override
    default void schedule(Runnable close, Button button) {
        grantAccess(close, button);
    }
}
