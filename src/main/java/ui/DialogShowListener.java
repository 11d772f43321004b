package ui;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

/**
 * Show listener of the settings dialogs. Kind 0 passes the show on to the listener given with the
 * dialog (when there is one); kind 1 colours the dialog's buttons with the settings palette and
 * puts the focus on the positive one.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Object owner;
    public final Object extra;
    public final int kind;

    public DialogShowListener(Object owner, int kind) {
        this(owner, null, kind);
    }

    public DialogShowListener(Object owner, Object extra, int kind) {
        this.owner = owner;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0:
                if (extra instanceof DialogInterface.OnShowListener) {
                    ((DialogInterface.OnShowListener) extra).onShow(dialog);
                }
                break;
            default: {
                Fragment fragment = (Fragment) owner;
                if (!fragment.isAdded() || !(dialog instanceof AlertDialog)) {
                    return;
                }
                AlertDialog alert = (AlertDialog) dialog;
                Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (positive != null) {
                    positive.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.Settings_accent_color));
                    positive.requestFocus();
                }
                if (negative != null) {
                    negative.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.Settings_text_secondary));
                }
                break;
            }
        }
    }
}
