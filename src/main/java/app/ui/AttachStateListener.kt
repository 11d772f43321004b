package app.ui

import android.view.View
import app.tasks.m_2
import n.c0_2
import n.e_2
import w0.b_2

/** View attach/detach listener generic; [kind] selects the kind of [target]. */
class AttachStateListener(
    private val target: Any,
    private val kind: Int,
) : View.OnAttachStateChangeListener {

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
            KIND_ACCESSIBILITY -> {
                val h = target as m_2
                val cb = h.x
                val am = h.w
                // Registers only while attached and when both the callback and the manager are
                // set.
                if (cb != null && am != null && h.isAttachedToWindow) {
                    am.addTouchExplorationStateChangeListener(b_2(cb))
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // On detach, only the layout kinds unregister this listener; the focus and accessibility
        // kinds leave it on the view.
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
            KIND_ACCESSIBILITY -> {
                val h = target as m_2
                val cb = h.x
                val am = h.w
                if (cb != null && am != null) {
                    am.removeTouchExplorationStateChangeListener(b_2(cb))
                }
            }
            KIND_GLOBAL_LAYOUT -> {
                val h = target as e_2
                h.A?.let { obs ->
                    if (!obs.isAlive) h.A = v.viewTreeObserver
                    h.A.removeGlobalOnLayoutListener(h.l)
                }
                // Self-removal makes this listener fire once for the layout kinds.
                v.removeOnAttachStateChangeListener(this)
            }
            else -> {
                val h = target as c0_2
                h.r?.let { obs ->
                    if (!obs.isAlive) h.r = v.viewTreeObserver
                    h.r.removeGlobalOnLayoutListener(h.l)
                }
                v.removeOnAttachStateChangeListener(this)
            }
        }
    }

    companion object {
        // kind constants
        const val KIND_FOCUS = 0
        const val KIND_ACCESSIBILITY = 1
        const val KIND_GLOBAL_LAYOUT = 2
        /**
         * Not matched on attach, so ignored there; on detach it falls into the else branch.
         */
        const val KIND_LAYOUT_OBSERVER = 3
    }
}
