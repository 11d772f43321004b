package app.ui

import android.view.View

/**
 * Attach/detach listener of a guide row, selected by kind. Kind 0: the row of a
 * ProgramGuideChannelViewHolder follows window focus only while attached (same handling as
 * AttachStateListener.KIND_FOCUS).
 */
class AttachStateChangeHandler(private val target: Any, private val kind: Int) : View.OnAttachStateChangeListener {
    private val delegate = AttachStateListener(target, AttachStateListener.KIND_FOCUS)

    override fun onViewAttachedToWindow(v: View) {
        when (kind) {
            0 -> delegate.onViewAttachedToWindow(v)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        when (kind) {
            0 -> delegate.onViewDetachedFromWindow(v)
        }
    }
}
