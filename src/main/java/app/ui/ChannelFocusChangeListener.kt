package app.ui

import android.view.View

/**
 * Focus of a channel card in the guide's GRID mode: the card shows its focus state, and its
 * programme becomes the guide's highlighted entry.
 */
class ChannelFocusChangeListener(
    private val holder: ChannelViewHolder4,
    private val position: Int,
    private val program: ProgramEntry?,
    private val adapter: EpgGridAdapter,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        holder.applyFocusState(hasFocus)
        if (hasFocus) {
            adapter.fragment.activeFocusView = v
            adapter.fragment.selectedEntry = program
        }
    }
}
