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
    public void queueInput(ByteBuffer inputBuffer) {
        int remaining = inputBuffer.remaining();
        if (remaining == 0) {
            return;
        }
        ByteBuffer output = replaceOutputBuffer(remaining);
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
}
