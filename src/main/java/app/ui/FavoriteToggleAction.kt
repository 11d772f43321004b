package app.ui

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Toggles the favorite state of a channel on the IO dispatcher. A failed toggle shows a
 * toast; otherwise the new state is applied in the fragment's view lifecycle scope.
 */
class FavoriteToggleAction(
    private val groupId: Long,
    private val channelId: Long,
    private val fragment: EpgFragment,
    private val channel: PlaybackTarget,
) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            FavoriteToggleTask(groupId, channelId, fragment, channel).toggleChannel()
        }
        // The toggle runs on IO and the fragment may have been detached meanwhile. requireContext
        // and viewLifecycleOwner below would throw once it is no longer added.
        if (!fragment.isAdded) return
        // A null result means the toggle failed.
        if (result == null) {
            AppUtils.makeToastFromResource(
                fragment.requireContext(),
                R.string.error_favorite_action,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val nowFav = result
        // The refresh is bound to the view lifecycle, so it is cancelled when the fragment's view
        // is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            FavoriteRefreshTask(fragment, nowFav, groupId, channelId, channel.data).run()
        }
    }
}
