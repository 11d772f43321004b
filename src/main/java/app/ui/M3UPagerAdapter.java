/*
 * Supplies the three pages of the playlist-loading pager: QR code at position 0, ID at 1 and
 * direct URL at 2. Each fragment is built once, reusing any instance the activity already holds.
 * Each page is written back to the activity's field, so the activity and this adapter share the
 * same fragment objects.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

public final class M3UPagerAdapter extends FragmentStateAdapter {
    public final M3ULoadingActivity activity;
    public final Fragment[] fragments = new Fragment[3];
    public M3UPagerAdapter(M3ULoadingActivity activity, M3ULoadingActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }
    @Override
    public Fragment createFragment(int position) {
        // The position must be 0 to 2 to fit the three-slot array; later calls for the same
        // position return the stored fragment.
        if (fragments[position] == null) {
            M3ULoadingActivity act = this.activity;
            if (position == 0) fragments[position] = act.qrFragment != null ? act.qrFragment : new QRConnectionFragment();
            else if (position == 1) fragments[position] = act.idFragment != null ? act.idFragment : new IdFragment();
            else if (position == 2) fragments[position] = act.directUrlFragment != null ? act.directUrlFragment : new DirectUrlFragment();
            
            if (position == 0) {
                act.qrFragment = (QRConnectionFragment) fragments[position];
                // The QR page reports to the activity through its callback field.
                act.qrFragment.callback = act;
            } else if (position == 1) {
                act.idFragment = (IdFragment) fragments[position];
            } else if (position == 2) {
                act.directUrlFragment = (DirectUrlFragment) fragments[position];
            }
        }
        return fragments[position];
    }
    @Override
    public int getItemCount() {
        return 3;
    }
}
