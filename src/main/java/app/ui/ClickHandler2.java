package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;

/**
 * "Add to group" row of the My Wave options popup (kind 3): the popup closes and the films
 * screen's group picker opens for the item, anchored where the popup was.
 */
public final class ClickHandler2 implements View.OnClickListener {
    public final MyWaveFragment fragment;
    public final FilmsActivity activity;
    public final Object item;
    public final View anchor;
    public final int kind;

    public ClickHandler2(MyWaveFragment fragment, FilmsActivity activity, Object item, View anchor, int kind) {
        this.fragment = fragment;
        this.activity = activity;
        this.item = item;
        this.anchor = anchor;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissOptions();
        if (activity != null) {
            activity.showGroupPicker(anchor, item);
        }
    }
}
