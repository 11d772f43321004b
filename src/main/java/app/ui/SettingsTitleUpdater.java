/*
 * Keeps the settings toolbar title in step with the fragment in settings_container, re-evaluated
 * on every back stack change. A null or unlisted fragment leaves the current title as it is.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.TextSizeSettingsFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment;

public final class SettingsTitleUpdater implements FragmentManager.OnBackStackChangedListener {
    public final SettingsActivity activity;

    @Override
    public void onBackStackChanged() {
        // Reads whatever fragment is in the container now, so pushes and pops are handled alike.
        Fragment fragment = activity.fragmentManager.findFragmentById(R.id.settings_container);

        // The chain stops at the first match, so any listed type that extends PreferencesFragment
        // must be tested before the PreferencesFragment branch.
        if (fragment instanceof OpenSubtitlesSettingsFragment) {
            activity.toolbarTitle.setText(activity.getString(R.string.opensubtitles_settings_title));
        } else if (fragment instanceof StaticMenuPreferencesFragment) {
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_static_menu_settings_title));
        } else if (fragment instanceof MyWaveSettingsFragment) {
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_my_wave_settings_title));
        } else if (fragment instanceof TextSizeSettingsFragment) {
            activity.toolbarTitle.setText(activity.getString(R.string.prefs_text_size_title));
        } else if (fragment instanceof PreferencesFragment) {
            activity.toolbarTitle.setText(activity.getString(R.string.menu_preferences));
        }
    }

    public SettingsTitleUpdater(SettingsActivity activity) {
        this.activity = activity;
    }
}
