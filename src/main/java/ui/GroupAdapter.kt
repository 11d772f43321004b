/*
 * Copies each GroupSummary into a GroupRow held in rows and shows each row as a padded, focusable
 * TextView with the name and count. The selected group id is kept apart from the rows, so it
 * survives a new submitList. A change of selection rebinds only the old and new positions, both
 * found by id lookup. Selection or focus draws a row at full opacity, and other rows at 0.75.
 */
package ui

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lookup.GroupSummary
import items.GroupRow

/**
 * Lists the custom groups of one type. A click selects the group, a long click opens its options.
 */
class GroupAdapter(
    private val onClick: (GroupRow) -> Unit,
    private val onLongClick: (GroupRow) -> Unit
) : RecyclerView.Adapter<GroupAdapter.Holder>() {

    private val rows = ArrayList<GroupRow>()
    private var selectedGroupId: Long? = null

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun submitList(list: List<GroupSummary>) {
        rows.clear()
        /**
         * Only id, name, count and accent colour are copied. notifyDataSetChanged then rebinds
         * every row.
         */
        list.mapTo(rows) { GroupRow(it.group.id, it.groupName, it.count, it.group.accentColor) }
        notifyDataSetChanged()
    }

    fun setSelectedGroupId(groupId: Long?) {
        // Setting the same id again, including null over null, returns before any rebind.
        if (selectedGroupId == groupId) return
        // The old position is resolved from the previous id. For example, if id 2 sits at 0 and id
        // 7 at 3, moving the selection from 2 to 7 rebinds positions 0 and 3. A group no longer
        // listed gives null, and nothing is notified for it.
        val old = positionOf(selectedGroupId)
        selectedGroupId = groupId
        old?.let { notifyItemChanged(it) }
        positionOf(groupId)?.let { notifyItemChanged(it) }
    }

    /**
     * Returns null for a null id or an id not in rows. With duplicate ids the first match wins.
     */
    fun positionOf(groupId: Long?): Int? {
        if (groupId == null) return null
        val index = rows.indexOfFirst { it.id == groupId }
        return if (index >= 0) index else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        // 10dp becomes pixels: at density 2.0 the sides get 20px and the top and bottom 10px.
        val pad = (parent.resources.displayMetrics.density * 10f).toInt()
        view.setPadding(pad, pad / 2, pad, pad / 2)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        view.isFocusable = true
        // The row takes focus from the D-pad, but a touch clicks it without first moving focus to
        // it.
        view.isFocusableInTouchMode = false
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        holder.textView.text = "${row.name} (${row.count})"
        val selected = row.id == selectedGroupId
        holder.textView.isSelected = selected
        // A blank accent, or one Color.parseColor rejects, becomes null through runCatching, so
        // the text falls back to white.
        val accent = row.accentColor?.takeIf { it.isNotBlank() }
            ?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        holder.textView.setTextColor(accent ?: Color.WHITE)
        holder.textView.alpha = if (selected) 1f else 0.75f
        holder.textView.setOnClickListener { onClick(row) }
        holder.textView.setOnLongClickListener {
            onLongClick(row)
            true
        }
        // selectedGroupId is read when focus changes, not at bind time, so a row losing focus
        // keeps full opacity only if it is selected at that moment.
        holder.textView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            v.alpha = if (hasFocus || row.id == selectedGroupId) 1f else 0.75f
        }
    }

    override fun getItemCount(): Int = rows.size
}
