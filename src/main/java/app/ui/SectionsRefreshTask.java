package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;

/** Puts the fragment's current sections into the My Wave rows (kind 1), outside a layout pass. */
public final class SectionsRefreshTask implements Runnable {
    public final MyWaveFragment fragment;
    public final int kind;

    public SectionsRefreshTask(MyWaveFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.sectionsAdapter != null) {
            fragment.sectionsAdapter.setSections(fragment.sections);
        }
    }
}
