package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog button listener chosen by kind. Kind 2: the cancel button closes its dialog.
 * As a dismiss listener (kinds 2, 3 and 4: the live player's clock opacity, size and position
 * dialogs), the overlay is redrawn with the new setting and the controls hide again later.
 */
public final class DialogDismissListener implements View.OnClickListener, DialogInterface.OnDismissListener {

    public final Object target;
    public final int kind;

    public DialogDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ((Dialog) target).dismiss();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        com.albevo.wave_iptv.VideoPlayerActivity_TV activity = (com.albevo.wave_iptv.VideoPlayerActivity_TV) target;
        activity.refreshOverlay();
        activity.scheduleDelayedHide(5000L);
    }
}
