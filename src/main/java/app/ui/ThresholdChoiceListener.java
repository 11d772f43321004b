/*
 * Turns a tap on one row of a choice dialog into a stored setting. The row index picks the value
 * from the thresholds array, and that value is written to the settings and shown in the value view
 * before the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.MultiHelper;

/** Choice of the episode auto-skip threshold: stored in the player settings, shown as a percentage. */
public final class ThresholdChoiceListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final int[] thresholds;
    public final MultiHelper settings;
    public final TextView valueView;

    public ThresholdChoiceListener(PreferencesFragment fragment, int[] thresholds, MultiHelper settings, TextView valueView) {
        this.fragment = fragment;
        this.thresholds = thresholds;
        this.settings = settings;
        this.valueView = valueView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog rows are in the same order as the thresholds array, so with {80, 90, 95} a
        // tap on the second row stores 90.
        int threshold = thresholds[which];
        ((SharedPreferences) settings.primary).edit().putInt("autoplay_episode_threshold_percent", threshold).apply();
        valueView.setText(PreferencesFragment.formatPercent(threshold));
        dialog.dismiss();
    }
}
