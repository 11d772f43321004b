package app.ui

import android.view.View
import android.view.ViewTreeObserver

/**
 * Global focus listener; [kind] picks the owner. Kind 1: a [GridKeyHoldHandler] whose hold ends
 * as soon as the focus leaves its grid.
 */
class GlobalFocusListener(private val target: Any, private val kind: Int) :
    ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (kind) {
            else -> {
                val handler = target as GridKeyHoldHandler
                var parent: Any? = newFocus
                while (parent is View) {
                    if (parent === handler.view) return
                    parent = parent.parent
                }
                handler.cancelLongPress()
            }
        }
    }
}
