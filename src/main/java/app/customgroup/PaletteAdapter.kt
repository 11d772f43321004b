/*
 * Supplies the rows of the palette dialog. Each row is one TextView showing the option's label
 * string, read through the activity, with a round colour swatch as its left compound drawable.
 * Views the list hands back are reused, so creation-time styling is set only once.
 */
package app.customgroup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Rows of the palette dialog: a colour swatch and the colour's name.
 */
class PaletteAdapter(
    private val context: Context,
    private val activity: CustomGroupManagementActivity,
    private val options: List<PaletteOption>
) : BaseAdapter() {

    override fun getCount(): Int = options.size

    override fun getItem(position: Int): Any = options[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled TextView keeps the padding, gravity and text size from when it was built, so
        // only the text and the swatch are reset below.
        val view = convertView as? TextView ?: TextView(context).apply {
            val density = context.resources.displayMetrics.density
            // 12 dp in pixels (24 px at density 2.0), used both as padding and as the gap between
            // swatch and text.
            val pad = (density * 12f).toInt()
            setPadding(pad, pad, pad, pad)
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = pad
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        val option = options[position]
        view.text = activity.getString(option.labelRes)
        // The swatch is 18 dp square (36 px at density 2.0). setBounds is required because
        // setCompoundDrawables draws at the bounds it is given.
        val size = (context.resources.displayMetrics.density * 18f).toInt()
        val swatch = GradientDrawable()
        swatch.shape = GradientDrawable.OVAL
        // A null colour and a string Color.parseColor rejects both give null, so a bad hex draws
        // the empty swatch instead of throwing.
        val color = option.colorHex?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        if (color != null) {
            swatch.setColor(color)
        } else {
            swatch.setColor(Color.TRANSPARENT)
            swatch.setStroke(2, Color.GRAY)
        }
        swatch.setBounds(0, 0, size, size)
        view.setCompoundDrawables(swatch, null, null, null)
        return view
    }
}
