/*
 * Handles a time chosen in a TimePickerDialog for playlist auto update: it shows the time in the
 * fragment's time text, stores hour and minute in the IPTVPrefs preferences, and reschedules the
 * update when auto update is checked.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

import java.util.Locale;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PlaylistGeneralFragment fragment;

    public TimeSetListener(PlaylistGeneralFragment playlistGeneralFragment) {
        this.fragment = playlistGeneralFragment;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        PlaylistGeneralFragment fragment = this.fragment;
        // With no time text view, nothing is shown, saved or rescheduled.
        if (fragment.autoUpdateTimeText != null) {
            String formattedTime = String.format(Locale.getDefault(), fragment.getString(R.string.text_02d02d), Integer.valueOf(hourOfDay), Integer.valueOf(minute));
            fragment.autoUpdateTimeText.setText(formattedTime);
            // Mode 0 is MODE_PRIVATE; apply updates memory at once and writes to disk in the
            // background.
            SharedPreferences.Editor edit = fragment.requireContext().getSharedPreferences("IPTVPrefs", 0).edit();
            edit.putInt("auto_update_hour", hourOfDay);
            edit.putInt("auto_update_minute", minute);
            edit.apply();
            CompoundButton compoundButton = fragment.autoUpdateCheckBox;
            if (compoundButton != null && compoundButton.isChecked()) {
                fragment.rescheduleAutoUpdate();
            }
        }
    }
}
