/*
 * Finds a channel, then returns the name of the group DAO record for its sourceId, preferring
 * customName over originalName.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

private suspend fun EpgFragment.resolveChannelNameCoroutine(
  channelId: Int?, playlistId: Long, channelNumber: Long
): String? {
  return try {
    val channel = database.getChaineTVDao().findBySourceAndChannel(channelId, playlistId, channelNumber)
    if (channel != null) {
      val playlist = database.getGroupDao().findById(channel.sourceId!!.toLong())
      playlist?.let { it.customName ?: it.originalName }
    } else {
      null
    }
  } catch (e: Exception) {
    null
  }
}
