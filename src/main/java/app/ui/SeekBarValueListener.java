/*
 * Shows a seek bar's progress in a text label, formatted by the live player, each time the
 * progress changes.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/** Kind 2: the clock opacity bar of the live player shows its value while it moves. */
public final class SeekBarValueListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPlayerActivity_TV activity;
    public final TextView label;
    public final int kind;

    public SeekBarValueListener(VideoPlayerActivity_TV activity, TextView label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With a null label, progress changes do nothing.
        if (label != null) {
            // fromUser is not checked, so a setProgress call from code updates the label too, not
            // only a drag.
            label.setText(activity.formatOverlayOpacity(progress));
        }
    }

    /**
     * Touch start and end need no action here; the label follows the progress alone.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
