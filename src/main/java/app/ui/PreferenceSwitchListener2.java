/*
 * Gates four display switches behind premium, with the switch chosen by mode. With premium, a
 * click just flips the switch. Without it, the click shows the premium prompt and forces both the
 * switch and its preference to a fixed value: false for the two EPG switches and true for the
 * drawer-buttons and exit-without-confirmation switches.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceSwitchListener2 implements View.OnClickListener {
    /**
     * 0 is epg_channel_name_two_lines, 1 is epg_show_channel_numbers, 2 is show_drawer_buttons,
     * and any other value is exit_without_confirmation.
     */
    public final int mode;
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;
    public final SwitchCompat switchView;

    public PreferenceSwitchListener2(PreferencesFragment fragment, SharedPreferences sharedPreferences, SwitchCompat switchCompat, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preferences = sharedPreferences;
        this.switchView = switchCompat;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PreferencesFragment fragment = this.fragment;
                boolean z = fragment.premiumUnlocked;
                SwitchCompat switchView = this.switchView;
                // Without premium, the click never changes the setting: the prompt is shown and
                // the key is reset to false.
                if (!z) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_epg_channel_name_two_lines));
                    fragment.setSwitchPreference(this.preferences, switchView, "epg_channel_name_two_lines", false);
                    break;
                } else {
                    // toggle flips the checked state; this listener writes no preference itself in
                    // this path.
                    switchView.toggle();
                    break;
                }
            case 1:
                PreferencesFragment fragment2 = this.fragment;
                boolean z2 = fragment2.premiumUnlocked;
                SwitchCompat switchView2 = this.switchView;
                if (!z2) {
                    fragment2.showPremiumRequired(fragment2.getString(R.string.prefs_epg_show_channel_numbers));
                    fragment2.setSwitchPreference(this.preferences, switchView2, "epg_show_channel_numbers", false);
                    break;
                } else {
                    switchView2.toggle();
                    break;
                }
            case 2:
                PreferencesFragment fragment3 = this.fragment;
                boolean z3 = fragment3.premiumUnlocked;
                SwitchCompat switchView3 = this.switchView;
                if (!z3) {
                    fragment3.showPremiumRequired(fragment3.getString(R.string.prefs_show_drawer_buttons));
                    // This key and the default one are forced to true, unlike the first two.
                    fragment3.setSwitchPreference(this.preferences, switchView3, "show_drawer_buttons", true);
                    break;
                } else {
                    switchView3.toggle();
                    break;
                }
            default:
                PreferencesFragment fragment4 = this.fragment;
                boolean z4 = fragment4.premiumUnlocked;
                SwitchCompat switchView4 = this.switchView;
                if (!z4) {
                    fragment4.showPremiumRequired(fragment4.getString(R.string.prefs_exit_without_confirmation));
                    fragment4.setSwitchPreference(this.preferences, switchView4, "exit_without_confirmation", true);
                    break;
                } else {
                    switchView4.toggle();
                    break;
                }
        }
    }
}
