/*
 * Refreshes the EPG fragment's group counts. When favoritesContext and refresh are both true, it
 * starts a ChannelListLoader for the active playlist and time window on the IO dispatcher.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgLoadCoroutine(
    private val fragment: EpgFragment,
    private val refresh: Boolean,
    private val startTime: Long,
    private val endTime: Long,
) {
    suspend fun invoke() {
        try {
            // Errors here are swallowed, so the favorites load below can still run.
            fragment.refreshGroupCounts()
        } catch (e: Exception) {
        }
        if (!fragment.favoritesContext || !refresh) {
            return
        }
        try {
            val cdb = fragment.channelInfo
            val user = fragment.sessionManager
            val playlist = user.activePlaylistId
            // The load is launched in the view lifecycle scope and invoke returns without waiting.
            // The load is cancelled when the view is destroyed.
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                ChannelListLoader(fragment, startTime, endTime, playlist, cdb).run()
            }
        } catch (e: Exception) {
        }
    }
}
