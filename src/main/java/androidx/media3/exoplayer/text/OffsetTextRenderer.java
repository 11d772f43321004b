package androidx.media3.exoplayer.text;

import android.os.Looper;

import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ForwardingRenderer;

/**
 * Text renderer whose cues can be shifted in time: a positive offset shows each subtitle later.
 */
public final class OffsetTextRenderer extends ForwardingRenderer {
    private volatile long subtitleOffsetUs;

    public OffsetTextRenderer(TextOutput output, Looper outputLooper) {
        super(new TextRenderer(output, outputLooper));
    }

    public void setSubtitleOffsetUs(long offsetUs) {
        this.subtitleOffsetUs = offsetUs;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        super.render(positionUs - subtitleOffsetUs, elapsedRealtimeUs);
    }
}
