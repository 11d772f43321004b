package app.lookup;

/**
 * Mutable holder; timestamp starts at 0 and message at null until set.
 */
public final class TimedFlag {
    public boolean flagged;
    public long timestamp;
    public String message;
}
