package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Programmes of the guide for the day shown: the channels in guide order and, per channel id, its
 * schedule (programme cells and gaps, by start time) inside the window startTime..endTime.
 * allSchedules holds every loaded schedule, schedules the ones the guide shows.
 */
class ProgramCache {
    fun interface CacheListener {
        fun onCacheUpdated()
    }

    var context: Context? = null
    val scheduleLock = Any()
    val listenerLock = Any()
    val channels = ArrayList<ChannelItem>()
    val schedules = LinkedHashMap<String, List<ProgramEntry>>()
    val allSchedules = LinkedHashMap<String, List<ProgramEntry>>()
    val listeners = ArrayList<CacheListener>()
    val mainHandler = Handler(Looper.getMainLooper())

    /** Window of the guide (epoch ms): the whole day shown. */
    var startTime: Long = 0L
    var endTime: Long = 0L
    /** When the schedules last changed (ms). */
    var lastUpdated: Long = 0L

    /** Watches the heap while schedules come in; it needs the context given by the guide. */
    val memoryMonitor: MemoryMonitor by lazy {
        MemoryMonitor(SeriesCache.getInstance(checkNotNull(context) { "ProgramCache has no context" }))
    }

    init {
        setDay(LocalDate.now())
    }

    fun setDay(date: LocalDate) {
        val zone = ZoneId.systemDefault()
        startTime = date.atStartOfDay(zone).toInstant().toEpochMilli()
        endTime = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    }

    fun setChannels(list: List<ChannelItem>) {
        synchronized(scheduleLock) {
            channels.clear()
            channels.addAll(list)
        }
    }

    fun channelAt(index: Int): ChannelItem? = synchronized(scheduleLock) { channels.getOrNull(index) }

    fun getChannel(index: Int): ChannelItem? = channelAt(index)

    fun getProgramCount(channelId: String): Int = synchronized(scheduleLock) { schedules[channelId]?.size ?: 0 }

    fun getProgram(position: Int, channelId: String): ProgramEntry = synchronized(scheduleLock) {
        val list = schedules[channelId] ?: throw IndexOutOfBoundsException("no schedule for channel $channelId")
        list[position]
    }

    fun markUpdated(time: Long) {
        lastUpdated = time
        notifyListeners()
    }

    fun addListener(listener: CacheListener) {
        synchronized(listenerLock) { listeners.add(listener) }
    }

    /** Tells the listeners the schedules changed, on the main thread. */
    fun notifyListeners() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(ProgramCacheTask(this, 1))
            return
        }
        val copy = synchronized(listenerLock) { listeners.toList() }
        for (listener in copy) listener.onCacheUpdated()
    }

    /** Channels of the guide, in row order. */
    val entries: List<ChannelItem> get() = channels

    fun indexOfChannel(channelId: String): Int? =
        synchronized(scheduleLock) { channels.indexOfFirst { it.id == channelId }.takeIf { it >= 0 } }

    /** Position in the schedule of the channel at channelIndex of the cell covering time, -1 if none. */
    fun indexForTime(channelIndex: Int, time: Long): Int = synchronized(scheduleLock) {
        val channel = channels.getOrNull(channelIndex) ?: return -1
        schedules[channel.id]?.indexOfFirst { time >= it.startTime && time < it.endTime } ?: -1
    }

    /** Drops the cells that ended before time. */
    fun evictBefore(time: Long) {
        synchronized(scheduleLock) {
            for (key in schedules.keys.toList()) {
                schedules[key] = schedules[key].orEmpty().filter { it.endTime > time }
            }
        }
        notifyListeners()
    }

    /** The guide's clock moved to time: the cells redraw their live / past state. */
    var currentTime: Long = System.currentTimeMillis()

    fun updateCurrentTime(time: Long) {
        currentTime = time
        notifyListeners()
    }

    /** Cell position in row of the programme on air at time, -1 when none (same as indexForTime). */
    fun positionAt(row: Int, time: Long): Int = indexForTime(row, time)

    val startTimeMillis: Long get() = startTime

    /** Cell position in row of the programme on air at now, -1 when none. */
    fun findCurrentProgramIndex(row: Int, now: Long): Int = indexForTime(row, now)
}
