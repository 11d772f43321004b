/*
 * Has two modes chosen by kind. Kind 0 treats target as an EditEpgSourceDialogFragment and turns
 * back-style keys into a field focus event. Any other kind treats target as a one-element boolean
 * array that records a Back release before dismissing. Returning true consumes the key, so the
 * dialog's own back handling does not run.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

public final class DialogKeyListener
implements DialogInterface.OnKeyListener {

public final Object target;
public final int kind;

public DialogKeyListener(Object obj, int ii) {
this.kind = ii;
this.target = obj;
}


public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
switch(this.kind){
    case 0:
        EditEpgSourceDialogFragment epgSourceDialogFragment = (EditEpgSourceDialogFragment)this.target;
        // Back, Escape or gamepad B
        boolean bl = i == 4 || i == 111 || i == 97;

        // Any other key, or a missing event, falls through to the dialog's default handling.
        if (!bl || keyEvent == null) {
            return false;
        }
        View focused = epgSourceDialogFragment.getDialog() != null
                ? epgSourceDialogFragment.getDialog().getCurrentFocus() : null;
        if (focused == null) {
            // Fall back to the input the fragment last tracked
            focused = epgSourceDialogFragment.focusedInput;
        }
        if (focused != null) {
            // The press is consumed and the work is deferred to the release, so one keystroke
            // calls onFieldFocusChanged only once.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                epgSourceDialogFragment.onFieldFocusChanged(focused, true);
                return true;
            }
        }
        return false;
    default:
       return run2(keyEvent, dialogInterface, i);
}

}

private boolean run2(KeyEvent keyEvent, DialogInterface dialogInterface, int i) {
    // The array lets the caller check after dismissal whether the dialog closed through Back. Only
    // the release of key code 4 sets it.
    boolean[] tappedBackButton = (boolean[]) this.target;
    boolean handled = false;
    if (i == 4 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
        tappedBackButton[0] = true;
        dialogInterface.dismiss();
        handled = true;
    }
    return handled;
}

}
