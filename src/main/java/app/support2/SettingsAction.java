/*
 * Runnable that opens one My Wave settings dialog, chosen by an integer action code fixed at
 * construction. Codes 1 to 6, 9 and 10 open a number-input dialog with the current setting, a
 * limit (200, 20 or 120) and a VisibilityCallback. Codes 7, 8 and 11 build a list of built-in
 * sections plus custom group keys and open an ordering dialog. Code 0 and every other code open a
 * group-visibility dialog for TV or movie groups. Each case reads its current values from the
 * fragment's settings and group lists when run, not at construction.
 */
package app.support2;

import androidx.leanback.widget.k1_2;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;

public final class SettingsAction implements Runnable {
    public final int action;
    public final MyWaveSettingsFragment fragment;

    public SettingsAction(MyWaveSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Action codes are plain ints; a value outside 0 to 11 reaches the default case rather
        // than failing.
        switch (action) {
            case 0: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showSectionOrderDialog(fragment.getString(R.string.prefs_my_wave_tv_custom_groups_visibility), fragment.tvGroups);
                return;
            }
            case 1: {
                MyWaveSettingsFragment fragment = this.fragment;
                // Cases 1 to 6 all pass 200 as the limit; only the title, current value and
                // VisibilityCallback index differ.
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_last_added), fragment.settings.maxLastAdded, 200, new VisibilityCallback(fragment, 6));
                return;
            }
            case 2: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_recent_releases), fragment.settings.maxRecentReleases, 200, new VisibilityCallback(fragment, 0));
                return;
            }
            case 3: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_trending), fragment.settings.maxTrending, 200, new VisibilityCallback(fragment, 4));
                return;
            }
            case 4: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_popular), fragment.settings.maxPopular, 200, new VisibilityCallback(fragment, 5));
                return;
            }
            case 5: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_top_rated), fragment.settings.maxTopRated, 200, new VisibilityCallback(fragment, 3));
                return;
            }
            case 6: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showNumberInputDialog(fragment.getString(R.string.ui_my_wave_upcoming), fragment.settings.maxUpcoming, 200, new VisibilityCallback(fragment, 7));
                return;
            }
            case 7: {
                MyWaveSettingsFragment fragment = this.fragment;
                String title = fragment.getString(R.string.prefs_my_wave_movie_order);
                // This copies the built-in section list before custom groups are appended, so the
                // list k1_2.builtInMovieSections() returns is not modified.
                ArrayList list = new ArrayList<>(k1_2.builtInMovieSections());
                // Custom movie groups are appended after the built-in movie sections.
                MyWaveSettingsFragment.addGroupKeys(list, fragment.movieGroups);
                // The trailing 0 is the value SaveOrderClickListener maps to
                // my_wave_movie_section_order.
                fragment.showItemOrderDialog(title, list, fragment.settings.movieOrder, 0);
                return;
            }
            case 8: {
                MyWaveSettingsFragment fragment = this.fragment;
                String title = fragment.getString(R.string.prefs_my_wave_tv_order);
                ArrayList list = new ArrayList<>(k1_2.builtInTvSections());
                MyWaveSettingsFragment.addGroupKeys(list, fragment.tvGroups);
                // Kind 1 is not a named branch in SaveOrderClickListener; it falls to the else
                // branch that saves my_wave_tv_section_order.
                fragment.showItemOrderDialog(title, list, fragment.settings.tvOrder, 1);
                return;
            }
            case 9: {
                MyWaveSettingsFragment fragment = this.fragment;
                // Hero count uses a limit of 20 instead of 200.
                fragment.showNumberInputDialog(fragment.getString(R.string.prefs_my_wave_hero_count), fragment.settings.heroCount, 20, new VisibilityCallback(fragment, 1));
                return;
            }
            case 10: {
                // Integer division truncates, so a stored 8500 ms appears as 8; the cast to int
                // follows the division.
                MyWaveSettingsFragment fragment = this.fragment;
                // rotation interval is stored in milliseconds, edited in seconds
                fragment.showNumberInputDialog(fragment.getString(R.string.prefs_my_wave_hero_rotation), (int) (fragment.settings.heroRotationMs / 1000L), 120, new VisibilityCallback(fragment, 8));
                return;
            }
            case 11: {
                MyWaveSettingsFragment fragment = this.fragment;
                String title = fragment.getString(R.string.prefs_my_wave_hero_sources);
                ArrayList list = new ArrayList<>(k1_2.builtInHeroSources());
                // Hero sources draw from both group lists, movie group keys first and then TV
                // group keys, after the built-in hero sources.
                MyWaveSettingsFragment.addGroupKeys(list, fragment.movieGroups);
                MyWaveSettingsFragment.addGroupKeys(list, fragment.tvGroups);
                // Kind 2 matches SaveOrderClickListener's my_wave_hero_sources branch.
                fragment.showItemOrderDialog(title, list, fragment.settings.heroSources, 2);
                return;
            }
            // Any code not matched above, including negative ones, opens the movie group
            // visibility dialog.
            default: {
                MyWaveSettingsFragment fragment = this.fragment;
                fragment.showSectionOrderDialog(fragment.getString(R.string.prefs_my_wave_movie_custom_groups_visibility), fragment.movieGroups);
                return;
            }
        }
    }
}
