package app.ui

import android.view.View

/**
 * Long-click actions, selected by kind. Kind 1: a long press on a guide cell hands the row's
 * channel (target ItemActionListener, key the channel id, argument the cell's ProgramEntry) to
 * the listener; without a listener the press is not consumed.
 */
class ActionLongClickListener(
    private val target: Any?,
    private val key: Any?,
    private val argument: Any?,
    private val kind: Int
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        when (kind) {
            1 -> {
                val listener = target as ItemActionListener? ?: return false
                val channelId = key as String
                val schedule = argument as ProgramEntry
                return listener.onItemAction(view, channelId, ChannelItem(channelId, schedule.title.orEmpty(), schedule.logoUrl))
            }
            else -> return false
        }
    }
}
