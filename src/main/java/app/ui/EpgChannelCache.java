package app.ui;

import android.util.LruCache;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * In-memory cache of EPG programmes per channel and day. Entry keys are "channelId|yyyy-MM-dd"
 * (see {@link #keyOf}); each key may have an expiry time, a load in progress (loadingSubjects) and
 * a write waiting to be flushed into the store (pendingWrites).
 */
public final class EpgChannelCache {
    /** A cache key split into its channel id and day. */
    public static final class CacheKey {
        public final String channelId;
        public final LocalDate date;

        public CacheKey(String channelId, LocalDate date) {
            this.channelId = channelId;
            this.date = date;
        }

        public LocalDate getDate() {
            return date;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE;

    /** Store of the flushed values, and when each was written (ms). */
    public static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Long> cacheTimestamps = new ConcurrentHashMap<>();
    /** Guards writes to the store. */
    public static final Mutex mutex = MutexKt.Mutex(false);

    /** Programme lists per key, most recently used kept; guarded by lock. */
    public static final LruCache<String, Object> entries = new LruCache<>(200);
    public static final Mutex lock = MutexKt.Mutex(false);
    /** Expiry time (ms) per key. */
    public static final ConcurrentHashMap<String, Long> expirations = new ConcurrentHashMap<>();
    /** Loads in progress per key. */
    public static final ConcurrentHashMap<String, Object> loadingSubjects = new ConcurrentHashMap<>();
    /** Values written to entries but not yet flushed into the store. */
    public static final ConcurrentHashMap<String, Object> pendingWrites = new ConcurrentHashMap<>();
    /** Keys in the order they were first cached. */
    public static final List<String> keyOrder = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Current-programme caches of the guide (by channel) and of the details panel (by programme). */
    public static final LruCache<String, Object> primaryCache = new LruCache<>(500);
    public static final LruCache<String, Object> secondaryCache = new LruCache<>(500);
    public static final Mutex primaryLock = MutexKt.Mutex(false);
    public static final Mutex secondaryLock = MutexKt.Mutex(false);
    /** Decoded programme lists kept in memory, with their index / lookup tables. */
    public static final LruCache<String, Object> memoryCache = new LruCache<>(100);
    public static final ConcurrentHashMap<String, Object> indexes = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Object> lookups = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Object> keys = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Object> pending = new ConcurrentHashMap<>();

    private EpgChannelCache() {
    }

    public static String keyOf(String channelId, LocalDate date) {
        return channelId + "|" + dateFormatter.format(date);
    }

    /** Splits a key made by keyOf; null when it is not one. */
    public static CacheKey cacheKeyOf(String key) {
        if (key == null) {
            return null;
        }
        int sep = key.lastIndexOf('|');
        if (sep <= 0 || sep == key.length() - 1) {
            return null;
        }
        try {
            return new CacheKey(key.substring(0, sep), LocalDate.parse(key.substring(sep + 1), dateFormatter));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes the pending values into the store. */
    public static void flush() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Object>> it = pendingWrites.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            cache.put(e.getKey(), e.getValue());
            cacheTimestamps.put(e.getKey(), now);
            it.remove();
        }
    }

    /** Ends the load in progress for key; a failed load also drops what it had cached. */
    public static void release(String key, boolean success) {
        loadingSubjects.remove(key);
        if (!success) {
            entries.remove(key);
            expirations.remove(key);
        }
    }

    /** Drops every day cached for a channel, so its programmes are read again. */
    public static void invalidate(String channelId) {
        String prefix = channelId + "|";
        for (String key : entries.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                entries.remove(key);
            }
        }
        expirations.keySet().removeIf(k -> k.startsWith(prefix));
        primaryCache.remove(channelId);
    }

    /** Forgets loads in progress and waiting writes. */
    public static void reset() {
        loadingSubjects.clear();
        pendingWrites.clear();
        expirations.clear();
        keyOrder.clear();
    }

    public static void clearAll() {
        cache.clear();
        cacheTimestamps.clear();
        entries.evictAll();
        primaryCache.evictAll();
        secondaryCache.evictAll();
        memoryCache.evictAll();
        indexes.clear();
        lookups.clear();
        keys.clear();
        pending.clear();
        reset();
    }
}
