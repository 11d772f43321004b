/*
 * Holds one process-wide SizeAwareCache, created with the arguments 4 * 1024 * 1024 = 4,194,304
 * and 5.
 */
package app.util;

import app.ui.SizeAwareCache;

/**
 * Shared cache instance holder.
 */
public final class CacheHolder {

	public static final CacheHolder INSTANCE = new CacheHolder();

    public final SizeAwareCache cache;

	public CacheHolder() {
        this.cache = new SizeAwareCache(4 * 1024 * 1024, 5);
	}

}
