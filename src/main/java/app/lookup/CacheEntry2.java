/*
 * Pairs a cached value with the millisecond time it was stored.
 */
package app.lookup;

public final class CacheEntry2 {

	public final Object value;
	public final long timestamp;
	public CacheEntry2(Object value, long timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}
}
