/*
 * Suspend callback that opens the manual EPG channel assignment screen for one channel. It first
 * loads the legacy EPG URL on the IO dispatcher, then checks that the fragment is still attached,
 * since it may detach during the load. It then starts the activity with user, playlist, URL and
 * target channel extras. Any exception while starting is logged and, if the fragment is still
 * attached, shown as a short toast.
 */
package app.ui

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

import android.content.Intent
import android.util.Log
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgAssignmentLauncher(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val userId: Long,
    private val channelId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Loads the legacy EPG URL off the main thread
        val epgUrl = withContext(Dispatchers.IO, LegacyEpgUrlLoader(fragment, playlistId)) as String
        // Returning here keeps requireContext from throwing once the fragment has detached during
        // the IO wait.
        if (!fragment.isAdded || fragment.context == null) {
            return
        }
        try {
            val intentTo = Intent(
                fragment.requireContext(),
                EpgChannelAssignmentActivity::class.java
            )
            intentTo.putExtra("extra_user_id", userId)
            intentTo.putExtra("extra_playlist_id", playlistId)
            intentTo.putExtra("extra_legacy_epg_url", epgUrl)
            intentTo.putExtra("extra_target_local_channel_id", channelId)
            intentTo.putExtra("extra_auto_open_editor", true)
            intentTo.putExtra("extra_return_to_caller_on_root_back", true)
            fragment.startActivity(intentTo)
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "openManualEpgAssignmentScreen: échec d'ouverture", e)
            // Checked again because the failure may happen after detachment, when requireContext
            // would throw.
            if (fragment.isAdded && fragment.context != null) {
                AppUtils.makeToastFromResource(
                    fragment.requireContext(),
                    R.string.error_tooltip_options,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
