/*
 * Applies a choice from the live TV player's clock overlay dialogs. Kind 0 stores a size index and
 * any other kind a corner index. Each index is clamped to the length of its label table, so the
 * lookup stays in range. The matching string goes to the label when one was given, the activity
 * redraws the overlay and the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.util.MultiHelper;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

/**
 * Choice of the live player's clock dialogs. Kind 0 stores the size (small, medium, large), kind 1
 * the position (top left, top right, bottom left, bottom right); the summary shows the choice,
 * the overlay is redrawn and the dialog closes.
 */
public final class ClockOverlayOptionListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity_TV activity;
    public final MultiHelper prefs;
    public final TextView label;
    public final int kind;

    public ClockOverlayOptionListener(VideoPlayerActivity_TV activity, MultiHelper prefs, TextView label, int kind) {
        this.activity = activity;
        this.prefs = prefs;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoPlayerActivity_TV activity = this.activity;
        String text;
        switch (kind) {
            case 0: {
                // Clamped to 0..2 so names[size] cannot go out of bounds. For example, which 4
                // becomes 2 and picks the large label, and which -1 becomes 0 and picks small.
                int size = Math.max(0, Math.min(2, which));
                prefs.setPlayerClockOverlaySize(size);
                int[] names = {R.string.player_clock_overlay_size_small, R.string.player_clock_overlay_size_medium,
                        R.string.player_clock_overlay_size_large};
                text = activity.getString(names[size]);
                break;
            }
            default: {
                // Clamped to 0..3, matching the four corner labels below, so which 7 stores 3 and
                // shows the bottom right label.
                int position = Math.max(0, Math.min(3, which));
                ((SharedPreferences) prefs.primary).edit().putInt("player_clock_overlay_position", position).apply();
                int[] names = {R.string.player_clock_overlay_position_top_left, R.string.player_clock_overlay_position_top_right,
                        R.string.player_clock_overlay_position_bottom_left, R.string.player_clock_overlay_position_bottom_right};
                text = activity.getString(names[position]);
            }
        }
        // The label may be null when there is no summary row to update; the value is still stored
        // and the overlay still redrawn.
        if (label != null) {
            label.setText(text);
        }
        // Runs after the preference write, so a redraw that reads the stored size or position sees
        // the new value.
        activity.refreshOverlay();
        dialog.dismiss();
    }
}
