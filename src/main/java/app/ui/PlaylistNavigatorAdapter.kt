/*
 * Lists the playlists in the TV player's navigator and keeps two states: the chosen row and
 * whether the list has focus. Each setter updates its state and then calls notifyItemChanged only
 * for the rows whose look changed, and binding works out the selected look from both states. A
 * click posts a MultiActionRunnable with the playlist and its position instead of acting right
 * away.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.apollogroup.tvplayer.R

/**
 * Playlists of the TV player's navigator. The selected row shows as selected only while the list
 * has no focus; a click switches the player to that playlist (MultiActionRunnable kind 15).
 */
class PlaylistNavigatorAdapter(
    val playerActivity: VideoPlayerActivity_TV?,
    val playlists: List<PlaylistEntity>
) : RecyclerView.Adapter<PlaylistNavigatorAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvPlaylistItemName)
    }

    /**
     * Held only while attached; it is null before attachment and after detachment.
     */
    var recyclerView: RecyclerView? = null
    /**
     * NO_POSITION means no row is chosen yet.
     */
    var selectedPosition = RecyclerView.NO_POSITION
        private set
    var listFocused = false
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Starts from the list's real focus, since setListFocused changes nothing when the value
        // is equal.
        listFocused = recyclerView.hasFocus()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /** A focus change redraws the selected row, whose look depends on it. */
    fun setListFocused(focused: Boolean) {
        if (listFocused == focused) return
        listFocused = focused
        // Only the chosen row's look depends on focus, so it is the only row redrawn.
        if (selectedPosition != RecyclerView.NO_POSITION) notifyItemChanged(selectedPosition)
    }

    fun setSelectedPosition(position: Int) {
        val previous = selectedPosition
        // Choosing the same row again triggers no redraw.
        if (previous == position) return
        selectedPosition = position
        // Both the old and the new row are rebound, so the mark moves; NO_POSITION on either side
        // is skipped.
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    override fun getItemCount(): Int = playlists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_playlist, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val playlist = playlists[position]
        holder.nameView.text = playlist.name
        // While the list has focus, no row shows as selected; focus highlighting takes over.
        holder.itemView.isSelected = position == selectedPosition && !listFocused
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row was bound, so it stays
            // right after inserts or removals; a row being removed gives NO_POSITION and the click
            // is ignored.
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // Posting runs the switch after the click event has been handled.
                it.post(androidx.activity.MultiActionRunnable(this, playlists[adapterPosition], adapterPosition, 15))
            }
        }
    }
}
