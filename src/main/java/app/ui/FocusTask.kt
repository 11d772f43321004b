package app.ui

import android.view.View

/**
 * Posted focus request; [kind] picks when it applies. Kind 5 is a follow-up a moment after a first
 * request and only acts when the view lost the focus meanwhile; other kinds just request it.
 */
class FocusTask(@JvmField val owner: Any?, @JvmField val view: View, @JvmField val kind: Int) : Runnable {

    constructor(view: View, kind: Int) : this(null, view, kind)

    override fun run() {
        when (kind) {
            5 -> if (view.isAttachedToWindow && !view.hasFocus()) view.requestFocus()
            else -> view.requestFocus()
        }
    }
}
