/*
 * Hides an optional TextView with GONE; a null view is ignored.
 */
package app.ui

import android.view.View
import android.widget.TextView

class HideViewBlock(val textView: TextView?) {
    fun hide() { textView?.visibility = View.GONE }
}
