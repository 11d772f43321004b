package app.ui

import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap

/** Channel maps of the EPG files read, per EPG URL, with when each was stored (ms); writes hold mutex. */
object EpgCache {
    val mutex = Mutex()
    val cache = ConcurrentHashMap<String, Map<*, *>>()
    val timestamps = ConcurrentHashMap<String, Long>()
}
