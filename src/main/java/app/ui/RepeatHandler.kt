package app.ui

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Repeats the held up/down move of a [GridKeyHoldHandler]: each message 1000 moves the focus one
 * row in the held direction and queues the next one until the hold ends.
 */
class RepeatHandler(private val owner: GridKeyHoldHandler) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        if (msg.what != 1000 || !owner.isHolding) return
        val focused = owner.view.findFocus()
        val next = focused?.focusSearch(owner.direction)
        // The move stays inside the grid; at its first or last row the hold just waits.
        if (next != null && next !== focused && isInside(next)) {
            next.requestFocus(owner.direction)
        }
        sendEmptyMessageDelayed(1000, REPEAT_INTERVAL_MS)
    }

    private fun isInside(view: android.view.View): Boolean {
        var parent: Any? = view
        while (parent is android.view.View) {
            if (parent === owner.view) return true
            parent = parent.parent
        }
        return false
    }

    companion object {
        /** Delay between two repeated moves while the key is held. */
        const val REPEAT_INTERVAL_MS = 80L
    }
}
