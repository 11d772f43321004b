package selection

import androidx.lifecycle.LiveData
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

/**
 * Maps a session id to what the selection screen watches: kind 0 the user (a user id), kind 1 the
 * playlist (a playlist id). Ids of -1 or less give null; otherwise a Room LiveData of the row.
 */
class SessionTransform(private val viewModel: ProfileSelectionViewModel, private val kind: Int) : (Long?) -> LiveData<*>? {
    override fun invoke(id: Long?): LiveData<*>? {
        if (id == null || id < 0L) return null
        return when (kind) {
            0 -> viewModel.userDao.observeUser(id)
            else -> viewModel.playlistDao.getPlaylistSummary(id)
        }
    }
}
