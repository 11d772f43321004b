/*
 * Shared caching support built on three LRU caches of CacheEntry values, each entry stamped with
 * SystemClock.elapsedRealtime when it is stored. putCached writes entries and getCached reads
 * them. The caller passes the time-to-live on each read, so the same cache can be read with
 * different limits. The class also holds a four-thread pool, a lock object and the app database,
 * which it gets through the activity's application context. Static helpers normalise lookup keys
 * and check device permissions.
 */
package app.lookup;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppCacheManager {
    public final AppDatabase database;
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public final Object lock = new Object();

    public long lastRequestTime = 0;

    // Caches
    public final LruCache<String, CacheEntry> shortCache = new LruCache<>(60);
    /**
     * LruCache counts entries here (sizeOf is not overridden), so these limits are entry counts;
     * the least recently used entry is evicted first.
     */
    public final LruCache<String, CacheEntry> mediumCache = new LruCache<>(120);
    public final LruCache<String, CacheEntry> longCache = new LruCache<>(120);


    public AppCacheManager(BaseActivity activity) {
        new LruCache<>(8);
        database = AppDatabase.getInstance(activity.getApplicationContext());
    }


    // -----------------------
    // 🔧 Hilfsfunktionen
    // -----------------------

    public static boolean isAllowed(Long deviceId, Map<Long, Boolean> deviceAccessMap) {
        // A missing or non-positive id is always allowed. An id absent from the map is also
        // allowed. Only an explicit FALSE blocks. The map must be non-null whenever the id is
        // positive.
        if (deviceId == null || deviceId <= 0) return true;
        Boolean allowed = deviceAccessMap.get(deviceId);
        return allowed == null || Boolean.TRUE.equals(allowed);
    }

    public static String normalizeKey(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        // Placeholder values become null. For example, " N/A " and "0" both give null, while " 42
        // " gives "42".
        if (trimmed.isEmpty() || "0".equals(trimmed) || "null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    public static Object getCached(LruCache<String, CacheEntry> cache, String key, long ttlMs) {
        if (cache == null || TextUtils.isEmpty(key)) return null;
        CacheEntry entry = cache.get(key);
        if (entry == null) return null;
        // elapsedRealtime is not affected by wall-clock changes. An entry exactly ttlMs old is
        // still returned, and an older one is removed on this read.
        if (SystemClock.elapsedRealtime() - entry.timestampMs > ttlMs) {
            cache.remove(key);
            return null;
        }
        return entry.value;
    }

    public static void putCached(LruCache<String, CacheEntry> cache, String key, Object value) {
        if (cache == null || TextUtils.isEmpty(key)) return;
        // Putting again under the same key replaces the entry and resets its age.
        cache.put(key, new CacheEntry(value, SystemClock.elapsedRealtime()));
    }

}
