package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.util.MultiHelper;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Kind 1: the clock overlay row of the film player's advanced dialog turns the overlay on or off,
 * shows or hides its position, opacity and size rows, and applies it.
 */
public final class ClockOverlayToggleListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;
    public final MultiHelper prefs;
    public final TextView stateLabel;
    public final View positionRow;
    public final View opacityRow;
    public final View sizeRow;
    public final int kind;

    public ClockOverlayToggleListener(VideoPlayerActivity activity, MultiHelper prefs, TextView stateLabel,
                                      View positionRow, View opacityRow, View sizeRow, int kind) {
        this.activity = activity;
        this.prefs = prefs;
        this.stateLabel = stateLabel;
        this.positionRow = positionRow;
        this.opacityRow = opacityRow;
        this.sizeRow = sizeRow;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        boolean enabled = !prefs.isPlayerClockOverlayEnabled();
        prefs.setPlayerClockOverlayEnabled(enabled);
        activity.setOptionState(stateLabel, enabled);
        activity.animateViews(enabled, true, positionRow, opacityRow, sizeRow);
        activity.applyClockOverlay();
        activity.scheduleControlsHide();
    }
}
