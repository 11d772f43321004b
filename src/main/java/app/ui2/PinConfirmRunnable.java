/*
 * A dismiss listener for the confirm-PIN dialog. It first takes the soft keyboard off the PIN
 * field, then queues a DispatchRunnable2 of kind 7, holding the view that had focus before, on the
 * UI thread.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.support.CommonUtils;
import app.ui.DispatchRunnable2;

/** The confirm-PIN dialog closed: the keyboard goes and focus returns to the view that had it. */
public final class PinConfirmRunnable implements DialogInterface.OnDismissListener {
    public final EditText pinField;
    public final FragmentActivity activity;
    public final View previousFocus;

    public PinConfirmRunnable(EditText pinField, FragmentActivity activity, View previousFocus) {
        this.pinField = pinField;
        this.activity = activity;
        this.previousFocus = previousFocus;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CommonUtils.hideKeyboard(pinField);
        // A finishing or destroyed activity gets no focus step, since its views are going away.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new DispatchRunnable2(activity, previousFocus, 7));
        }
    }
}
