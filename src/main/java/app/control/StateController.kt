package app.control

import android.view.View

/** Switches the active state of one view; a deferred step turns it on. */
class StateController(val view: View) {
    var active: Boolean = false
        private set

    fun setActive(active: Boolean) {
        this.active = active
        view.isActivated = active
    }
}
