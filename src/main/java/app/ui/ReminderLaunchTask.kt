package app.ui

import android.widget.Toast
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity

/**
 * A validated reminder, on the UI thread: the player takes the reminder's group context (its
 * group, Favorites for -999, a custom group with its entries) and plays the reminder's channel.
 * A channel that no longer exists only shows an error.
 */
class ReminderLaunchTask(
    private val activity: VideoPlayerActivity_TV,
    private val channel: ChaineTVEntity?,
    private val reminder: ReminderEntity,
    private val group: GroupEntity?,
    private val isCustomGroup: Boolean,
    private val customEntries: ArrayList<ChaineTVEntity>,
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        if (activity.pendingReminder?.id == reminder.id) {
            activity.pendingReminder = null
        }
        if (channel == null) {
            AppUtils.makeToastFromResource(activity, R.string.error_reminder_action, Toast.LENGTH_SHORT).show()
            return
        }
        val groupId = group?.id ?: reminder.groupId
        activity.isFromFavorites = groupId == -999L
        activity.customGroupActive2 = isCustomGroup
        activity.currentGroupId2 = if (groupId > 0L) groupId else -1L
        activity.playedGroupId = groupId
        if (isCustomGroup) {
            // In a custom group the played channel's place is its place among the group's entries.
            val index = customEntries.indexOfFirst { it.id == channel.id }
            if (index >= 0) activity.selectedIndex = index
        }
        activity.loadChannel(channel, false, false, true)
    }
}
