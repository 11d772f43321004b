/*
 * Takes the time picked for a playlist's auto-update, stores the hour and minute in the shared
 * AutoUpdateSettings object, and shows them as HH:MM in the given text view. Nothing is persisted
 * here.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

import java.util.Locale;

public final class PlaylistTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final PlaylistSettingsFragment fragment;
    public final AutoUpdateSettings settings;
    public final TextView timeView;

    public PlaylistTimeListener(PlaylistSettingsFragment playlistSettingsFragment, AutoUpdateSettings autoUpdateSettings, TextView textView) {
        this.fragment = playlistSettingsFragment;
        this.settings = autoUpdateSettings;
        this.timeView = textView;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // If the fragment is null, this throws NullPointerException; the fragment is otherwise
        // unused.
        this.fragment.getClass();
        AutoUpdateSettings autoUpdateSettings = this.settings;
        autoUpdateSettings.hour = hour;
        autoUpdateSettings.minute = minute;
        // Two-digit zero padding turns hour 9 and minute 5 into "09:05".
        String format = String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Integer.valueOf(hour), Integer.valueOf(minute)});
        this.timeView.setText(format);
    }
}
