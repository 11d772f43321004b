/*
 * Listens to media3 ExoPlayer audio analytics events for the TV player and logs each input format,
 * output track and sink error under the VideoPlayerAudio tag. It also feeds these events back into
 * the activity. Format changes refresh its format info, and sink errors are passed to the main
 * thread. A non-passthrough output track clears retryCount2 and bufferDurationMillis.
 */
package app.ui;

import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvAudioAnalyticsListener implements AnalyticsListener {

    public final VideoPlayerActivity_TV activity;

    public TvAudioAnalyticsListener(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format,
                                          DecoderReuseEvaluation decoderReuseEvaluation) {
        Log.i("VideoPlayerAudio", VideoPlayerActivity_TV.buildAudioDiagnostics(
                this.activity, "input-format", format, null));

        activity.updateFormatInfo();
    }

    @Override
    public void onAudioSinkError(EventTime eventTime, Exception error) {
        Log.w("VideoPlayerAudio", "AudioSink error: "
                + error.getClass().getSimpleName() + " " + error.getMessage());
        // The format is read at callback time and passed with the error to DeferredAction code 0
        // on mainHandler; without a handler the error is only logged.
        Format fmt = this.activity.player != null ? this.activity.player.getAudioFormat() : null;
        if (this.activity.mainHandler != null) {
            this.activity.mainHandler.post(new DeferredAction(
                    0, this.activity, error, fmt, "audio-sink"));
        }
    }

    @Override
    public void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig config) {
        Format fmt = this.activity.player != null ? this.activity.player.getAudioFormat() : null;
        Log.i("VideoPlayerAudio", VideoPlayerActivity_TV.buildAudioDiagnostics(
                this.activity, "output-track-init", fmt, config));
        // Only a non-passthrough output resets both values to zero; a passthrough track leaves
        // them as they were.
        if (!VideoPlayerActivity_TV.isPassthroughEncoding(config.encoding)) {
            this.activity.retryCount2 = 0;
            this.activity.bufferDurationMillis = 0L;
        }
    }

    @Override
    public void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig config) {
        Log.i("VideoPlayerAudio", "Audio output track released: " + VideoPlayerActivity_TV.describeTrackConfig(config));
    }
}
