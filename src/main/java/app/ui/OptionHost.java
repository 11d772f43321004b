package app.ui;

import android.view.View;

import com.albevo.wave_iptv.MyWaveFragment;

/** Chooser result of My Wave "options" (kind 0): the options popup opens for the chosen row. */
public final class OptionHost implements ResultCallback3 {
    public final MyWaveFragment fragment;
    public final View anchor;
    public final int kind;

    public OptionHost(MyWaveFragment fragment, View anchor, int kind) {
        this.fragment = fragment;
        this.anchor = anchor;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        if (result != null && fragment.isAdded() && anchor != null) {
            fragment.showOptionsPopup(anchor, result);
        }
    }
}
