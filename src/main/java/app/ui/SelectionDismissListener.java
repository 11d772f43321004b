package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.MyWaveFragment;

/**
 * The My Wave chooser closed (kind 3): the shared flag is set so that a late click cannot act
 * any more, and focus goes back to the remembered section item.
 */
public final class SelectionDismissListener implements DialogInterface.OnDismissListener {
    public final MyWaveFragment fragment;
    public final boolean[] rendered;
    public final int kind;

    public SelectionDismissListener(MyWaveFragment fragment, boolean[] rendered, int kind) {
        this.fragment = fragment;
        this.rendered = rendered;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (rendered != null && rendered.length > 0) {
            rendered[0] = true;
        }
        if (fragment.isAdded()) {
            fragment.restoreSectionFocus();
        }
    }
}
