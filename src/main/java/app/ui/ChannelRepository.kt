package app.ui

import android.content.Context
import android.text.TextUtils
import androidx.leanback.app.l_2
import app.auth.SessionManager
import app.util.EpgTimeZone
import app.util.TimeZoneGuard
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Guide programmes of a channel, read from the active playlist's guide off the main thread. */
object ChannelRepository {

    /**
     * Kind 3: the programmes of the channel on `day`, as VideoPlayerActivity_TV.loadPrograms gives
     * them (flag = any found, value = the list). Other kinds: the programme on air at `timestamp`,
     * null when none. A channel without tvg-id has no guide.
     */
    suspend fun fetchChannel(
        context: Context,
        timestamp: Long,
        channelId: Long,
        channel: ChaineTVEntity,
        day: LocalDate?,
        kind: Int,
    ): Any? = withContext(Dispatchers.IO) {
        val dao = AppDatabase.getInstance(context)!!.getEPGDao()
        val playlistId = SessionManager.getInstance(context).getActivePlaylistId()
        when (kind) {
            3 -> {
                val programs = ArrayList<Any?>()
                if (!TextUtils.isEmpty(channel.tvgId) && day != null) {
                    val zone = TimeZoneGuard.getSystemZone(context)
                    val start = day.atStartOfDay(zone).toInstant().toEpochMilli()
                    val end = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
                    val found = dao.getProgramsForChannelsInRange(
                        playlistId, arrayListOf(channel.tvgId), toEpgTime(context, start), toEpgTime(context, end)
                    )
                    if (found != null) programs.addAll(found)
                }
                l_2(programs.isNotEmpty(), programs)
            }
            else -> if (TextUtils.isEmpty(channel.tvgId)) null
                else dao.getCurrentProgram(playlistId, channel.tvgId, toEpgTime(context, timestamp))
        }
    }

    /** Guide time text ("yyyyMMddHHmmss Z", UTC digits of the guide's local time) of an instant. */
    private fun toEpgTime(context: Context, millis: Long): String {
        val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(EpgTimeZone.toLocalMillis(context, millis)))
    }
}
