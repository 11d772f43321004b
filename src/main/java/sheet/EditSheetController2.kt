package sheet

import app.ui.StateHolder
import com.albevo.wave_iptv.GroupVisibilityListFragment

/**
 * Main-thread end of a group lock change in the group visibility list: the row takes its new lock
 * state and is redrawn at its adapter position (nothing happens once the fragment is gone).
 */
class EditSheetController2(
    val fragment: GroupVisibilityListFragment,
    val item: StateHolder,
    val selected: Boolean,
    val position: Int,
) : Runnable {
    override fun run() {
        item.selected = selected
        if (!fragment.isAdded) return
        val adapter = fragment.adapter ?: return
        if (position >= 0 && position < adapter.itemCount) {
            adapter.notifyItemChanged(position)
        } else {
            fragment.notifyAdapterChanged()
        }
    }
}
