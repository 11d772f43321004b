package app.ui

/**
 * Heap watch of the guide: while memory runs low, cached schedules of channels out of sight are
 * trimmed and the image caches of cache are emptied.
 */
class MemoryMonitor(val cache: SeriesCache) {
    var lastCheckTime: Long = 0L
    var lowMemory: Boolean = false
    val checkIntervalMs: Long = 30_000L
    /** Channel ids whose schedules are kept whole. */
    val trackedEntries = HashSet<String>()

    companion object {
        /** More than 85 % of the maximum heap in use. */
        @JvmStatic
        fun isLowMemory(): Boolean {
            val rt = Runtime.getRuntime()
            val used = rt.totalMemory() - rt.freeMemory()
            return used > rt.maxMemory() * 0.85
        }
    }
}
