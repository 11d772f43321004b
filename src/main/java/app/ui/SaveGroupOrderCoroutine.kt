/*
 * Completes a group reorder on an EpgFragment. On success it renumbers the groups by list
 * position, refreshes the adapters, reselects groupId when it is positive and broadcasts the order
 * change. On failure it sets applyPendingChannels and shows an error toast. onSeekRestored runs on
 * every path, including when the fragment is detached.
 */
package app.ui

import android.content.Intent
import android.widget.Toast
import androidx.media3.exoplayer.audio.m_2
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

suspend fun saveGroupOrder(
    fragment: EpgFragment,
    groupId: Long,
    saved: Boolean,
    groups: ArrayList<GroupEntity>
) {
    if (!fragment.isAdded) {
        EpgFragment.onSeekRestored(fragment, groupId)
        return
    }

    if (saved) {
        // order becomes the list index, so the third group gets 2.
        groups.forEachIndexed { index, group -> group.order = index }

        fragment.channelGroupAdapter?.updateGroups(groups)
        fragment.syncIntegratedMenuWithDrawer(groupId, true)
        fragment.applyPendingChannels = false

        // Only positive ids are reselected and scrolled to.
        if (groupId > 0) {
            fragment.channelAdapter?.selectGroupById(groupId)
            fragment.scrollToChannelPosition(groupId, null)
        }

        LocalBroadcastManager.getInstance(fragment.requireContext())
            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"))

       EpgFragment.extendSuppressionWindow(fragment)
    } else {
        fragment.applyPendingChannels = true
       m_2.p(
           fragment,
           R.string.toast_erreur_sauvegarde_ordre,
           fragment.requireContext(),
           Toast.LENGTH_SHORT,
       )
    }

    EpgFragment.onSeekRestored(fragment, groupId)
}
