package app.ui;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

/**
 * PCM 16-bit processor of the film player: applies the volume gain chosen for the playback
 * (1.0 leaves the samples unchanged), clipping to the 16-bit range.
 */
public final class AudioProcessorImpl extends BaseAudioProcessor {
    public volatile float gain = 1.0f;

    @Override
    protected AudioFormat onConfigure(AudioFormat inputAudioFormat) throws UnhandledAudioFormatException {
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            throw new UnhandledAudioFormatException(inputAudioFormat);
        }
        return inputAudioFormat;
    }

    @Override
    public synchronized void queueInput(ByteBuffer inputBuffer) {
        int remaining = inputBuffer.remaining();
        if (remaining == 0) {
            return;
        }
        int silence = 0;
        long shift = pendingShiftBytes;
        if (shift < 0) {
            // A negative shift (audio earlier) drops that much input, a whole frame at a time.
            int drop = (int) Math.min(-shift, remaining - remaining % 2);
            inputBuffer.position(inputBuffer.position() + drop);
            pendingShiftBytes = shift + drop;
            remaining = inputBuffer.remaining();
            if (remaining == 0) {
                return;
            }
        } else if (shift > 0) {
            // A positive shift (audio later) plays that much silence before the samples.
            silence = (int) Math.min(shift, Integer.MAX_VALUE / 2);
            pendingShiftBytes = shift - silence;
        }
        ByteBuffer output = replaceOutputBuffer(remaining + silence);
        for (int i = 0; i < silence; i++) {
            output.put((byte) 0);
        }
        float factor = gain;
        while (inputBuffer.remaining() >= 2) {
            short sample = inputBuffer.getShort();
            int scaled = Math.round(sample * factor);
            output.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, scaled)));
        }
        if (inputBuffer.hasRemaining()) {
            output.put(inputBuffer.get());
        }
        output.flip();
    }

    /** Audio offset in ms: positive plays the audio later, negative earlier. */
    public volatile long offsetMs;
    /** Bytes still to shift by: silence to insert (> 0) or input to drop (< 0). */
    public volatile long pendingShiftBytes;

    /** Sets the audio offset; the change from the previous one is applied to the coming input. */
    public synchronized void setOffsetMs(long offsetMs) {
        long delta = offsetMs - this.offsetMs;
        this.offsetMs = offsetMs;
        AudioFormat format = inputAudioFormat;
        if (format == null || format.sampleRate <= 0) {
            return;
        }
        long frameBytes = 2L * Math.max(1, format.channelCount);
        pendingShiftBytes += delta * format.sampleRate / 1000L * frameBytes;
    }
}
