package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;

/**
 * Rows of the My Wave options popup, by kind: 0 "play" starts the item in the films screen,
 * 1 "details" opens its details. The popup is closed first.
 */
public final class SectionHost2 implements View.OnClickListener {
    public final MyWaveFragment fragment;
    public final Object item;
    public final int kind;

    public SectionHost2(MyWaveFragment fragment, Object item, int kind) {
        this.fragment = fragment;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissOptions();
        if (kind == 0 && fragment.getActivity() instanceof FilmsActivity) {
            ((FilmsActivity) fragment.getActivity()).startItemAction(item);
        } else {
            fragment.openEntity(item);
        }
    }
}
