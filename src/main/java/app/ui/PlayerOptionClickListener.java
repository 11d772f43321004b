/*
 * Handles the buttons and rows of the film player's settings dialogs, choosing the action by kind.
 * The audio-offset kinds change the activity's initialSeekPosition field in place, clamp it
 * through VideoPlayerActivity.clampAudioOffset and redraw the label. The clock kinds open an
 * AlertDialog. On confirm, each saves its choice through MultiHelper, updates the label if one was
 * given and calls applyClockOverlay so the overlay follows at once. Cancel in these dialogs
 * changes nothing.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.MultiHelper;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.apollogroup.tvplayer.R;

/**
 * Rows and buttons of the film player's dialogs. Kinds 0, 1 and 2 lower, raise and reset the
 * audio offset (50 ms steps, clamped) shown in the label; kinds 3, 4 and 5 open the clock
 * overlay position, opacity and size choosers and show the choice in the label.
 */
public final class PlayerOptionClickListener implements View.OnClickListener {
    /**
     * Size of one lower or raise step, in milliseconds.
     */
    public static final long AUDIO_OFFSET_STEP_MS = 50L;

    public final VideoPlayerActivity activity;
    public final TextView label;
    public final int kind;

    public PlayerOptionClickListener(VideoPlayerActivity activity, TextView label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                // The reset kind sets the offset to zero whatever it was. The other two add or
                // subtract one step from the stored value: 200 becomes 150 on lower and 250 on
                // raise.
                long offset = kind == 2 ? 0L : activity.initialSeekPosition + (kind == 0 ? -AUDIO_OFFSET_STEP_MS : AUDIO_OFFSET_STEP_MS);
                // The clamped result is written back before it is shown, so the label always shows
                // the stored value.
                activity.initialSeekPosition = VideoPlayerActivity.clampAudioOffset(offset);
                VideoPlayerActivity.showAudioOffset(label, activity.initialSeekPosition);
                return;
            }
            case 3: {
                MultiHelper prefs = MultiHelper.getInstance(activity);
                // The order of these names is the stored index 0 to 3, so the dialog's "which" is
                // saved as is.
                String[] names = {activity.getString(R.string.player_clock_overlay_position_top_left),
                        activity.getString(R.string.player_clock_overlay_position_top_right),
                        activity.getString(R.string.player_clock_overlay_position_bottom_left),
                        activity.getString(R.string.player_clock_overlay_position_bottom_right)};
                // Out-of-range stored values are pulled into 0..3 (7 becomes 3, -1 becomes 0), so
                // the checked item is always a real row.
                int current = Math.max(0, Math.min(3, prefs.getPlayerClockOverlayPosition()));
                new AlertDialog.Builder(activity, R.style.TransparentDialogTheme)
                        .setTitle(R.string.player_clock_overlay_position_title)
                        .setSingleChoiceItems(names, current, (dialog, which) -> {
                            ((SharedPreferences) prefs.primary).edit().putInt("player_clock_overlay_position", which).apply();
                            if (label != null) {
                                label.setText(activity.getClockPositionLabel(which));
                            }
                            activity.applyClockOverlay();
                            // A single-choice list has no OK button, so picking an item closes the
                            // dialog itself.
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            case 4: {
                MultiHelper prefs = MultiHelper.getInstance(activity);
                View content = LayoutInflater.from(activity).inflate(R.layout.dialog_clock_opacity, null);
                TextView value = content.findViewById(R.id.textClockOpacityValue);
                SeekBar seekBar = content.findViewById(R.id.seekClockOpacity);
                // Kept in 0..100 so it matches the seek bar's maximum set below.
                int current = Math.max(0, Math.min(100, prefs.getPlayerClockOverlayAlpha()));
                if (value != null) {
                    value.setText(activity.formatClockOpacity(current));
                }
                if (seekBar != null) {
                    seekBar.setMax(100);
                    seekBar.setProgress(current);
                    // The listener is given the value label, so it works on the same view that
                    // shows the number.
                    seekBar.setOnSeekBarChangeListener(new SeekProgressListener(activity, value, 1));
                }
                new AlertDialog.Builder(activity, R.style.TransparentDialogTheme)
                        .setTitle(R.string.player_clock_overlay_opacity_title)
                        .setView(content)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Without a seek bar the value shown when the dialog opened is saved
                            // unchanged.
                            int alpha = seekBar != null ? seekBar.getProgress() : current;
                            prefs.setPlayerClockOverlayAlpha(alpha);
                            if (label != null) {
                                label.setText(activity.formatClockOpacity(alpha));
                            }
                            activity.applyClockOverlay();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            // Reached by kind 5 and by any kind not handled above.
            default: {
                MultiHelper prefs = MultiHelper.getInstance(activity);
                int[] ids = {R.string.player_clock_overlay_size_small, R.string.player_clock_overlay_size_medium,
                        R.string.player_clock_overlay_size_large};
                String[] names = {activity.getString(ids[0]), activity.getString(ids[1]), activity.getString(ids[2])};
                // Pulled into 0..2, so it always indexes one of the three names.
                int current = Math.max(0, Math.min(2, prefs.getPlayerClockOverlaySize()));
                new AlertDialog.Builder(activity, R.style.TransparentDialogTheme)
                        .setTitle(R.string.player_clock_overlay_size_title)
                        .setSingleChoiceItems(names, current, (dialog, which) -> {
                            prefs.setPlayerClockOverlaySize(which);
                            if (label != null) {
                                // "which" is a row index of the same names array, so the label
                                // gets the text that was picked.
                                label.setText(names[which]);
                            }
                            activity.applyClockOverlay();
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
    }
}
