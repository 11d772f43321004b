/*
 * When run, calls m_2.p with the fragment, its context, the group channel loading error string
 * resource and a zero.
 */
package app.ui

import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

class ChannelLoadErrorToast(
	private val fragment: EpgFragment,
) {
	suspend fun run() {
		// Shows the group channel loading error message
		m_2.p(
			fragment,
			R.string.toast_erreur_chargement_chaines_groupe,
			fragment.requireContext(),
			0,
		)
	}
}
