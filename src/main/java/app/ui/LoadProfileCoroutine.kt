/*
 * Returns a suspend block that reads the user by id on whatever dispatcher runs it, then switches
 * to the main thread to apply it.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the user profile from the database and applies it on the main thread.
fun loadProfileBlock(
    fragment: EpgFragment,
    profileUserId: Long,
): suspend CoroutineScope.() -> Unit = {
    try {
        val user = fragment.database.getUserDao().getUserById(
            profileUserId,
        )
        withContext(Dispatchers.Main) {
            applyProfile(user, fragment)
        }
    } catch (e: Exception) {
        Log.e(
            "com.albevo.wave_iptv.EpgFragment",
            "Erreur lors du chargement des infos profil",
            e,
        )
        withContext(Dispatchers.Main) {
            showErrorState(fragment)
        }
    }
}
