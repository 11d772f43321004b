package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;

/** The My Wave fragment a card's focus handler reports to. */
public final class FragmentRef {
    public final MyWaveFragment fragment;

    public FragmentRef(MyWaveFragment fragment) {
        this.fragment = fragment;
    }
}
