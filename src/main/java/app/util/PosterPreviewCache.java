package app.util;

import android.util.LruCache;

/** Small in-memory cache of poster previews by URL. */
public final class PosterPreviewCache {
    public static final LruCache<String, Object> cache = new LruCache<>(64);

    private PosterPreviewCache() {
    }
}
