package androidx.lifecycle

import android.app.AlertDialog
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.PlaylistEntity

/**
 * Callback chosen by kind. Kind 4: a playlist picked in the guide's playlist dialog (first = the
 * EpgFragment, second = the dialog) becomes the active playlist and the guide reloads it.
 */
class z0_2(
    val first: Any?,
    val second: Any?,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            else -> {
                val fragment = first as EpgFragment
                val dialog = second as AlertDialog
                val playlist = arg as PlaylistEntity
                dialog.dismiss()
                if (playlist.playlistId == fragment.playlistId) return
                fragment.playlistId = playlist.playlistId
                fragment.sessionManager?.setActivePlaylistId(playlist.playlistId)
                fragment.reloadGuide()
            }
        }
    }
}
