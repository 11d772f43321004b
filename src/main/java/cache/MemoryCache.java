package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small in-memory LRU cache (posters, thumbnails): the least recently used entry goes once
 * maxEntries is reached. clear() empties it on low memory or when the screen is left.
 */
public final class MemoryCache<K, V> {

    private final int maxEntries;
    private final LinkedHashMap<K, V> entries;

    public MemoryCache(int maxEntries) {
        this.maxEntries = maxEntries;
        this.entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > MemoryCache.this.maxEntries;
            }
        };
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized void put(K key, V value) {
        entries.put(key, value);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
