package app.framerate;

/** A frame rate found for a stream URL, with its source, the source's priority and when it was stored. */
public final class CachedRate {
    public final float rate;
    public final String source;
    public final int priority;
    public final long timestamp;

    public CachedRate(float rate, String source, int priority, long timestamp) {
        this.rate = rate;
        this.source = source;
        this.priority = priority;
        this.timestamp = timestamp;
    }
}
