/*
 * Holds a static instance slot with an LRU map from strings to result lists and a concurrent map
 * from query strings to long values.
 */
package app.util;

import android.util.LruCache;

import app.ui.SearchResult;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Cache LRU pour les requêtes de recherche.
 */
public final class QueryCache {
    private static final int MAX_QUERY_CACHE_SIZE = 50;
    private static final long QUERY_STALE_MS = TimeUnit.MINUTES.toMillis(10);

    public static QueryCache instance;

    /**
     * LruCache with a plain max size counts each entry as 1, so at most 50 lists are kept before
     * the least recently used is evicted.
     */
    public final LruCache<String, List<SearchResult>> entries = new LruCache<>(MAX_QUERY_CACHE_SIZE);
    public final ConcurrentHashMap<String, Long> activeQueries = new ConcurrentHashMap<>();



}
