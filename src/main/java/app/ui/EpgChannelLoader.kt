/*
 * Asks the channel DAO for the channels of one playlist and group, narrowed by category when one
 * is given.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

class EpgChannelLoader(
  private val playlistId: Long,
  private val groupId: Long,
  private val fragment: EpgFragment,
  private val categoryId: Int?
) {
  suspend fun load() = fragment.database.channelDao().findChannels(categoryId, playlistId, groupId)
}
