/*
 * Runs one of three deferred actions, chosen by kind, and casts the three constructor arguments to
 * what that kind needs. Kind 20 scrolls a guide timeline to the current half hour. Kind 21 fills
 * an EPG load task's per-channel cache and widens its time span. Kind 24 posts a details-text
 * update to the UI thread. Any other kind does nothing.
 */
package androidx.emoji2.text

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.DetailTextRunnable
import app.ui.EpgLoadTask2
import app.ui.ProgramEntry
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Deferred actions of several screens, selected by kind; the three arguments depend on the kind.
class l_2(
    private val target: Any?,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            20 -> {
                // Scrolls the guide timeline to the half hour that contains the current time.
                val activity = target as Activity
                val labels = firstArg as List<*>
                val timelineView = secondArg as RecyclerView
                val now = Calendar.getInstance()
                // Rounds the minute down to :00 or :30, so 14:47 becomes 14:30 and 14:12 becomes
                // 14:00, matching the slot labels.
                now.set(Calendar.MINUTE, if (now.get(Calendar.MINUTE) < 30) 0 else 30)
                val nowLabel = SimpleDateFormat(AppUtils.getTimePattern(activity), Locale.getDefault()).format(now.time)
                // Labels are matched by their ending, so a label with text before the time still
                // matches, and the first match wins.
                val index = labels.indexOfFirst { (it as String).endsWith(nowLabel) }
                // If no slot matches, the timeline stays where it is.
                if (index >= 0) timelineView.scrollToPosition(index)
            }
            21 -> {
                // Loads one channel's programs into the task's results and widens its time span.
                val task = target as EpgLoadTask2
                val db = firstArg as AppDatabase
                val channel = secondArg as ChaineTVEntity
                // All programs of the playlist are read, then kept only where the EPG channel id
                // equals the channel's normalized tvg id.
                val programs = ArrayList(db.getEPGDao().getAllProgramsForPlaylist(channel.playlistId)
                    .filter { (it as EPGEntity).epgChannelId == AppUtils.normalizeChannelKey(channel.tvgId) })
                // The lock on the task keeps the cache write and the read-and-compare updates of
                // the span bounds together with any other code that locks the task.
                synchronized(task) {
                    task.channelCache[channel.id] = programs
                    for (program in programs) {
                        val entity = program as EPGEntity
                        val start = VideoPlayerActivity_TV.parseEpgTime(entity.start)
                        val stop = VideoPlayerActivity_TV.parseEpgTime(entity.stop)
                        // Only positive starts can lower the span's start, while any stop later
                        // than the current maximum raises the end.
                        if (start > 0 && start < task.minStartTime) task.minStartTime = start
                        if (stop > task.maxEndTime) task.maxEndTime = stop
                    }
                }
            }
            24 -> {
                // Entry without program info: the details show its time range and no description.
                val fragment = target as EpgFragment
                val entry = firstArg as ProgramEntry
                val timeRange = fragment.formatTimeRange(entry.startTime, entry.endTime)
                // A detached fragment has no activity, and then nothing is posted.
                fragment.activity?.runOnUiThread(DetailTextRunnable(secondArg as TextView?, timeRange, fragment, null, 2))
            }
        }
    }
}
