package app.ui2;

import app.auth.PinResult;

/** The PIN dialog waiting for a check: valid, and the check's outcome (NONE when it matched). */
public interface PinDialogState {
    void onPinChecked(boolean valid, PinResult result);
}
