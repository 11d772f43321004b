package app.ui

import android.util.Log
import java.time.LocalDate as ChannelInfo
import java.time.Instant as Instant2
import java.time.ZoneId as PremiumManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Charge par lots les programmes des chaînes en attente, transmet chaque lot à [onBatch],
 * puis appelle [onDone] une fois la file vidée, la portée inactive ou en cas d'erreur.
 */
class BatchLoadAction(
    private val loader: EpgRepository,
    private val rangeStart: Long,
    private val pendingIds: ArrayList<ChannelItem>,
    private val rangeEnd: Long,
    private val zoneRule: ChannelInfo,
    private val limit: Int,
    private val startTimeStr: String,
    private val endTimeStr: String,
    private val timeZone: PremiumManager,
    private val startOfDaySystem: Instant2,
    private val endOfDaySystem: Instant2,
    private val onMain: Boolean,
    private val onBatch: (Map<String, ChannelItem>) -> Unit,
    private val onDone: () -> Unit
) {
    /**
     * Takes pendingIds in chunks of at most loader.batchSize, passes each chunk's results to
     * onBatch and calls onDone on normal end, on cancellation and on other exceptions. The
     * caller's list is shrunk in place.
     */
    suspend fun run(scope: CoroutineScope) {
        try {
            // Computed once for the whole run and passed to buildProgramMap as
            // skipPercentageUpdate for every chunk.
            val skipDeletionForDay = loader.dayStateFor(rangeStart)
            val aggregated = LinkedHashMap<String, ChannelItem>()
            var lastYieldAt = System.currentTimeMillis()

            while (scope.isActive && pendingIds.isNotEmpty()) {
                // The min keeps the last chunk in range; for example, batchSize 50 with 120
                // pending gives chunks of 50, 50 and 20.
                val batchSize = minOf(loader.batchSize, pendingIds.size)
                val chunk = pendingIds.take(batchSize)
                // Removes the taken chunk from the front of the shared list, so the loop moves
                // forward and an interrupted run leaves only untaken channels pending.
                pendingIds.subList(0, batchSize).clear()

                val batchResults = LinkedHashMap<String, ChannelItem>()

                // Programmes déjà connus pour les chaînes du lot
                val cached = loader.getCachedPrograms(rangeStart, rangeEnd, zoneRule, limit, chunk)
                if (cached.isNotEmpty()) {
                    aggregated.putAll(cached)
                    batchResults.putAll(cached)
                }

                // Channels are matched against the cache by id; missing ones without a tvgId are
                // left out of the fetch and get no entry for this chunk.
                val missing = chunk.filterNot { cached.containsKey(it.id) }
                val missingTvgIds = missing.mapNotNull { it.tvgId }

                if (missingTvgIds.isNotEmpty()) {
                    // The fetch runs on the IO dispatcher, while buildProgramMap and cachePrograms
                    // run in the caller's context.
                    val rawPrograms = withContext(Dispatchers.IO) {
                        app.ui.EpgBatchLoadTask(rangeStart, missingTvgIds, startTimeStr, endTimeStr).invoke()
                    }
                    val batchMap = loader.buildProgramMap(
                        programs = rawPrograms,
                        channels = missing,
                        zoneRule = timeZone,
                        startMillis = startOfDaySystem,
                        endMillis = endOfDaySystem,
                        days = limit,
                        skipPercentageUpdate = skipDeletionForDay
                    )
                    aggregated.putAll(batchMap)
                    batchResults.putAll(batchMap)
                    // Stores the built map under the same range, zone rule and limit arguments
                    // that getCachedPrograms receives.
                    loader.cachePrograms(rangeStart, rangeEnd, zoneRule, limit, batchMap)
                }

                // A chunk with no cached or built entries triggers no callback.
                if (batchResults.isNotEmpty()) {
                    if (onMain) {
                        withContext(Dispatchers.Main) { onBatch(batchResults) }
                    } else {
                        onBatch(batchResults)
                    }
                }

                // Cède périodiquement la main aux autres coroutines
                val nowMs = System.currentTimeMillis()
                // Yielding is time-based rather than per chunk; with yieldIntervalMs 200 and
                // chunks taking 50 ms each, it happens roughly every fifth chunk.
                if (nowMs - lastYieldAt > loader.yieldIntervalMs) {
                    yield()
                    lastYieldAt = System.currentTimeMillis()
                }
            }

            if (onMain) {
                withContext(Dispatchers.Main) { onDone() }
            } else {
                onDone()
            }
        } catch (e: CancellationException) {
            if (onMain) {
                // NonCancellable lets the switch to Main run even though the job is already
                // cancelled. The exception is then rethrown so cancellation still propagates.
                withContext(NonCancellable + Dispatchers.Main) { onDone() }
            } else {
                onDone()
            }
            throw e
        } catch (e: Exception) {
            // Other failures are logged and not rethrown, and the chunks not yet taken stay in
            // pendingIds.
            Log.e(loader.tag, "Erreur lors du chargement par lots", e)
            if (onMain) {
                withContext(Dispatchers.Main) { onDone() }
            } else {
                onDone()
            }
        } finally {
            // Clears the loading flag on every exit path, including cancellation.
            loader.isLoading.set(false)
        }
    }
}
