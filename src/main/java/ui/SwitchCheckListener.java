/*
 * Handles the playlist settings switches and check boxes by kind, writing "IPTVPrefs" and asking
 * the fragment to schedule or cancel automatic updates. Each automatic-update switch turns the
 * other one off when it is switched on. The fragment's suppressListeners flag is set around that
 * change, so the other switch's listener returns at once instead of running its own branch. Every
 * handled change ends by rebuilding the fragment's focus order.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.UpdateService;

/**
 * Switches of the playlist settings. Kind 0: automatic update of the active playlist only;
 * kind 1: automatic update of every playlist (the two modes exclude each other); kind 2: update
 * at start-up; kind 3: the content check boxes (what an update refreshes).
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PlaylistSettingsFragment fragment;
    public final int kind;

    public SwitchCheckListener(PlaylistSettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PlaylistSettingsFragment f = fragment;
        Context context = f.getContext();
        // No context means the fragment is detached; suppressListeners is set only while this
        // class flips a switch itself.
        if (context == null || f.suppressListeners) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        switch (kind) {
            case 0: {
                // Switching on forces the other mode off, while switching off takes the stored
                // multi flag, so the visibility and the cancel below follow it.
                boolean multi = checked ? false : prefs.getBoolean("auto_update_multi", false);
                if (checked && f.multiSwitch != null && f.multiSwitch.isChecked()) {
                    f.suppressListeners = true;
                    f.multiSwitch.setChecked(false);
                    f.suppressListeners = false;
                }
                f.updateAutoUpdateVisibility(checked, multi);
                if (checked) {
                    f.scheduleAutoUpdate(true);
                } else if (!multi) {
                    f.disableAutoUpdate();
                }
                break;
            }
            case 1: {
                // This mirrors kind 0 with the roles swapped; here scheduling goes straight
                // through the service on the application context.
                boolean activeOnly = checked ? false : prefs.getBoolean("auto_update_active_only", false);
                if (checked && f.activeOnlySwitch != null && f.activeOnlySwitch.isChecked()) {
                    f.suppressListeners = true;
                    f.activeOnlySwitch.setChecked(false);
                    f.suppressListeners = false;
                }
                f.updateAutoUpdateVisibility(activeOnly, checked);
                if (checked) {
                    UpdateService.scheduleAutoUpdate(context.getApplicationContext());
                } else {
                    f.disableMultiAutoUpdate();
                }
                break;
            }
            case 2:
                prefs.edit().putBoolean("update_on_startup", checked).apply();
                break;
            // Any kind other than 0 to 2 lands here, and all four boxes are saved together,
            // whichever one changed.
            default:
                prefs.edit()
                        .putBoolean("update_films", f.filmsCheckBox.isChecked())
                        .putBoolean("update_series", f.seriesCheckBox.isChecked())
                        .putBoolean("update_channels", f.channelsCheckBox.isChecked())
                        .putBoolean("update_epg", f.epgCheckBox.isChecked())
                        .apply();
                break;
        }
        f.updateFocusOrder();
    }
}
