package app.player.ui;

import androidx.core.widget.NestedScrollView;
import androidx.media3.common.Format;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the player diagnostics report shows: the latest decoder names and formats, session id and
 * bitrate, and running counts of audio underruns and dropped frames (PlayerAnalyticsListener fills it).
 */
public final class EventLogger {
    public String audioDecoderName;
    public long audioDecoderInitMs;
    public Format audioFormat;
    public int audioSessionId;
    public final AtomicInteger audioUnderruns = new AtomicInteger();
    public long bitrateEstimate;
    public final AtomicLong droppedFrames = new AtomicLong();
    public String videoDecoderName;
    public long videoDecoderInitMs;
    public Format videoFormat;

    /** One step of the report's scroll buttons: the scroll view's visible height, read on each click. */
    public static int scrollStep(NestedScrollView scrollView) {
        return scrollView.getHeight();
    }
}
