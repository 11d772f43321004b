/*
 * Pairs a cached value with the elapsedRealtime time it was stored.
 */
package app.lookup;

public final class CacheEntry {
    public final Object value;
    public final long timestampMs;

    public CacheEntry(Object value, long timestampMs) {
        this.value = value;
        this.timestampMs = timestampMs;
    }
}
