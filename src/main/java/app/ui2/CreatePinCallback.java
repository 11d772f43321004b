package app.ui2;

/** Receives the PIN typed (twice) in the create-PIN dialog; see PinRequestCallback. */
public interface CreatePinCallback {
    /** close dismisses the dialog; button is its confirm button. */
    void onPinEntered(Runnable close, android.widget.Button button, String pin);
}
