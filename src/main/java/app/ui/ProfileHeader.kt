/*
 * Fills the guide header with the active profile. A null profile shows the error state instead;
 * otherwise the name is shown and the avatar name is looked up as a drawable.
 */
package app.ui

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.UserEntity
import com.apollogroup.tvplayer.R

/** Shows the active profile (name and avatar drawable) in the guide's header. */
fun applyProfile(user: UserEntity?, fragment: EpgFragment) {
    if (user == null) {
        showErrorState(fragment)
        return
    }
    fragment.inviteText?.text = user.name
    val avatar = user.avatar
    // getIdentifier returns 0 for an unknown name, so an empty or unmatched avatar gets the
    // placeholder.
    val avatarId = if (avatar.isNullOrEmpty()) 0
        else fragment.resources.getIdentifier(avatar, "drawable", fragment.requireContext().packageName)
    fragment.avatarImage?.setImageResource(if (avatarId != 0) avatarId else R.drawable.ic_profile_placeholder)
}

fun showErrorState(fragment: EpgFragment) {
    ShowErrorState(fragment).show()
}
