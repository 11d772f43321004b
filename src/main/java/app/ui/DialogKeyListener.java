/*
 * Lets Back or Escape close the held dialog when the key is released.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Kind 1: Back (or Escape) on release closes the dialog. */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final DialogInterface dialog;
    public final int kind;

    public DialogKeyListener(DialogInterface dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
            return false;
        }
        // The press is consumed as well, so the dialog's default back handling never runs
        // alongside this dismiss.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
        }
        return true;
    }
}
