/*
 * Suspend callback that, when invoked, passes the fragment, the group-not-found string resource,
 * its context and 0 to m_2.p.
 */
package app.ui

import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class GroupNotFoundToast(private val fragment: EpgFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        m_2.p(fragment, R.string.toast_groupe_cible_introuvable, fragment.requireContext(), 0)
    }
}
