package app.ui2;

/**
 * Told when a PIN dialog is left without a PIN (cancel button, back key). Implemented through
 * ActionCallback (onAction) and PinDialogListener (onPinDialogClosed).
 */
public interface PinCallback {
    void onPinCancelled();
}
