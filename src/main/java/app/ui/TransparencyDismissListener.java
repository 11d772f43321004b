/*
 * When the dialog is dismissed, its handler's queued apply runnable is removed, so a delayed apply
 * cannot run after the dialog is gone.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;

/** Kind 4: however the transparency dialog closes, its pending apply is dropped. */
public final class TransparencyDismissListener implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final Runnable applyRunnable;
    public final int kind;

    public TransparencyDismissListener(Handler handler, Runnable applyRunnable, int kind) {
        this.handler = handler;
        this.applyRunnable = applyRunnable;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only queued posts of this exact runnable are removed, and nothing happens if none is
        // queued.
        handler.removeCallbacks(applyRunnable);
    }
}
