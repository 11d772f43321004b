package app.ui;

import java.util.HashMap;

/**
 * Shared cache of the films/series screen: the last loaded content per key (primary) and per
 * group (secondary), the positions restored with them, and whether the cache is on and filled.
 */
public final class CacheConfig {

    public static volatile boolean enabled = true;
    public static volatile boolean loaded;

    public static final HashMap primaryCache = new HashMap();
    public static final HashMap secondaryCache = new HashMap();

    public static int cachedPositions;
    public static int cachedFilmIndex;
    public static int cachedGroup;
    public static int cachedSerieIndex;
    public static int cachedCheck;
    public static int cachedInitial;

    private CacheConfig() {
    }

    /** Everything is dropped; the next load fills the cache again. */
    public static synchronized void clear() {
        primaryCache.clear();
        secondaryCache.clear();
        cachedPositions = 0;
        cachedFilmIndex = 0;
        cachedGroup = 0;
        cachedSerieIndex = 0;
        cachedCheck = 0;
        cachedInitial = 0;
        loaded = false;
    }

    /** The watch history changed: cached content no longer matches it and is loaded again. */
    public static synchronized void clearHistoryCache() {
        loaded = false;
    }
}
