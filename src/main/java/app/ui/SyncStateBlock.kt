/*
 * Maps each sync state update to the EPG screen's loading overlay and, on failure, to a long toast
 * naming the error kind.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import nb.AuthError
import nb.DatabaseError2
import nb.NetworkError
import nb.SyncState
import nb.SyncStatus
import nb.UnknownError

class SyncStateBlock(
    val fragment: EpgFragment
) {
    fun onSyncState(state: SyncState) {
        // Branches are tried in order, so a loading state shows the overlay even if it carries an
        // error. A state that is not loading and not completed, with no error and no ERROR status,
        // changes nothing.
        when {
            state.isLoading -> fragment.setOverlayVisible(true)

            state.status == SyncStatus.COMPLETED && state.error == null -> {
                fragment.setOverlayVisible(false)
            }

            state.status == SyncStatus.ERROR || state.error != null -> {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Échec de la mise à jour: ${state.error}")
                fragment.setOverlayVisible(false)

                // An ERROR status with a null error hides the overlay and logs but shows no toast.
                // This when has no else, so each new error subtype needs its own message here.
                state.error?.let { error ->
                    val msg = when (error) {
                        is NetworkError ->
                            "Network error during the update"

                        is DatabaseError2 ->
                            "Database error during the update"

                        is AuthError ->
                            "Authentication error"

                        is UnknownError ->
                            "Unknown error during the update"
                    }

                    AppUtils.makeToast(
                        fragment.requireContext(),
                        msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
