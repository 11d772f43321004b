package selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

/**
 * Maps a session id to what the selection screen watches: kind 0 the playlists of the user (a user
 * id) for the playlist selector, kind 1 the name of the playlist (a playlist id) for its label.
 * Ids of -1 or less give null; otherwise a Room LiveData.
 */
class SessionTransform(private val viewModel: ProfileSelectionViewModel, private val kind: Int) : (Long?) -> LiveData<Any?>? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(id: Long?): LiveData<Any?>? {
        if (id == null || id < 0L) return null
        return when (kind) {
            0 -> viewModel.playlistDao.getUserPlaylistList(id)
            else -> viewModel.playlistDao.getPlaylistSummary(id).map { (it as? PlaylistEntity)?.name }
        } as LiveData<Any?>
    }
}
