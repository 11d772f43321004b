package app.ui2;

/** A PIN dialog of the profile screen was closed without a PIN. */
public interface PinDialogListener extends PinCallback {
    void onPinDialogClosed();

    @Override
    default void onPinCancelled() {
        onPinDialogClosed();
    }
}
