package app.ui

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/** The channel with this stream id in the user's playlist, read through the guide's database. */
class ChannelByStreamIdLookup(
    private val userId: Long,
    private val playlistId: Long,
    private val fragment: EpgFragment,
    private val streamId: Int
) {
    fun run(): ChaineTVEntity? = fragment.database?.getChaineTVDao()?.findById(streamId, userId, playlistId)
}
