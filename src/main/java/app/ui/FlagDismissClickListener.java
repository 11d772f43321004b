/*
 * Sets the shared one-element flag to true and closes the dialog when the view is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class FlagDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final boolean[] flags;
    public final Dialog dialog;

    public FlagDismissClickListener(boolean[] flags, Dialog dialog, int kind) {
        this.kind = kind;
        this.flags = flags;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;

        boolean[] flags = this.flags;
        Dialog dialog = this.dialog;
        // The flag is set before dismiss(), so anything run on dismissal can tell this click
        // closed the dialog.
        flags[0] = true;
        dialog.dismiss();
    }
}
