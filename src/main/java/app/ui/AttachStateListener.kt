package app.ui

import android.view.View

/**
 * View attach/detach listener generic; [kind] selects the kind of [target].
 * Library kinds (AppCompat menu popups' layout observers, Material's touch-exploration listener)
 * dropped: no project caller.
 */
class AttachStateListener(
    private val target: Any,
    private val kind: Int,
) : View.OnAttachStateChangeListener {

    /** Kind [KIND_KEY_HOLD]: follows the grid of a [GridKeyHoldHandler]. */
    constructor(handler: GridKeyHoldHandler) : this(handler, KIND_KEY_HOLD)

    private fun attachView(v: View) {}

    private fun detachView(v: View) {}

    override fun onViewAttachedToWindow(v: View) {
        when (kind) {
            KIND_FOCUS -> {
                val h = target as ProgramGuideChannelViewHolder
                if (!v.viewTreeObserver.isAlive) {
                    v.viewTreeObserver.addOnGlobalFocusChangeListener(h.focusListener)
                } else {
                    // Removing before adding keeps a single registration when the view is attached
                    // again.
                    try { v.viewTreeObserver.removeOnGlobalFocusChangeListener(h.focusListener) } catch (_: IllegalStateException) {}
                    try { v.viewTreeObserver.addOnGlobalFocusChangeListener(h.focusListener) } catch (_: IllegalStateException) {}
                }
                // Replays the current focus so the holder's state matches it without waiting for a
                // focus change.
                val focused = v.findFocus()
                h.focusListener.onGlobalFocusChanged(null, focused)
            }
            KIND_KEY_HOLD -> (target as GridKeyHoldHandler).registerGlobalFocusListener()
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // The listener stays on the view, so a later attach is seen too.
        when (kind) {
            KIND_FOCUS -> {
                val h = target as ProgramGuideChannelViewHolder
                if (v.viewTreeObserver.isAlive) {
                    v.viewTreeObserver.removeOnGlobalFocusChangeListener(h.focusListener)
                }
                // Clears selection, focus and hover state, then redraws the background so the
                // holder starts neutral on reuse.
                h.channelName.isSelected = false
                h.focused = false
                h.hovered = false
                h.updateBackground()
            }
            KIND_KEY_HOLD -> {
                // A detached grid can no longer see the key up, so the hold ends here.
                val h = target as GridKeyHoldHandler
                h.unregisterGlobalFocusListener()
                h.cancelLongPress()
            }
        }
    }

    companion object {
        // kind constants
        const val KIND_FOCUS = 0
        const val KIND_KEY_HOLD = 4
    }
}
