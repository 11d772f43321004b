/*
 * Same shape as CacheEntry, but the stored value must be a Parcelable.
 */
package app.lookup;

import android.os.Parcelable;

public final class ParcelableCacheEntry {
    public final Parcelable value;
    public final long timestampMs;

    public ParcelableCacheEntry(Parcelable value, long timestampMs) {
        this.value = value;
        this.timestampMs = timestampMs;
    }
}
