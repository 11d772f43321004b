package app.ui

import android.view.View

/**
 * Focus listener of a group row in [ChannelGroupAdapter]: a row that gains the focus reports its
 * group id through onGroupFocus.
 */
class GroupFocusListener(
    val adapter: ChannelGroupAdapter,
    val groupId: Long,
    val holder: GroupHeaderViewHolder,
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // A holder that is no longer bound (being removed) reports nothing.
        if (!hasFocus || holder.bindingAdapterPosition == -1) {
            return
        }
        adapter.onGroupFocus(groupId)
    }
}
