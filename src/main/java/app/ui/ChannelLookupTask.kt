/*
 * Finds a channel for the given time window by trying each candidate name with the channel DAO and
 * returning the first match, or null.
 */
package app.ui

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/**
 * Tâche de recherche de chaîne dans la base de données
 */
class ChannelLookupTask(
    private val names: LinkedHashSet<String>,
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long
) {
    suspend fun lookup(): ChaineTVEntity? {
        var foundChannel: ChaineTVEntity? = null
        // LinkedHashSet keeps insertion order, so earlier names win; an empty set returns null
        // without a query.
        for (nameKey in names) {
            val resolved = fragment.database.channelDao().findChannel(startTime, endTime, nameKey)
            if (resolved != null) {
                foundChannel = resolved
                break
            }
        }
        return foundChannel
    }
}
