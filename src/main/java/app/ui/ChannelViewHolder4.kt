package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R

/** Card of a channel in the guide's GRID mode: logo, name, the programme on air and its progress. */
class ChannelViewHolder4(val adapter: EpgGridAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val backgroundView: View = view.requireViewById(R.id.grid_channel_background)
    val logoView: ImageView = view.requireViewById(R.id.grid_channel_logo)
    val nameView: TextView = view.requireViewById(R.id.channel_name)
    val programView: TextView = view.requireViewById(R.id.grid_channel_program)
    val progressView: ProgressBar = view.requireViewById(R.id.grid_channel_progress)

    /** Names wrap on two lines when the setting asks for it, else they stay on one. */
    fun setNameTwoLines(twoLines: Boolean) {
        nameView.maxLines = if (twoLines) 2 else 1
        nameView.setSingleLine(!twoLines)
    }

    /** Name of the channel, with its position number when channel numbers are shown. */
    fun bindChannel(channel: ChannelItem, position: Int, noNameRes: Int) {
        val name = channel.name.ifBlank { nameView.context.getString(noNameRes) }
        nameView.text = if (adapter.showChannelNumbers) "${position + 1}. $name" else name
    }

    /** Programme on air on the channel, with how far it has played; hidden when there is none. */
    fun bindProgram(channel: ChannelItem, program: ProgramEntry?) {
        if (program == null || program.isGap) {
            programView.visibility = View.GONE
            progressView.visibility = View.GONE
            return
        }
        programView.text = program.title
        programView.visibility = View.VISIBLE
        val now = System.currentTimeMillis()
        if (now >= program.startTime && now < program.endTime) {
            progressView.max = 100
            progressView.progress = ((now - program.startTime) * 100 / (program.endTime - program.startTime)).toInt()
            progressView.visibility = View.VISIBLE
        } else {
            progressView.visibility = View.GONE
        }
    }

    /** Focused cards grow a little and show their name's marquee. */
    fun applyFocusState(focused: Boolean) {
        val scale = if (focused) 1.06f else 1.0f
        itemView.animate().cancel()
        itemView.scaleX = scale
        itemView.scaleY = scale
        itemView.isActivated = focused
        nameView.isSelected = focused
    }
}
