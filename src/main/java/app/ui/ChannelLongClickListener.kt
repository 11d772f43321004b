package app.ui

import android.view.View

/** Long press on a channel card of the guide's grid, with the programme it shows (null when none). */
fun interface ChannelLongClickListener {
    fun onChannelLongClick(anchor: View, channel: ChannelItem, program: ProgramEntry?)
}
