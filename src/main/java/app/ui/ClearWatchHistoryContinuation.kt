/*
 * Sets the LIVE watch history entry for a channel in the given playlist and group, asks
 * GroupDaoImpl for a general push, then preloads the EPG for the selected group on the main
 * thread. The loading indicator is hidden only if a step fails.
 */
package app.ui

import android.util.Log
import android.view.View
import app.sync.GroupDaoImpl
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun EpgFragment.clearWatchHistoryContinuation(
  channelName: String?, playlistId: Long, groupId: Long
) {
  var historyUpdated = false
  try {
    database.getWatchHistoryDao().updateHistory("LIVE", channelName, playlistId, groupId)
    historyUpdated = true

    GroupDaoImpl.getInstance(requireContext().applicationContext).requestGeneralPush()

    withContext(Dispatchers.Main) {
      if (!isAdded || isDetached) return@withContext
      preloadEpgAsync(channelAdapter?.getSelectedGroup())
    }
  } catch (e: Exception) {
    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la suppression de l'historique pour channelId=$channelName", e)
    // Après une erreur, le bloc finally rétablit toujours l'interface
    historyUpdated = false
  } finally {
    // A false flag here means a step threw, since the catch resets it even after a successful
    // update. On success the indicator is left as it is.
    if (!historyUpdated) {
      withContext(Dispatchers.Main) {
        if (isAdded) setLoadingVisible(false)
      }
    }
  }
}
