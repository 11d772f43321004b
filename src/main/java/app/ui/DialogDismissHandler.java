package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.tasks.TaskRunnable;
import app.ui2.DialogUtils;
import app.ui2.ViewRef;

/**
 * Kind 6: dismiss listener that DialogUtils installs on every dialog. The caller's listener runs
 * first; then the view that had focus before the dialog opened gets it back (TaskRunnable kind 2).
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final Dialog dialog;
    public final DialogInterface.OnDismissListener delegate;
    public final int kind;

    public DialogDismissHandler(Dialog dialog, DialogInterface.OnDismissListener delegate, int kind) {
        this.dialog = dialog;
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (delegate != null) {
            delegate.onDismiss(dialogInterface);
        }
        ViewRef ref = DialogUtils.dialogViewRefs.remove(dialog);
        if (ref != null && ref.viewRef != null) {
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(ref, 2));
        }
    }
}
