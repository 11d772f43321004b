package app.ui

import androidx.recyclerview.widget.RecyclerView

/** Adapter of a list of options; a click on the option at a position goes to clickHandler. */
abstract class OptionViewHolder(val clickHandler: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
