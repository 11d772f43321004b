package app.player;

/** A content frame rate for the display and where it came from (format, saved, estimated ...). */
public final class FrameRatePreference {
    public final float rate;
    public final String source;

    public FrameRatePreference(float rate, String source) {
        this.rate = rate;
        this.source = source;
    }
}
