package app.ui

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

// Switches the guide to the error state, showing the error message unless already initialized.
fun showErrorBlock(
    fragment: EpgFragment,
    hasErrored: Exception,
    initialized: Boolean,
): suspend CoroutineScope.() -> Unit = {
    if (initialized) {
        EpgFragment.updateLoadState(fragment, EpgLoadState.ERROR)
    } else {
        // The message is emitted only before initialization, with a generic text when the
        // exception has none. Both branches end in ERROR.
        val message = hasErrored.message
            ?: fragment.getString(R.string.error_erreur_chargement_chaines)
        fragment.emitUiEvent(ErrorMessage(message))
        EpgFragment.updateLoadState(fragment, EpgLoadState.ERROR)
    }
}
