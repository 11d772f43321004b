/*
 * Adds one item to a custom group through the activity's data observer, then posts a
 * ChannelSelectionListener to the UI thread with the result and group display name.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

class GroupItemAdder(
    private val activity: FilmsActivity,
    private val group: GroupEntity,
    private val sourceGroupId: Long,
    private val originGroupId: Long,
    private val sourceTable: String,
    private val itemId: Long
) : Runnable {
    override fun run() {
        // Stays null if addToCustomGroup throws, so the listener gets null instead of false.
        var added: Boolean? = null
        try { added = activity.dataObserver.addToCustomGroup(group.id, sourceGroupId, originGroupId, sourceTable, itemId) } catch (e: Exception) { Log.e("FadeMove", "addItemToCustomGroup: unable to add item", e) }
        val toastMsg = activity.getGroupDisplayName(group)
        activity.runOnUiThread(ChannelSelectionListener(activity, added, toastMsg, 9))
    }
}
