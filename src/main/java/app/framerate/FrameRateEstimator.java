/*
 * Keeps the gaps between the presentation times of rendered frames in a 60-slot ring and turns
 * their median into a frame rate once per 60 accepted gaps. Estimates reach the estimate listener
 * only when they differ from the last reported one by more than 0.05 fps, and gaps over one second
 * go to the stall listener. The frame callback and reset share state under this object's lock, and
 * both listeners are called outside it.
 */
package app.framerate;

import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

/**
 * Estimates the content frame rate from the presentation times of the frames the player
 * renders: the median interval of the last 60 frames gives the rate, reported when it is stable.
 * A gap of more than a second between frames counts as a stall.
 */
public final class FrameRateEstimator implements VideoFrameMetadataListener {
    /** Receives the estimates and the stalls. */
    public interface Listener {
        void onEstimate(float fps);

        void onFramesStalled();
    }

    private static final int WINDOW = 60;

    public final Listener estimateListener;
    public final Object owner;
    public final Listener stallListener;
    public final String tag;
    public ExoPlayer player;
    private final long[] intervals = new long[WINDOW];
    private int count;
    /**
     * -1 means no frame has been seen yet, so the first frame after a reset only sets the
     * reference time.
     */
    private long lastPresentationUs = -1L;
    private float formatFrameRate;
    private float lastReported;

    public FrameRateEstimator(Listener estimateListener, Object owner, Listener stallListener, String tag) {
        this.estimateListener = estimateListener;
        this.owner = owner;
        this.stallListener = stallListener;
        this.tag = tag;
    }

    /** Rate announced by the container, used only to log disagreements. */
    public void setFormatFrameRate(float rate) {
        formatFrameRate = rate;
    }

    public synchronized void reset() {
        count = 0;
        lastPresentationUs = -1L;
        lastReported = 0f;
    }

    public void detach(ExoPlayer from) {
        if (from != null) {
            from.clearVideoFrameMetadataListener(this);
        }
        if (player == from) {
            player = null;
        }
        reset();
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat) {
        float estimate = 0f;
        boolean stalled = false;
        synchronized (this) {
            if (lastPresentationUs >= 0) {
                long interval = presentationTimeUs - lastPresentationUs;
                // A stall empties the window by setting count back to 0. No estimate comes until
                // 60 new gaps are stored, and by then every slot has been rewritten.
                if (interval > 1_000_000L) {
                    stalled = true;
                    count = 0;
                } else if (interval > 0) {
                    // Only positive gaps reach the ring; a zero or backward gap is dropped, while
                    // the reference time still moves to this frame.
                    intervals[count % WINDOW] = interval;
                    count++;
                    if (count >= WINDOW && count % WINDOW == 0) {
                        long[] sorted = intervals.clone();
                        java.util.Arrays.sort(sorted);
                        // This takes the upper of the two middle values of 60. For example, gaps
                        // of 40,000 µs give 1,000,000 / 40,000 = 25 fps.
                        long median = sorted[WINDOW / 2];
                        estimate = median > 0 ? 1_000_000f / median : 0f;
                    }
                }
            }
            lastPresentationUs = presentationTimeUs;
        }
        if (stalled && stallListener != null) {
            stallListener.onFramesStalled();
        }
        // After a reset, lastReported is 0, so the first estimate is always passed on; a later
        // 25.03 after 25.00 is not.
        if (estimate > 0f && Math.abs(estimate - lastReported) > 0.05f) {
            lastReported = estimate;
            if (formatFrameRate > 0f && Math.abs(formatFrameRate - estimate) > 1f) {
                Log.d(tag, "FrameRateEstimator: " + estimate + " fps (format says " + formatFrameRate + ")");
            }
            if (estimateListener != null) {
                estimateListener.onEstimate(estimate);
            }
        }
    }
}
