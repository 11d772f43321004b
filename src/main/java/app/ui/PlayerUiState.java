/*
 * Holds a VideoPlayerActivity, a TextView, four int arrays and a mode together as one value, with
 * no behaviour of its own.
 */
package app.ui;

import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerUiState {
    public final int mode;
    public final VideoPlayerActivity activity;
    /**
     * The arrays are kept by reference, so changes made through the caller's arrays show here.
     */
    public final int[] counts;
    public final TextView view;
    public final int[] offsets;
    public final int[] sizes;
    public final int[] limits;

    public PlayerUiState(VideoPlayerActivity activity, int[] counts, TextView view, int[] offsets, int[] sizes, int[] limits, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.counts = counts;
        this.view = view;
        this.offsets = offsets;
        this.sizes = sizes;
        this.limits = limits;
    }
}
