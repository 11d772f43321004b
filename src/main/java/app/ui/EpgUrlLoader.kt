/*
 * Reads the EPG URL stored on a playlist. It returns null when the playlist is missing, and when
 * the lookup throws it logs a warning and returns null.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

class EpgUrlLoader(private val fragment: EpgFragment, private val playlistId: Long) {
  suspend fun load(): String? {
    return try {
      fragment.database.playlistDao().findById(playlistId)?.epgUrl
    } catch (ex: Exception) {
      Log.w(
        "com.albevo.wave_iptv.EpgFragment",
        "openManualEpgAssignmentScreen: impossible de récupérer l'URL EPG legacy",
        ex
      )
      null
    }
  }
}
