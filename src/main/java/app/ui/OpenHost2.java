package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.MyWaveFragment;

/** A My Wave popup closed (kind 3): focus goes back to the remembered section item. */
public final class OpenHost2 implements DialogInterface.OnDismissListener {
    public final MyWaveFragment fragment;
    public final int kind;

    public OpenHost2(MyWaveFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.isAdded()) {
            fragment.restoreSectionFocus();
        }
    }
}
