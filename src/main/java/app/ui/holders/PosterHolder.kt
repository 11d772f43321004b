package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Poster row: title, subtitle and the focus frame shown while it has the focus (FocusListener kind 17). */
class PosterHolder(itemView: View, val titleView: TextView, val subtitleView: TextView, val focusIndicator: View) :
    RecyclerView.ViewHolder(itemView)
