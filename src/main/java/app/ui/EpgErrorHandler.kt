package app.ui

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

/**
 * Handles a database error while requesting the program guide for a group: shows the
 * error state (with a message unless [isError] is set) and logs the failure.
 */
class EpgErrorHandler(
    private val isError: Boolean,
    private val fragment: EpgFragment,
    private val error: Exception,
    private val groupId: Long,
) {
    fun run() {
        // With isError set, only the error state is applied and no message is shown.
        if (isError) {
            fragment.applyPlaybackState(ErrorState.ERROR)
        } else {
            // Falls back to the generic guide-loading message when the exception carries none.
            val errorMessage = error.message
                ?: fragment.getString(R.string.error_erreur_chargement_epg)
            fragment.showError(ErrorMessage(errorMessage))
            fragment.applyPlaybackState(ErrorState.ERROR)
        }
        // Both branches log, and the logged message may be null.
        fragment.logSecondVisit(
            "requestingProgramGuideFor:dbError",
            "group=$groupId message=${error.message}"
        )
    }
}
