/*
 * Dialog choice listener for the player clock overlay settings. Mode 0 stores the chosen size and
 * any other mode stores the chosen position. It then refreshes the summary TextView and closes the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.util.MultiHelper;

import com.albevo.wave_iptv.PreferencesFragment;

public final class ClockOverlayPositionListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final PreferencesFragment fragment;
    public final MultiHelper prefs;
    public final TextView positionView;

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:{
                PreferencesFragment fragment = this.fragment;
                // which is the index of the chosen item and is stored as is, so the order of the
                // dialog's items defines the saved values.
                prefs.setPlayerClockOverlaySize(which);
                fragment.bindClockSize(positionView, which);
                dialog.dismiss();
            }
            return;
            default:{
                PreferencesFragment fragment = this.fragment;
                ((SharedPreferences) prefs.primary).edit().putInt("player_clock_overlay_position", which).apply();
                fragment.bindClockPosition(positionView, which);
                dialog.dismiss();
            }
            return;
        }
    }
    /**
     * Instantiates a new clock overlay position listener.
     *
     * @param fragment the fragment
     * @param prefs the preferences helper
     * @param positionView the view showing the chosen value
     * @param mode the mode
     */
    public ClockOverlayPositionListener(PreferencesFragment fragment, MultiHelper prefs, TextView positionView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.prefs = prefs;
        this.positionView = positionView;
    }
}
