package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog button listener chosen by kind. Kind 2: the cancel button closes its dialog.
 * As a dismiss listener (kinds 2, 3 and 4: the live player's clock opacity, size and position
 * dialogs), the overlay is redrawn with the new setting and the controls hide again later.
 */
public final class DialogDismissListener implements View.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {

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

    /** Multi-playlist auto-update dialog (show listener): its list, first and last rows and buttons. */
    public android.widget.ScrollView scrollView;
    public java.util.List<View> firstRow;
    public java.util.List<View> lastRow;
    public View cancelButton;
    public View okButton;

    public DialogDismissListener(Object fragment, android.widget.ScrollView scrollView, java.util.List<View> firstRow,
                                 java.util.List<View> lastRow, View cancelButton, View okButton) {
        this(fragment, 5);
        this.scrollView = scrollView;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
    }

    /**
     * Kind 5: the D-pad moves from the last row down to the buttons and from the buttons back up
     * to the last row; focus starts on the first row's box with the list at its top.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        if (firstRow == null || firstRow.isEmpty()) {
            if (cancelButton != null) cancelButton.requestFocus();
            return;
        }
        View lastBox = lastRow.get(0);
        View lastTime = lastRow.get(lastRow.size() - 1);
        lastBox.setNextFocusDownId(okButton.getId());
        lastTime.setNextFocusDownId(okButton.getId());
        cancelButton.setNextFocusUpId(lastBox.getId());
        okButton.setNextFocusUpId(lastTime.getId());
        cancelButton.setNextFocusRightId(okButton.getId());
        okButton.setNextFocusLeftId(cancelButton.getId());
        scrollView.scrollTo(0, 0);
        firstRow.get(0).requestFocus();
    }
}
