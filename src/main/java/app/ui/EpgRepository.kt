package app.ui

import app.util.DateFormatter
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EPGEntity
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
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

    /** One load window: the range read (ms), its day and how many days it covers. */
    private data class WindowKey(val rangeStart: Long, val rangeEnd: Long, val day: LocalDate, val days: Int)

    /** Guide rows already built, per load window and channel id; only the newest windows are kept. */
    private val builtRows = LinkedHashMap<WindowKey, LinkedHashMap<String, ChannelItem>>()

    /** Rows already built for the window of those channels that have one, by channel id. */
    fun getCachedPrograms(
        rangeStart: Long,
        rangeEnd: Long,
        day: LocalDate,
        days: Int,
        channels: List<ChannelItem>
    ): Map<String, ChannelItem> = synchronized(builtRows) {
        val rows = builtRows[WindowKey(rangeStart, rangeEnd, day, days)] ?: return emptyMap()
        val found = LinkedHashMap<String, ChannelItem>()
        for (channel in channels) {
            rows[channel.id]?.let { found[channel.id] = it }
        }
        found
    }

    /** Keeps built rows for the window; the oldest window is dropped beyond MAX_WINDOWS. */
    fun cachePrograms(rangeStart: Long, rangeEnd: Long, day: LocalDate, days: Int, rows: Map<String, ChannelItem>) {
        synchronized(builtRows) {
            builtRows.getOrPut(WindowKey(rangeStart, rangeEnd, day, days)) { LinkedHashMap() }.putAll(rows)
            while (builtRows.size > MAX_WINDOWS) {
                builtRows.remove(builtRows.keys.first())
            }
        }
    }

    /**
     * Guide rows of the channels (those with a tvg id) from programmes read from the database
     * (EPGEntity rows), by channel id: the programmes that overlap startMillis..endMillis (at most
     * days days from its start), in start order, with gap cells between them and at both ends.
     * Unless skipPercentageUpdate, each programme's durationMinutes and startPosition (percent of the
     * window where it starts) are brought up to date. Guide times without an offset are in zoneRule.
     */
    fun buildProgramMap(
        programs: List<*>,
        channels: List<ChannelItem>,
        zoneRule: ZoneId,
        startMillis: Instant,
        endMillis: Instant,
        days: Int,
        skipPercentageUpdate: Boolean
    ): Map<String, ChannelItem> {
        val from = startMillis.toEpochMilli()
        var to = endMillis.toEpochMilli()
        if (days > 0) to = minOf(to, from + days * DAY_MS)
        val byTvgId = HashMap<String, MutableList<EPGEntity>>()
        for (row in programs) {
            val program = row as? EPGEntity ?: continue
            val tvgId = program.epgChannelId ?: continue
            byTvgId.getOrPut(tvgId.lowercase()) { ArrayList() }.add(program)
        }
        val result = LinkedHashMap<String, ChannelItem>()
        for (channel in channels) {
            val tvgId = channel.tvgId ?: continue
            val timed = byTvgId[tvgId.lowercase()].orEmpty()
                .map { Triple(it, parseGuideTime(it.start, zoneRule), parseGuideTime(it.stop, zoneRule)) }
                .filter { (_, start, stop) -> start in 1 until stop && stop > from && start < to }
                .sortedBy { it.second }
            val cells = ArrayList<ProgramEntry>()
            var cursor = from
            for ((program, start, stop) in timed) {
                program.startTimestamp = start
                if (!skipPercentageUpdate) {
                    program.durationMinutes = ((stop - start) / 60_000L).toInt()
                    program.startPosition = (((start - from).coerceAtLeast(0L) * 100L) / maxOf(1L, to - from)).toInt()
                }
                // A programme overlapping the previous one starts where that one ends.
                val cellStart = maxOf(start, cursor)
                val cellEnd = minOf(stop, to)
                if (cellEnd <= cellStart) continue
                if (cellStart > cursor) cells.add(gap(cursor, cellStart))
                val info = SimpleProgram(
                    program.id.toString(),
                    program.description ?: "",
                    program.channelName ?: channel.name,
                    ChannelInfo(channel.id, channel.name, channel.logoUrl),
                    program.icon
                )
                cells.add(ProgramEntry(program.id, cellStart, cellEnd, true, program.title, info, channel.logoUrl))
                cursor = cellEnd
            }
            if (cursor < to) cells.add(gap(cursor, to))
            val row = channel.copy()
            row.tvgId = channel.tvgId
            row.programs = cells
            result[channel.id] = row
        }
        return result
    }

    /** An empty cell of a row (no programme) from start to end. */
    private fun gap(start: Long, end: Long) = ProgramEntry(-start, start, end, false, null, null)

    /** A guide time ("yyyyMMddHHmmss Z") in ms; without its offset it is read in zone; 0 when unreadable. */
    private fun parseGuideTime(text: String?, zone: ZoneId): Long {
        val millis = DateFormatter.toMillis(text)
        if (millis > 0L || text == null || text.trim().length < 14) return millis
        return try {
            LocalDateTime.parse(text.trim().substring(0, 14), GUIDE_LOCAL_TIME).atZone(zone).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            0L
        }
    }

    companion object {
        private const val DAY_MS = 24L * 3_600_000L
        /** Load windows whose built rows are kept. */
        private const val MAX_WINDOWS = 3
        private val GUIDE_LOCAL_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

        @Volatile
        private var sharedInstance: EpgRepository? = null

        /** The repository on the app's database, made on first use. */
        @JvmStatic
        fun shared(): EpgRepository = sharedInstance ?: synchronized(this) {
            sharedInstance ?: EpgRepository(
                checkNotNull(AppDatabase.getInstance(AppContext.getAppContext())) { "EPG database unavailable" }
            ).also { sharedInstance = it }
        }
    }
}
