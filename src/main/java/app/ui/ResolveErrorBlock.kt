package app.ui

import androidx.media3.exoplayer.audio.m_2
import com.albevo.wave_iptv.EpgFragment
import com.apollogroup.tvplayer.R
import kotlinx.coroutines.CoroutineScope

/**
 * Runs on the main thread when resolving a navigation target's group failed: tells the user the
 * group data could not be loaded.
 */
class ResolveErrorBlock(private val fragment: EpgFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded) return
        m_2.p(fragment, R.string.toast_erreur_chargement_donnes_groupe, fragment.requireContext(), 0)
    }
}
