package app.ui2;

import android.widget.Button;

import app.ui.DispatchRunnable2;

/**
 * Confirm step of a two-button dialog: gets the action that dismisses the dialog and the button
 * that was pressed.
 */
public interface ConfirmListener {

    void onConfirm(DispatchRunnable2 dismissAction, Button button);
}
