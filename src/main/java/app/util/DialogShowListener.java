/*
 * Runs once the dialog appears: it widens the dialog window to full width with content height on a
 * transparent background, then prepares the list for focus and posts a FocusRetryRunnable to it.
 * Both branches of the mode switch do the same steps. They differ only in the number passed to
 * FocusRetryRunnable, which is 16 for mode 0 and 18 for any other mode.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.FocusRetryRunnable;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final RecyclerView list;
    public final int mode;

    public DialogShowListener(AlertDialog dialog, RecyclerView list, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                AlertDialog alertDialog = this.dialog;
                RecyclerView recyclerView = this.list;
                try {
                    if (alertDialog.getWindow() != null) {
                        // The values -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT,
                        // so the window spans the screen width and its height follows the content.
                        // A null window skips this setup, but the focus steps below still run.
                        alertDialog.getWindow().setLayout(-1, -2);
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // 262144 is FOCUS_AFTER_DESCENDANTS, so the list takes focus itself only when
                    // none of its rows can.
                    recyclerView.setDescendantFocusability(262144);
                    recyclerView.setFocusable(true);
                    recyclerView.setFocusableInTouchMode(true);
                    // Posting runs the focus attempt on a later turn of the list's message queue,
                    // after this show callback has returned.
                    recyclerView.post(new FocusRetryRunnable(recyclerView, 16));
                    break;
                } catch (Exception ignored) {
                    return;
                }
            default:
                AlertDialog alertDialog2 = this.dialog;
                RecyclerView recyclerView2 = this.list;
                try {
                    if (alertDialog2.getWindow() != null) {
                        alertDialog2.getWindow().setLayout(-1, -2);
                        alertDialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    recyclerView2.setDescendantFocusability(262144);
                    recyclerView2.setFocusable(true);
                    recyclerView2.setFocusableInTouchMode(true);
                    recyclerView2.post(new FocusRetryRunnable(recyclerView2, 18));
                    break;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
