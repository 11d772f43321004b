/*
 * Refreshes the guide after an update: clears the EPG and group-channel caches, reloads the EPG on
 * the main thread, then renders retry attempts, logging any exception.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgRefreshTask(private val fragment: EpgFragment) {
    suspend fun run() {
        try {
            fragment.clearEpgCacheCoalesced("refreshEpgAfterUpdate")

            fragment.clearGroupChannelsCache("refreshEpgAfterUpdate")

            // When selectedGroupId is -1L, no reload is done, but both caches are still cleared.
            if (fragment.selectedGroupId != -1L) {
                withContext(Dispatchers.Main) {
                    EpgLoadTask(fragment).load()
                }
            }

            fragment.renderRetryAttempts()
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rafraîchissement de l'EPG après mise à jour", e)
        }
    }
}
