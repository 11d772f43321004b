/*
 * Applies a tap in the preferences screen's clock overlay dialog. Kind 1 stores the tapped index
 * as the overlay position. Any other kind passes it to settings as the size. The fragment then
 * rebinds the summary view and the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.MultiHelper;

/** Choice of the player clock overlay: kind 0 its size (0..2), kind 1 its corner (0..3). */
public final class ClockOptionChoiceListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final MultiHelper settings;
    public final TextView valueView;
    public final int kind;

    public ClockOptionChoiceListener(PreferencesFragment fragment, MultiHelper settings, TextView valueView, int kind) {
        this.fragment = fragment;
        this.settings = settings;
        this.valueView = valueView;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            ((SharedPreferences) settings.primary).edit().putInt("player_clock_overlay_position", Math.max(0, Math.min(3, which))).apply();
            fragment.bindClockPosition(valueView, which);
        } else {
            // Every kind other than 1 lands here, and the size is passed to settings unclamped.
            settings.setPlayerClockOverlaySize(which);
            fragment.bindClockSize(valueView, which);
        }
        dialog.dismiss();
    }
}
