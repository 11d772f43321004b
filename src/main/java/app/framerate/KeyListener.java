package app.framerate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Frame rates by stream URL, least recently used first; holds at most as many entries as the
 * initial capacity it was built with.
 */
public final class KeyListener extends LinkedHashMap<String, CachedRate> {
    public final int maxEntries;

    public KeyListener(int maxEntries, float loadFactor, boolean accessOrder) {
        super(maxEntries, loadFactor, accessOrder);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, CachedRate> eldest) {
        return size() > maxEntries;
    }
}
