package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row with a title and a subtitle that follow the row's focus (FocusListener). */
class ProgramHolder(itemView: View, val titleView: TextView, val subtitleView: TextView) : RecyclerView.ViewHolder(itemView)
