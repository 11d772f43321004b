package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.albevo.wave_iptv.MyWaveFragment;

/**
 * The My Wave unavailable popup was shown (kind 2): it is sized to 78% of the screen width and
 * the trailer button takes focus.
 */
public final class OpenHost implements DialogInterface.OnShowListener {
    public final MyWaveFragment fragment;
    public final Dialog dialog;
    public final View focusTarget;
    public final int kind;

    public OpenHost(MyWaveFragment fragment, Dialog dialog, View focusTarget, int kind) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.focusTarget = focusTarget;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window != null && fragment.isAdded()) {
            window.setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.78f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }
    }
}
