/*
 * Gathers the data for a program details dialog and shows it from a coroutine. It first tries to
 * find the channel by its numeric stream id for the active user and playlist, running that lookup
 * on Dispatchers.IO. If the channel is found, its archive flag and name are used; otherwise the
 * isLive and tvgId arguments stand in. The dialog is then built from the program entry, the time
 * range and these values, and shown through the fragment's child fragment manager, with a toast if
 * showing fails.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import dialog.ProgramDetailsDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailsDialogLoader(
    private val fragment: EpgFragment,
    private val streamId: String,
    private val isLive: Boolean,
    private val tvgId: String?,
    private val channelItem: ProgramEntry,
    private val start: Long,
    private val end: Long,
    private val programId: Boolean
) {
    suspend fun run() {
        var stream: ChaineTVEntity? = null

        // 1. Récupérer l'utilisateur et la playlist actifs pour la recherche
        val ownerId = fragment.sessionManager.getActiveUserId()
        // If either id is -1, the channel lookup is skipped.
        val activePlaylistId = fragment.sessionManager.getActivePlaylistId()

        // Recherche de la chaîne par streamId
        if (ownerId != -1L && activePlaylistId != -1L) {
            // A stream id that is not an integer, such as "abc", gives null and also skips the
            // lookup, so the fallback values are used.
            val playlistId = streamId.toIntOrNull()
            if (playlistId != null) {
                stream = withContext(Dispatchers.IO) {
                    ChannelByStreamIdLookup(ownerId, activePlaylistId, fragment, playlistId).run()
                }
            }
        }

        // 2. Valeurs de la chaîne trouvée, sinon paramètres d'entrée
        val isRefresh: Boolean
        val categoryName: String?

        if (stream != null) {
            // The channel's catch-up flag (tv_archive) decides the replay / timeshift actions.
            isRefresh = stream.tvArchive > 0
            // The channel's name, not its group, goes to the dialog as categoryName.
            categoryName = stream.name
        } else {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "handleDetailsAction - Impossible de récupérer ChaineTVEntity pour streamId " + streamId +
                    ". Utilisation des valeurs initiales (probablement incorrectes pour timeshift)."
            )
            isRefresh = isLive
            categoryName = tvgId
        }

        // 3. Afficher le dialogue
        if (fragment.isAdded && fragment.childFragmentManager != null) {
            try {
                val program = channelItem.program as SimpleProgram?
                val dialog = ProgramDetailsDialog.newInstance(
                    channelItem.title,
                    program?.description,
                    start,
                    end,
                    channelItem.logoUrl ?: stream?.logoUrl,
                    channelItem.groupName,
                    streamId,
                    categoryName,
                    program?.iconUrl,
                    programId,
                    isRefresh,
                    isRefresh
                )
                // FragmentManager throws IllegalStateException when a dialog is shown after the
                // fragment's state has been saved; that case is caught below and reported with a
                // toast.
                dialog.show(fragment.childFragmentManager, "ProgramDetailsDialog")
            } catch (e: IllegalStateException) {
                Log.e(
                    "com.albevo.wave_iptv.EpgFragment",
                    "Erreur lors de l'affichage du dialogue (depuis coroutine)",
                    e
                )
                Toast.makeText(
                    fragment.context,
                    fragment.getString(com.apollogroup.tvplayer.R.string.toast_impossible_dafficher_les_details_pour_le_moment),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "handleDetailsAction - Fragment non attaché ou childFragmentManager null au moment d'afficher le dialogue depuis la coroutine."
            )
        }
    }
}
