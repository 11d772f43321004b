/*
 * Builds each grid cell in code as a vertical column of image, title and meta text, and binds a
 * CustomGroupItem to it. DIFF lets ListAdapter redraw only the cells whose items changed. A
 * selected item is shown three ways: a green title, full opacity and the view's selected flag.
 */
package ui

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import items.CustomGroupItem

/**
 * Content grid of the custom group screen. A click toggles the item in the selected group.
 */
class ContentAdapter(
    private val onToggle: (CustomGroupItem) -> Unit
) : ListAdapter<CustomGroupItem, ContentAdapter.Holder>(DIFF) {

    class Holder(
        root: LinearLayout,
        val imageView: ImageView,
        val titleView: TextView,
        val metaView: TextView
    ) : RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.isFocusable = true
        /**
         * Sizes are given in dp and turned into pixels with the display density, e.g. 4dp at
         * density 2.0 is 8px.
         */
        val pad = (density * 4f).toInt()
        root.setPadding(pad, pad, pad, pad)
        root.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        root.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (density * 90f).toInt()))
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        title.maxLines = 2
        root.addView(title)
        val meta = TextView(context)
        meta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        meta.maxLines = 1
        root.addView(meta)
        return Holder(root, image, title, meta)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.titleView.text = item.title.orEmpty()
        // The subtitle wins; the meta text shows only when subtitle is null, and a missing meta
        // gives an empty line.
        holder.metaView.text = item.subtitle ?: item.meta.orEmpty()
        holder.titleView.setTextColor(if (item.isSelected) Color.GREEN else Color.WHITE)
        holder.itemView.isSelected = item.isSelected
        holder.itemView.alpha = if (item.isSelected) 1f else 0.8f
        val url = item.imageUrl
        // Holders are recycled, so the Glide request must be cleared; otherwise an earlier load
        // could still finish into this reused image.
        if (url.isNullOrBlank()) {
            Glide.with(holder.imageView).clear(holder.imageView)
            holder.imageView.setImageDrawable(null)
        } else {
            Glide.with(holder.imageView).load(url).into(holder.imageView)
        }
        // The listener captures the item bound at this moment, so a click toggles the item of the
        // last bind.
        holder.itemView.setOnClickListener { onToggle(item) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CustomGroupItem>() {
            // Identity is type, id and playlist together, so equal ids of different types or
            // playlists count as different cells.
            override fun areItemsTheSame(oldItem: CustomGroupItem, newItem: CustomGroupItem): Boolean =
                oldItem.type == newItem.type && oldItem.id == newItem.id && oldItem.playlistId == newItem.playlistId

            override fun areContentsTheSame(oldItem: CustomGroupItem, newItem: CustomGroupItem): Boolean =
                oldItem == newItem
        }
    }
}
