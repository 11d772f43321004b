package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.EpgTimeZone;
import app.util.UtcOffsetListener;

/**
 * Choice of a UTC offset dialog. Kind 0: the catch-up offset (follow = follow the EPG offset).
 * Kind 1: the EPG time zone (follow = follow the device).
 */
public final class OffsetSelectionCallback implements UtcOffsetListener {
    public final PreferencesFragment fragment;
    public final int kind;

    public OffsetSelectionCallback(PreferencesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onOffsetSelected(boolean follow, int offsetMinutes) {
        if (!fragment.isAdded()) {
            return;
        }
        Context context = fragment.requireContext();
        if (kind == 0) {
            context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("catchup_offset_follow_epg", follow)
                    .putInt("catchup_offset_minutes", offsetMinutes)
                    .apply();
            fragment.bindCatchupOffset();
        } else {
            // The EPG preference listener reloads the state and tells the time-zone listeners.
            EpgTimeZone.getPrefs(context).edit()
                    .putBoolean("epg_timezone_follow_system", follow)
                    .putInt("epg_timezone_offset_minutes", follow ? EpgTimeZone.currentSystemOffsetMinutes() : offsetMinutes)
                    .apply();
            EpgTimeZone.followSystem = follow;
            EpgTimeZone.offsetMinutes = follow ? EpgTimeZone.currentSystemOffsetMinutes() : offsetMinutes;
            fragment.bindTimezoneLabel();
            fragment.bindCatchupOffset();
        }
    }
}
