/*
 * Keeps the opacity dialog's value label in step with the seek bar while it moves. Nothing is
 * stored here; OpacityConfirmListener stores the value on OK.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

/** Kind 0: the clock opacity dialog's label follows its seek bar. */
public final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PreferencesFragment fragment;
    public final TextView valueView;
    public final int kind;

    public OpacitySeekListener(PreferencesFragment fragment, TextView valueView, int kind) {
        this.fragment = fragment;
        this.valueView = valueView;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no label, the bar still moves and only the live text is skipped.
        if (valueView != null) {
            valueView.setText(fragment.formatClockOpacity(progress));
        }
    }

    /**
     * Touch start and stop need no handling, since the label follows every progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
