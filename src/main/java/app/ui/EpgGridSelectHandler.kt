package app.ui

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * Long-press callbacks of the guide's channel grid, selected by kind. Kind 2: the card's channel
 * becomes the guide's highlighted entry (its programme, when it shows one) and keeps the focus.
 */
class EpgGridSelectHandler(private val fragment: EpgFragment, private val kind: Int) : ChannelLongClickListener {
    override fun onChannelLongClick(anchor: View, channel: ChannelItem, program: ProgramEntry?) {
        when (kind) {
            2 -> {
                fragment.selectedEntry = program
                if (program != null) fragment.channelSelectionListener = program
                fragment.activeFocusView = anchor
                anchor.requestFocus()
            }
        }
    }
}
