package app.ui

import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

// Affiche le message d'erreur et l'icône par défaut
class ShowErrorState(private val fragment: EpgFragment) {
    /**
     * Returns the image call's result, so null when avatarImage is null.
     */
    fun show(): Unit? {
        fragment.inviteText?.text = fragment.getString(R.string.text_erreur)
        return fragment.avatarImage?.setImageResource(R.drawable.ic_profile_placeholder)
    }
}
