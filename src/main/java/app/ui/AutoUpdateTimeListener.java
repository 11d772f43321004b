/*
 * Handles the time picked for playlist auto-update: it shows the time on the fragment's label,
 * saves the hour and minute to the shared preferences, and asks the fragment to reschedule when
 * auto-update is switched on.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

import java.util.Calendar;

public final class AutoUpdateTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final PlaylistGeneralFragment fragment;
    public final SharedPreferences prefs;

    public AutoUpdateTimeListener(PlaylistGeneralFragment playlistGeneralFragment, SharedPreferences sharedPreferences) {
        this.fragment = playlistGeneralFragment;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
        // The label text comes from the text_02d02d string resource, with the hour and then the
        // minute as its arguments.
        playlistGeneralFragment.autoUpdateTimeText.setText(String.format(playlistGeneralFragment.getString(R.string.text_02d02d), new Object[]{Integer.valueOf(hour), Integer.valueOf(minute)}));
        Calendar instance = Calendar.getInstance();
        instance.set(11, hour);
        instance.set(12, minute);
        instance.set(13, 0);
        instance.set(14, 0);
        if (instance.getTimeInMillis() <= System.currentTimeMillis()) {
            instance.add(6, 1);
        }
        SharedPreferences sharedPreferences = this.prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a later read of the same preferences already sees the new hour and minute.
        edit.putInt("auto_update_hour", hour);
        edit.putInt("auto_update_minute", minute);
        edit.apply();
        // The fragment reschedules only when the auto_update flag is true; a missing flag counts
        // as off.
        if (sharedPreferences.getBoolean("auto_update", false)) {
            playlistGeneralFragment.scheduleAutoUpdate();
        }
    }
}
