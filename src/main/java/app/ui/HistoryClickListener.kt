package app.ui

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * "Replay" of the guide's options popup: the programme startMillis..endMillis of the channel
 * (channelTag: its id or tvg id) opens in the player, as catch-up once it has ended.
 */
class HistoryClickListener(
    private val fragment: EpgFragment,
    private val startMillis: Long,
    private val endMillis: Long,
    private val channelTag: String,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.dismissPopups()
        fragment.backgroundExecutor.execute {
            EpgFragment.resolveWatchStream(
                fragment, channelTag, null, startMillis, endMillis, null, null, null, null,
                false, false, false
            )
        }
    }
}
