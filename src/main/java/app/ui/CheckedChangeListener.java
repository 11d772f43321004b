package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.apollogroup.tvplayer.R;

import app.util.MultiHelper;

/**
 * Switch listeners. Kind 0: episode auto-skip of the settings (target fragment, extra the player
 * settings, view the settings root). Kind 2: the settings PIN lock. Kinds 3 and 4: the audio
 * passthrough switch of the VOD and live players (extra the status text).
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final Object extra;
    public final View view;
    public final int kind;

    public CheckedChangeListener(Object target, Object extra, int kind) {
        this.target = target;
        this.extra = extra;
        this.view = null;
        this.kind = kind;
    }

    public CheckedChangeListener(PreferencesFragment fragment, MultiHelper playerPrefs, View root) {
        this.target = fragment;
        this.extra = playerPrefs;
        this.view = root;
        this.kind = 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0: {
                PreferencesFragment fragment = (PreferencesFragment) target;
                if (fragment.ignoreCheckChanges) return;
                MultiHelper playerPrefs = (MultiHelper) extra;
                ((SharedPreferences) playerPrefs.primary).edit().putBoolean("autoplay_enabled", checked).apply();
                PreferencesFragment.bindEpisodeAutoSkip(view, playerPrefs);
                break;
            }
            case 2: {
                PreferencesFragment fragment = (PreferencesFragment) target;
                if (fragment.ignoreCheckChanges) return;
                SharedPreferences prefs = (SharedPreferences) extra;
                if (checked && !fragment.premiumUnlocked) {
                    // Premium only: the switch goes back without writing anything.
                    fragment.setSwitchPreference(null, fragment.settingsPinLockSwitch, "profile_pin_lock_settings", false);
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_security));
                    return;
                }
                fragment.setSettingsPinLock(prefs, checked);
                break;
            }
            default: {
                if (target instanceof AutoUpdateSettings) {
                    // Auto-update row of a playlist (multi-playlist dialog): the copy being edited follows the box.
                    ((AutoUpdateSettings) target).enabled = checked;
                    break;
                }
                Context context = button.getContext();
                MultiHelper.getInstance(context).setAudioPassthroughEnabled(checked);
                ((TextView) extra).setText(checked ? R.string.audio_passthrough_status_enabled : R.string.audio_passthrough_status_disabled);
                break;
            }
        }
    }

    /** Kind 3 with an AutoUpdateSettings target: the enabled box of a playlist's auto-update row. */
    public CheckedChangeListener(AutoUpdateSettings schedule, int kind) {
        this(schedule, null, kind);
    }
}
