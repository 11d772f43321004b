package app.ui

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * "Replay" of the guide's options popup (its numbers are the profile and the playlist): the
 * popup's programme (EpgFragment.optionsProgram) of the channel (channelTag: its id or tvg id)
 * opens in the player, as catch-up once it has ended.
 */
class HistoryClickListener(
    private val fragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long,
    private val channelTag: String,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val program = fragment.optionsProgram ?: return
        fragment.dismissPopups()
        fragment.backgroundExecutor.execute {
            EpgFragment.resolveWatchStream(
                fragment, channelTag, program.logoUrl, program.startTime, program.endTime, null, program.title, null,
                program.groupName, false, false, false
            )
        }
    }
}
