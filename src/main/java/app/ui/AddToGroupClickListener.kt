package app.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.apollogroup.tvplayer.R

/**
 * "Add to group" of the guide's options popup: the user picks one of the custom groups (groups)
 * and the channel (channelId) is added at its end as a live entry, unless the group holds it.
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
                val database = fragment.database ?: return@setItems
                fragment.backgroundExecutor.execute {
                    // false: the channel is already in the group, which is not added again.
                    val added = SerieDaoImpl(database).addToCustomGroup(group.id, userId, playlistId, "LIVE", channelId)
                    // The group's count in the group list follows the add, as Favourites' does (FavoriteRefreshTask).
                    GroupCountCache.putCount(com.albevo.wave_iptv.VideoPlayerActivity_TV.loadChannels(database, userId, playlistId, group.id).size, group.id)
                    fragment.mainHandler.post {
                        if (fragment.isAdded) {
                            Toast.makeText(context, if (added) labels[which] else context.getString(R.string.custom_groups_toast_content_exists), Toast.LENGTH_SHORT).show()
                            anchorView.requestFocus()
                            fragment.channelGroupAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
            .show()
    }
}
