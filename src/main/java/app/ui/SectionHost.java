package app.ui;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.PlaylistManagementActivity;

/**
 * Clicks of the My Wave header and hero, by kind: 0 playlist switcher (playlist management),
 * 1 films tab, 2 series tab, 3 search, 4 hero "watch" (opens the shown entry), 5 hero trailer.
 */
public final class SectionHost implements View.OnClickListener {
    public final MyWaveFragment fragment;
    public final int kind;

    public SectionHost(MyWaveFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        MyWaveFragment fragment = this.fragment;
        if (!fragment.isAdded()) return;
        switch (kind) {
            case 0:
                fragment.startActivity(new Intent(fragment.requireContext(), PlaylistManagementActivity.class));
                return;
            case 1:
            case 2: {
                // 0 = films, 1 = series; a click on the tab already shown does nothing.
                int mode = kind == 2 ? 1 : 0;
                if (fragment.viewModel.viewMode == mode) return;
                fragment.viewModel.viewMode = mode;
                fragment.tabFilms.setSelected(mode == 0);
                fragment.tabSeries.setSelected(mode == 1);
                fragment.viewModel.loadWave();
                return;
            }
            case 3:
                fragment.startActivity(new Intent(fragment.requireContext(), GlobalSearchActivity.class));
                fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 4:
                if (fragment.currentItem != null) fragment.openContent(fragment.currentItem);
                return;
            default:
                if (fragment.currentItem != null) fragment.openTrailerForContent(fragment.currentItem);
        }
    }
}
