package app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row of a highlight card: title and subtitle, selected while the card has the focus (FocusListener kind 1). */
class HighlightCardHolder(itemView: View, val titleView: TextView, val subtitleView: TextView) :
    RecyclerView.ViewHolder(itemView)
