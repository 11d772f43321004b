package app.ui

import com.albevo.wave_iptv.AppDatabase
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads guide programmes from the database for the guide's channels, in batches of batchSize
 * channels; isLoading is set while a batch load runs.
 */
class EpgRepository(val database: AppDatabase) {
    val tag: String = "EpgRepository"
    val batchSize: Int = 25
    /** A batch load yields to other coroutines at most this often (ms). */
    val yieldIntervalMs: Long = 50L
    val isLoading = AtomicBoolean(false)
    /** Days whose programme percentages were already brought up to date (start of day, ms). */
    private val updatedDays = HashSet<Long>()

    /** True when the day starting at dayStart was already updated, so its percentages are not recomputed. */
    fun dayStateFor(dayStart: Long): Boolean = synchronized(updatedDays) { !updatedDays.add(dayStart) }
}
