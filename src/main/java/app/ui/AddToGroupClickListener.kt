package app.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.apollogroup.tvplayer.R
import java.util.Date

/**
 * "Add to group" of the guide's options popup: the user picks one of the custom groups (groups)
 * and the channel (channelId) is added at its end as a live entry.
 */
class AddToGroupClickListener(
    private val fragment: EpgFragment,
    private val anchorView: View,
    private val groups: List<*>,
    private val channelId: Long,
    private val startMillis: Long,
    private val endMillis: Long,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.dismissPopups()
        val context = fragment.context ?: return
        val customGroups = groups.filterIsInstance<GroupEntity>()
        if (customGroups.isEmpty()) return
        val labels = customGroups.map { it.customName ?: it.originalName ?: it.id.toString() }.toTypedArray()
        AlertDialog.Builder(context)
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                val group = customGroups[which]
                val userId = fragment.sessionManager.activeUserId
                val playlistId = fragment.sessionManager.activePlaylistId
                val dao = fragment.database?.getCustomGroupEntryDao() ?: return@setItems
                fragment.backgroundExecutor.execute {
                    val entry = CustomGroupEntryEntity()
                    entry.groupId = group.id
                    entry.contentType = "LIVE"
                    entry.contentId = channelId
                    entry.playlistId = playlistId
                    entry.userId = userId
                    entry.addedAt = Date()
                    entry.position = Int.MAX_VALUE
                    dao.insertEntry(entry)
                    fragment.mainHandler.post {
                        if (fragment.isAdded) {
                            Toast.makeText(context, labels[which], Toast.LENGTH_SHORT).show()
                            anchorView.requestFocus()
                            // The group's count in the group list follows the add, as Favourites' does (FavoriteRefreshTask).
                            fragment.backgroundExecutor.execute {
                                GroupCountCache.putCount(fragment.database.getCustomGroupEntryDao().countLiveEntries(group.id, userId), group.id)
                                fragment.mainHandler.post { fragment.channelGroupAdapter?.notifyDataSetChanged() }
                            }
                        }
                    }
                }
            }
            .show()
    }
}
