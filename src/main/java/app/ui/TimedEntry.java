/*
 * Immutable record of a titled time span with a separate timestamp.
 */
package app.ui;

public final class TimedEntry {
    public final long startMillis;
    public final long endMillis;
    public final String title;
    public final long timestamp;

    /**
     * Takes timestamp before title, unlike the field order.
     */
    public TimedEntry(long startMillis, long endMillis, long timestamp, String title) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.title = title;
        this.timestamp = timestamp;
    }
}
