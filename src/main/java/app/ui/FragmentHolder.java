package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;

/** The My Wave fragment a card click reports to. */
public final class FragmentHolder {
    public final MyWaveFragment fragment;

    public FragmentHolder(MyWaveFragment fragment) {
        this.fragment = fragment;
    }
}
