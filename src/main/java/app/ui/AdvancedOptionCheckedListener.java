/*
 * Reacts to a toggle switch only when its checked value actually changes. It then records the
 * value in a shared one-element array, updates an optional state label, stores the clock-overlay
 * preference, refreshes the activity overlay, and shows or hides three option views. Before
 * hiding, focus is handed to a fourth view if any of the three held it.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.MultiHelper;

public final class AdvancedOptionCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final VideoPlayerActivity_TV activity;
    /**
     * One-element box shared with the creator of this listener. Element 0 holds the last applied
     * checked value, so both sides see the same state.
     */
    public final boolean[] state;
    public final TextView stateLabel;
    public final MultiHelper prefs;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;

    public AdvancedOptionCheckedListener(VideoPlayerActivity_TV activity, boolean[] state, TextView stateLabel, MultiHelper prefs, View firstView, View secondView, View thirdView, View fourthView) {
        this.activity = activity;
        this.state = state;
        this.stateLabel = stateLabel;
        this.prefs = prefs;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        VideoPlayerActivity_TV activity = this.activity;
        boolean[] state = this.state;
        // Callbacks that repeat the stored value, for example a programmatic setChecked with the
        // same state, return here without rewriting the preference or refreshing the overlay.
        if (state[0] != isChecked) {
            state[0] = isChecked;
            TextView textView = this.stateLabel;
            if (textView != null) {
                textView.setText(activity.getString(isChecked ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
            }
            this.prefs.setPlayerClockOverlayEnabled(isChecked);
            activity.refreshOverlay();
            View firstView = this.firstView;
            View secondView = this.secondView;
            View thirdView = this.thirdView;
            // Move focus off the option views before they are hidden
            if (!isChecked && ((firstView != null && firstView.hasFocus()) || (secondView != null && secondView.hasFocus()) || (thirdView != null && thirdView.hasFocus()))) {
                View fourthView = this.fourthView;
                if (fourthView != null) {
                    fourthView.requestFocus();
                }
            }
            // This runs only after the focus hand-off above, so a view that still holds focus is
            // never hidden first.
            activity.setViewsVisible(isChecked, true, firstView, secondView, thirdView);
        }
    }
}
