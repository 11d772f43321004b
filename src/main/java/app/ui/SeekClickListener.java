/*
 * Handles the clicks that adjust a value held in a one-element array shared with the caller. Mode
 * 0 subtracts 500 and mode 1 adds 500, both passed through clampSeekDelta. Any other mode resets
 * the value to zero. Every mode then shows the result in the text view through the activity's
 * formatSubtitleOffset.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SeekClickListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;
    public final int mode;
    /**
     * Acts as a mutable cell, so several listeners built with the same array read and change one
     * shared value.
     */
    public final long[] positionHolder;
    public final TextView timeView;

    public SeekClickListener(VideoPlayerActivity activity, long[] positionHolder, TextView timeView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.positionHolder = positionHolder;
        this.timeView = timeView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextView textView = this.timeView;
        long[] holder = this.positionHolder;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.mode) {
            case 0: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                // The new value goes through clampSeekDelta before it is stored, so repeated
                // presses stay within that method's limits; unclamped, two presses from 0 would
                // give -1000.
                long[] updated = {VideoPlayerActivity.clampSeekDelta(holder[0] - 500)};
                holder[0] = updated[0];
                textView.setText(videoPlayerActivity.formatSubtitleOffset(updated[0]));
                return;
            }
            case 1: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                // Adding mirrors the subtraction above, with the same clamp before storing.
                long[] updated = {VideoPlayerActivity.clampSeekDelta(holder[0] + 500)};
                holder[0] = updated[0];
                textView.setText(videoPlayerActivity.formatSubtitleOffset(updated[0]));
                return;
            }
            default: {
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                // A reset writes 0 directly without calling clampSeekDelta.
                holder[0] = 0;
                textView.setText(videoPlayerActivity.formatSubtitleOffset(0L));
                return;
            }
        }
    }
}
