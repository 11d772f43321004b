/*
 * Reads its follow-up action from an AssetStreamTask holder when the click happens, so onDismiss
 * or onConfirm may be assigned after the listener is built. The kind is fixed by which constructor
 * is used, because both constructors take the same two arguments in swapped order.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

import app.ui.EpgUpdateTask;

// Dismisses the dialog, then runs the dismiss action (kind 0) or the confirm action (any other kind).
public final  class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;
    public final AssetStreamTask holder;
    /**
     * Passing the dialog first and the holder second selects the confirm path (kind 1).
     */
    public DialogButtonClickListener(Dialog dialog, AssetStreamTask holder) {
        this.kind=1;
        this.dialog = dialog;
        this.holder = holder;
    }

    /**
     * Passing the holder first and the dialog second selects the dismiss path (kind 0).
     */
    public DialogButtonClickListener(AssetStreamTask holder, Dialog dialog) {
        this.kind=0;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(this.kind){
            case 0:
                AssetStreamTask storeAssetsTask = this.holder;
                AssetStreamTask storeAssetsTask1 = storeAssetsTask;
                Dialog dialog = this.dialog;
                // Dismissal is requested before the action runs, and a null action turns the click
                // into a plain close.
                dialog.dismiss();
                Runnable runnable = (Runnable)storeAssetsTask1.onDismiss;
                if (runnable != null) {
                    runnable.run();
                }

                return;
            default:
                this.dialog.dismiss();
                EpgUpdateTask epgUpdateTask = (EpgUpdateTask)this.holder.onConfirm;
                if (epgUpdateTask != null) {
                    epgUpdateTask.run();
                    return;
                }
                break;
        }


    }

}
