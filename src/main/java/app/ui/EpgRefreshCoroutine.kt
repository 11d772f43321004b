package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refreshes the EPG in the background, then reloads the selected group on the main thread.
 * Failures are logged.
 */
suspend fun epgRefreshCoroutine(fragment: EpgFragment): Unit {
    // A failed EPG clear ends the refresh early: the group cache is kept and nothing is reloaded.
    try {
        EpgFragment.clearEpgCacheCoalesced(fragment, "backgroundRefresh")
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rafraîchissement de l'EPG", e)
        return
    }
    
    try {
        fragment.clearGroupChannelsCache("backgroundRefresh")
        // A selected group id of -1 skips the reload. The reload runs on the main dispatcher.
        if (fragment.selectedGroupId != -1L) {
            withContext(Dispatchers.Main) {
                reloadSelectedGroupCoroutine(fragment)
            }
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rafraîchissement de l'EPG", e)
    }
}
