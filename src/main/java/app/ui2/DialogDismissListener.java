package app.ui2;

/** Told when a dialog of the screen was dismissed (a PIN dialog left without a PIN included). */
public interface DialogDismissListener extends PinCallback {
    void onDismiss();

    @Override
    default void onPinCancelled() {
        onDismiss();
    }
}
