/*
 * Puts the guide into the error playback state. When isError is false, it first shows the
 * exception message, or a default channel-loading error string if that message is null.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment

class ErrorHandlingCoroutine(
    private val fragment: EpgFragment,
    private val exception: Exception,
    private val isError: Boolean
) {
    /**
     * Runs the error handling logic.
     */
    fun run() {
        if (isError) {
            EpgFragment.applyPlaybackState(fragment, ErrorState.ERROR)
        } else {
            fragment.showMessage(GuideMessage(exception.message ?: fragment.getString(com.apollogroup.tvplayer.R.string.error_erreur_chargement_chaines_db)))
            EpgFragment.applyPlaybackState(fragment, ErrorState.ERROR)
        }
    }
}
