/*
 * Copies ExoPlayer analytics callbacks into fields of the owning EventLogger for later reading.
 * Formats, decoder names, decoder setup times, the session id and the bandwidth estimate are
 * overwritten with the latest value. Audio underruns and dropped frames instead accumulate through
 * atomic counters, because each callback adds to the total rather than replacing it.
 */
package app.player.ui;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class PlayerAnalyticsListener implements AnalyticsListener {
        public final EventLogger owner;

        public PlayerAnalyticsListener(EventLogger owner) {
            this.owner = owner;
        }

        @Override
        public void onAudioDecoderInitialized(
                EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            owner.audioDecoderName = decoderName;
            // The stored value is how long initialization took, not the time at which it finished.
            owner.audioDecoderInitMs = initializationDurationMs;
        }

        @Override
        public void onAudioInputFormatChanged(
                AnalyticsListener.EventTime eventTime,
                Format format,
                DecoderReuseEvaluation decoderReuseEvaluation) {
            owner.audioFormat = format;
        }

        @Override
        public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int audioSessionId) {
            owner.audioSessionId = audioSessionId;
        }

        @Override
        public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs,
                                    long elapsedSinceLastFeedMs) {
            // Only the number of underruns is kept; the buffer sizes and timing from the callback
            // are dropped.
            owner.audioUnderruns.incrementAndGet();
        }

        @Override
        public void onBandwidthEstimate(
                AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            // Only the latest estimate, in bits per second, is kept; load time and byte totals are
            // ignored.
            owner.bitrateEstimate = bitrateEstimate;
        }

        @Override
        public void onDroppedVideoFrames(
                AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
            // Zero reports are skipped; for example, reports of 3 and 5 frames raise the total by
            // 8.
            if (droppedFrames > 0) {
                owner.droppedFrames.addAndGet(droppedFrames);
            }
        }

        @Override
        public void onVideoDecoderInitialized(
                AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            owner.videoDecoderName = decoderName;
            owner.videoDecoderInitMs = initializationDurationMs;
        }

        @Override
        public void onVideoInputFormatChanged(
                AnalyticsListener.EventTime eventTime,
                Format format,
                DecoderReuseEvaluation decoderReuseEvaluation) {
            owner.videoFormat = format;
        }

    }
