/*
 * Applies the result of a group rename to the EPG screen. On success it renames the group in both
 * group adapters, updates the shown name if that group is selected, shows a toast and broadcasts
 * ACTION_GROUP_NAME_CHANGED. On failure it shows an error message instead. onSeekRestored runs for
 * the group on every path, including when the fragment is no longer added.
 */
package app.ui

import android.content.Intent
import android.widget.Toast
import androidx.media3.exoplayer.audio.m_2
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.EpgFragment

class GroupRenameAction(private val fragment: EpgFragment,
    private val groupId: Long,
    private val success: Boolean,
    private val newName: String) {
    fun execute(){
        // requireContext throws when the fragment is not added, so only onSeekRestored runs in
        // that case.
        if (!fragment.isAdded) {
            EpgFragment.onSeekRestored(fragment, groupId)
            return
        }
        if (success) {
            fragment.channelGroupAdapter?.renameGroup(groupId, newName)
            fragment.syncIntegratedMenuWithDrawer(groupId, true)
            fragment.channelAdapter?.renameGroup(groupId, newName)
            // The header name changes only when the renamed group is the selected one; other
            // groups change only in the adapters.
            if (fragment.selectedGroupId == groupId) fragment.currentGroupName = newName
            fragment.scrollToChannelPosition(groupId, null)
            AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.ui_groupe_renomm_avec_succs), Toast.LENGTH_SHORT).show()
            // Diffuse localement le renommage du groupe
            LocalBroadcastManager.getInstance(fragment.requireContext())
                .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"))
            // extendSuppressionWindow runs last on the success path, after the broadcast has been
            // sent.
            EpgFragment.extendSuppressionWindow(fragment)
        } else {
            m_2.p(fragment, R.string.error_erreur_lors_du_renommage, fragment.requireContext(), 0)
        }
        EpgFragment.onSeekRestored(fragment, groupId)
    }
}
