package app.ui;

import java.util.concurrent.ConcurrentHashMap;

/** In-memory cache of EPG programmes per channel key. */
public final class EpgChannelCache {
    public static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    private EpgChannelCache() {
    }

    public static void clearAll() {
        cache.clear();
    }
}
