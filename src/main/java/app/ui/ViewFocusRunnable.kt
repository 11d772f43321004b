package app.ui

import android.view.View

/** Posted view step chosen by kind. Kind 0: the view (a dialog's default button) takes the focus. */
class ViewFocusRunnable(val view: View, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> view.requestFocus()
        }
    }
}
