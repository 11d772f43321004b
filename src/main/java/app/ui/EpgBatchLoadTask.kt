package app.ui

import android.database.sqlite.SQLiteDatabaseLockedException
import android.util.Log
import app.util.DateFormatter
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.delay

internal class EpgBatchLoadTask(
  private val repository: EpgRepository,
  private val startTime: Long,
  private val channelIds: ArrayList<*>,
  private val titleFilter: String,
  private val groupFilter: String
) {
  /**
   * Returns an empty list both when every attempt hits a locked database and after any other
   * exception, so callers can't tell a failure from an empty result.
   */
  suspend fun loadBatch(): List<*> {
    // Retries with a doubling delay (capped at 1s) while the database is locked.
    var retries = 0
    var retryDelay = 50L
    while (retries < 4) {
      try {
        return repository.database.epgDao().getEPGForChannelBatch(startTime, channelIds, titleFilter, groupFilter)
      } catch (error: SQLiteDatabaseLockedException) {
        retries++
        Log.w(repository.tag, "loadBatchFromDatabase: database locked (attempt $retries/4) for channels=$channelIds")
        if (retries < 4) {
          delay(retryDelay)
          // With four attempts only three waits occur: 50, 100 and 200 ms (350 ms in all), so the
          // 1000 ms cap is never reached.
          retryDelay = (retryDelay * 2).coerceAtMost(1000L)
        } else {
          Log.e(repository.tag, "loadBatchFromDatabase: giving up after retries", error)
        }
      } catch (error: Exception) {
        Log.e(repository.tag, "Erreur lors du chargement des données EPG", error)
        // Errors other than a locked database are not retried.
        break
      }
    }

    return kotlin.collections.emptyList<Any>()
  }

  /** Guide-time window (XMLTV start, end) of a range read; null for a read by the two filters. */
  private var window: Pair<String, String>? = null

  /**
   * Range read of the guide's batch loader: the programmes of the tvg ids still on after startTime
   * that overlap startTimeStr..endTimeStr (XMLTV times), through the shared repository, unfiltered.
   */
  constructor(startTime: Long, tvgIds: List<String>, startTimeStr: String, endTimeStr: String) :
    this(EpgRepository.shared(), startTime, ArrayList(tvgIds), "", "") {
    window = startTimeStr to endTimeStr
  }

  /** Runs loadBatch; a range read keeps the programmes that overlap its window. */
  suspend operator fun invoke(): List<*> {
    val loaded = loadBatch()
    val range = window ?: return loaded
    val from = DateFormatter.toMillis(range.first)
    val to = DateFormatter.toMillis(range.second)
    return loaded.filter { row ->
      val program = row as? EPGEntity ?: return@filter false
      val start = DateFormatter.toMillis(program.start)
      val stop = DateFormatter.toMillis(program.stop)
      (to <= 0L || start < to) && (from <= 0L || stop > from)
    }
  }
}
