package app.ui

import android.view.View
import android.view.ViewTreeObserver

/**
 * Window focus listener, selected by kind. Kind 3: a guide row (ProgramGuideChannelViewHolder)
 * is "hovered" while the focus is on one of its programmes, which highlights its channel cell and
 * runs the name's marquee.
 */
class GlobalFocusChangeHandler(private val target: Any, private val kind: Int) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (kind) {
            3 -> {
                val holder = target as ProgramGuideChannelViewHolder
                var inRow = false
                var v: View? = newFocus
                while (v != null) {
                    if (v === holder.rowGrid) {
                        inRow = true
                        break
                    }
                    v = v.parent as? View
                }
                if (holder.hovered != inRow) {
                    holder.hovered = inRow
                    holder.channelName.isSelected = !holder.selected && (holder.focused || holder.hovered)
                    holder.updateBackground()
                }
            }
        }
    }
}
