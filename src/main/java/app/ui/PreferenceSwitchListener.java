/*
 * Handles switch toggles for premium display preferences and for pairing-option rows. The kind
 * decides both the action and what the three Object fields hold. For kinds 0 to 3, the fields are
 * the preferences fragment, its SharedPreferences and the SwitchCompat. Such a toggle is dropped
 * while the fragment ignores check changes, is set back with a premium notice while premium is
 * locked, and is otherwise passed to m_2.o with its key. Any other kind reads the fields as a
 * MultiViewAdapter, a PairingOptions and a SourceViewHolder, and updates that row.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import androidx.media3.exoplayer.audio.m_2;

import app.lookup.PairingOptions;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * These fields are typed only by the casts in onCheckedChanged, so if kind and the passed
     * objects do not match, the first toggle fails with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public PreferenceSwitchListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i = this.kind;
        Object target = this.first;
        switch (i) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) target;
                // While ignoreCheckChanges is set, the toggle is dropped, so preference writes and
                // premium notices happen only when the flag is clear.
                if (!preferencesFragment.ignoreCheckChanges) {
                    if (!preferencesFragment.premiumUnlocked) {
                        preferencesFragment.showPremiumRequired(preferencesFragment.getString(R.string.prefs_epg_channel_name_two_lines));
                        // Without premium, setSwitchPreference is called with false for this key
                        // instead of storing the user's choice.
                        preferencesFragment.setSwitchPreference((SharedPreferences) this.second, (SwitchCompat) this.third, "epg_channel_name_two_lines", false);
                        break;
                    } else {
                        m_2.o((SharedPreferences) this.second, "epg_channel_name_two_lines", isChecked);
                        break;
                    }
                }
                break;
            case 1:
                PreferencesFragment preferencesFragment2 = (PreferencesFragment) target;
                if (!preferencesFragment2.ignoreCheckChanges) {
                    if (!preferencesFragment2.premiumUnlocked) {
                        preferencesFragment2.showPremiumRequired(preferencesFragment2.getString(R.string.prefs_epg_show_channel_numbers));
                        preferencesFragment2.setSwitchPreference((SharedPreferences) this.second, (SwitchCompat) this.third, "epg_show_channel_numbers", false);
                        break;
                    } else {
                        m_2.o((SharedPreferences) this.second, "epg_show_channel_numbers", isChecked);
                        break;
                    }
                }
                break;
            case 2:
                PreferencesFragment preferencesFragment3 = (PreferencesFragment) target;
                if (!preferencesFragment3.ignoreCheckChanges) {
                    if (!preferencesFragment3.premiumUnlocked) {
                        preferencesFragment3.showPremiumRequired(preferencesFragment3.getString(R.string.prefs_show_drawer_buttons));
                        // Unlike cases 0 and 1, cases 2 and 3 reset their key to true when premium
                        // is locked.
                        preferencesFragment3.setSwitchPreference((SharedPreferences) this.second, (SwitchCompat) this.third, "show_drawer_buttons", true);
                        break;
                    } else {
                        m_2.o((SharedPreferences) this.second, "show_drawer_buttons", isChecked);
                        break;
                    }
                }
                break;
            case 3:
                PreferencesFragment preferencesFragment4 = (PreferencesFragment) target;
                if (!preferencesFragment4.ignoreCheckChanges) {
                    if (!preferencesFragment4.premiumUnlocked) {
                        preferencesFragment4.showPremiumRequired(preferencesFragment4.getString(R.string.prefs_exit_without_confirmation));
                        preferencesFragment4.setSwitchPreference((SharedPreferences) this.second, (SwitchCompat) this.third, "exit_without_confirmation", true);
                        break;
                    } else {
                        m_2.o((SharedPreferences) this.second, "exit_without_confirmation", isChecked);
                        break;
                    }
                }
                break;
            default:
                MultiViewAdapter multiViewAdapter = (MultiViewAdapter) target;
                // If the adapter is null, this throws NullPointerException before the options are
                // changed.
                multiViewAdapter.getClass();
                ((PairingOptions) this.second).enabled = isChecked;
                // NO_POSITION (-1) means the holder is no longer bound to a row. In that case the
                // option is still updated, but no row refresh is requested.
                int adapterPosition = ((SourceViewHolder) this.third).getAdapterPosition();
                if (adapterPosition != -1) {
                    multiViewAdapter.notifyItemChanged(adapterPosition);
                    break;
                }
                break;
        }
    }
}
