/*
 * Caches the channel map and its store time under the URL while holding EpgCache's mutex.
 */
package app.ui

internal suspend fun cacheStore(
    epgDataUrl: String,
    channelMap: Map<*, *>
) {
    val mutex = EpgCache.mutex
    mutex.lock()
    try {
        EpgCache.cache[epgDataUrl] = channelMap
        EpgCache.timestamps[epgDataUrl] = System.currentTimeMillis()
    } finally {
        mutex.unlock(null)
    }
}
