/*
 * Forwards three ExoPlayer analytics events to one FrameRateController given at construction: each
 * video input format change goes to applyFormat, decoder initialization schedules a check with
 * true, and a media item transition resets the controller and then schedules a check with false.
 */
package app.framerate;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Player events the frame rate controller follows: a new video format is applied (source
 * "VideoFormat"), a new media item resets it.
 */
public final class AnalyticsAdapter implements AnalyticsListener {
    public final FrameRateController controller;

    public AnalyticsAdapter(FrameRateController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation evaluation) {
        controller.applyFormat(format, "VideoFormat");
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // No Format comes with this event, so it only asks for a check instead of applying a
        // format directly.
        controller.scheduleCheck(true);
    }

    @Override
    public void onMediaItemTransition(EventTime eventTime, @Nullable MediaItem mediaItem, int reason) {
        controller.reset();
        controller.scheduleCheck(false);
    }
}
