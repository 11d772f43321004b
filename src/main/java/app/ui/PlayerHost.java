package app.ui;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.MyWaveFragment;

import app.support2.LoadRequest;

/** "Trailer" button of the My Wave unavailable popup (kind 4): closes the popup, plays the trailer. */
public final class PlayerHost implements View.OnClickListener {
    public final MyWaveFragment fragment;
    public final Dialog dialog;
    public final LoadRequest item;
    public final int kind;

    public PlayerHost(MyWaveFragment fragment, Dialog dialog, LoadRequest item, int kind) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        fragment.openTrailerForContent(item);
    }
}
