/*
 * Shows playlist choices in a RecyclerView, choosing one of five view holder types from the style
 * given at construction, while every style inflates the same item layout. The list and the
 * callback are untyped: binding casts each item to PlaylistEntity, or to PlaylistOption for
 * STYLE_OPTION, so a list of the wrong type throws ClassCastException at bind time. A row is
 * selected when its id equals selectedPlaylistId, and tapping a row passes its item to onSelected.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.entity.PlaylistEntity

class PlaylistAdapter(
    val playlists: List<Any>,
    val selectedPlaylistId: Long,
    val onSelected: Any,
    val style: Int = STYLE_DIALOG_SELECTION,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = playlists.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder type built for a style must match the cast that onBindViewHolder makes for
        // that style, because both methods switch on the same style value.
        return when (style) {
            STYLE_MINIMAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_playlist, parent, false)
                PlaylistViewHolder(view)
            }
            STYLE_ROW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_playlist, parent, false)
                PlaylistRowViewHolder(view)
            }
            STYLE_OPTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_playlist, parent, false)
                PlaylistOptionViewHolder(view)
            }
            STYLE_DIALOG_SELECTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_playlist, parent, false)
                PlaylistDialogViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_playlist, parent, false)
                // The name and indicator views of this holder are looked up and assigned here,
                // right after it is constructed.
                val viewHolder = PlaylistChoiceViewHolder(view)
                viewHolder.nameView = view.findViewById<TextView>(R.id.tvPlaylistItemName)
                viewHolder.indicatorView = view.findViewById<ImageView>(R.id.ivPlaylistSelectedIndicator)
                viewHolder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (style) {
            STYLE_MINIMAL -> {
                val viewHolder = holder as PlaylistViewHolder
                val playlist = playlists[position] as PlaylistEntity
                // Selection compares ids, so a selectedPlaylistId of 7 checks only the playlist
                // with id 7; if several playlists share that id, each of them is checked.
                val isSelected = playlist.playlistId == selectedPlaylistId

                viewHolder.nameView.text = playlist.name
                viewHolder.itemView.isSelected = isSelected
                viewHolder.iconView.setImageResource(
                    if (isSelected) R.drawable.ic_radio_button_checked_wave else R.drawable.ic_radio_button_unchecked_wave,
                )
                // The cast checks only that onSelected is a one-argument function. A function that
                // expects another argument type fails only later, when a row is clicked.
                @Suppress("UNCHECKED_CAST")
                val callback = onSelected as (PlaylistEntity) -> Unit
                // The listener is reset on every bind, so a recycled row reports the item now at
                // its position and not the one it showed before.
                viewHolder.itemView.setOnClickListener {
                    callback(playlist)
                }
            }
            STYLE_ROW -> {
                val viewHolder = holder as PlaylistRowViewHolder
                val playlist = playlists[position] as PlaylistEntity
                val isSelected = playlist.playlistId == selectedPlaylistId

                viewHolder.titleView.text = playlist.name
                viewHolder.itemView.isSelected = isSelected
                viewHolder.iconView.setImageResource(
                    if (isSelected) R.drawable.ic_radio_button_checked_wave else R.drawable.ic_radio_button_unchecked_wave,
                )
                @Suppress("UNCHECKED_CAST")
                val callback = onSelected as (PlaylistEntity) -> Unit
                viewHolder.itemView.setOnClickListener {
                    callback(playlist)
                }
            }
            STYLE_OPTION -> {
                val viewHolder = holder as PlaylistOptionViewHolder
                val option = playlists[position] as PlaylistOption
                // The all option is selected only when selectedPlaylistId is -1, whatever its
                // optionId. Other options compare optionId, so a selection of 4 checks only the
                // option with optionId 4.
                val isSelected = if (option.isAll) selectedPlaylistId == -1L else option.optionId == selectedPlaylistId

                viewHolder.titleView.text = option.label
                viewHolder.itemView.isSelected = isSelected
                viewHolder.iconView.setImageResource(
                    if (isSelected) R.drawable.ic_radio_button_checked_wave else R.drawable.ic_radio_button_unchecked_wave,
                )
                @Suppress("UNCHECKED_CAST")
                val callback = onSelected as (PlaylistOption) -> Unit
                viewHolder.itemView.setOnClickListener {
                    callback(option)
                }
            }
            STYLE_DIALOG_SELECTION -> {
                val viewHolder = holder as PlaylistDialogViewHolder
                val playlist = playlists[position] as PlaylistEntity
                val isSelected = playlist.playlistId == selectedPlaylistId
                @Suppress("UNCHECKED_CAST")
                val callback = onSelected as (PlaylistEntity) -> Unit
                val trimmedName = playlist.name?.trim()
                // A null, empty or blank name falls back to the default playlist string formatted
                // with the id; for example, a name of two spaces trims to empty and shows the text
                // built from playlistId.
                val displayName = trimmedName.takeUnless { it.isNullOrEmpty() }
                    ?: viewHolder.itemView.context.getString(
                        R.string.text_playlist_default,
                        playlist.playlistId,
                    )

                viewHolder.titleView.text = displayName
                // INVISIBLE, unlike GONE, keeps the icon's layout space whether or not the row is
                // selected.
                viewHolder.iconView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
                viewHolder.itemView.isSelected = isSelected
                viewHolder.itemView.setOnClickListener {
                    callback(playlist)
                }
            }
            else -> {
                val viewHolder = holder as PlaylistChoiceViewHolder
                val playlist = playlists[position] as PlaylistEntity
                val isSelected = playlist.playlistId == selectedPlaylistId

                viewHolder.nameView.text = playlist.name
                viewHolder.itemView.isSelected = isSelected
                if (isSelected) {
                    viewHolder.indicatorView.setImageResource(R.drawable.ic_radio_button_checked_wave)
                } else {
                    viewHolder.indicatorView.setImageResource(R.drawable.ic_radio_button_unchecked_wave)
                }
                @Suppress("UNCHECKED_CAST")
                val callback = onSelected as (PlaylistEntity) -> Unit
                viewHolder.itemView.setOnClickListener {
                    callback(playlist)
                }
            }
        }
    }

    /**
     * Values for the style argument; any other value goes to the PlaylistChoiceViewHolder branch
     * in both create and bind.
     */
    companion object {
        const val STYLE_DIALOG_SELECTION = 0
        const val STYLE_MINIMAL = 1
        const val STYLE_OPTION = 2
        const val STYLE_ROW = 3
    }
}
