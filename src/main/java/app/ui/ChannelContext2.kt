package app.ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity

/**
 * Context of a channel card grid: the search results adapter whose database serves the channel's
 * group look-ups (repositories, an AppRepositories), and the long-press callback that receives the
 * pressed entry and its view (a (ItemEntry, View) -> Any? function).
 *
 * In the EPG guide (EPGGuideActivity.guideAdapter) it is the guide's channel list: one row per
 * channel of channelPrograms (channel id -> its EPGEntity programmes, filled by EpgLoadTask2), in
 * channel id order, showing the channel's programme titles; a focused row shows its first
 * programme's details.
 */
class ChannelContext2(
    @JvmField val repositories: Any?,
    @JvmField val callback: Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    val channelPrograms = HashMap<Any?, Any?>()

    private fun programsAt(position: Int): List<EPGEntity> {
        val key = channelPrograms.keys.sortedBy { (it as? Number)?.toLong() ?: Long.MAX_VALUE }[position]
        return (channelPrograms[key] as? List<*>)?.filterIsInstance<EPGEntity>() ?: emptyList()
    }

    override fun getItemCount(): Int = channelPrograms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = TextView(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        row.isFocusable = true
        row.isSingleLine = true
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val programs = programsAt(position)
        (holder.itemView as TextView).text = programs.joinToString("  |  ") { it.title ?: "" }
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            val activity = view.context as? EPGGuideActivity
            if (hasFocus && activity != null && programs.isNotEmpty()) {
                activity.showProgramInfo(programs[0])
            }
        }
    }
}
