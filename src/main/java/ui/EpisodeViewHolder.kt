package ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.EpisodeAdapter

/** Row of the episode list; its adapter loads the row's images. */
class EpisodeViewHolder(itemView: View, @JvmField val adapter: EpisodeAdapter) : RecyclerView.ViewHolder(itemView)
