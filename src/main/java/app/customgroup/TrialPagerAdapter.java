/*
 * Supplies the three trial feature pages to a ViewPager2, creating a new fragment each time the
 * adapter asks for a position.
 */
package app.customgroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ui.fragments.TrialFeature1Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature2Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature3Fragment;

public final class TrialPagerAdapter extends FragmentStateAdapter {
    public TrialPagerAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final Fragment createFragment(int i) {
        // Position 0 gives the first page, 1 the second and 2 the third. Any other position falls
        // back to the first page.
        if (i == 0) {
            return new TrialFeature1Fragment();
        }
        if (i != 1) {
            return i != 2 ? new TrialFeature1Fragment() : new TrialFeature3Fragment();
        }
        return new TrialFeature2Fragment();
    }

    @Override
    public final int getItemCount() {
        // This count of 3 matches the last page index, 2, that PremiumTrialClickListener checks
        // before starting the trial.
        return 3;
    }
}
