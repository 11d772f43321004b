/*
 * Does the database work on the calling thread and reduces the outcome to one boolean. It then
 * posts to the main looper, where the toast, the in-memory row and the broadcast are handled. A
 * missing group and a thrown exception both end as failure, so the user always sees one of the two
 * toasts.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/**
 * Renames a group of the group ordering screen (InputDialogClickListener 1), off the UI thread:
 * the new name becomes the stored group's custom name. Back on the UI thread the row at position
 * takes the name and is redrawn, and the change is broadcast; a failure shows the error toast.
 */
public final class GroupRenameTask implements Runnable {
    public final GroupListFragment fragment;
    public final long groupId;
    public final String newName;
    public final int position;

    public GroupRenameTask(GroupListFragment fragment, long groupId, String newName, int position) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.newName = newName;
        this.position = position;
    }

    @Override
    public void run() {
        boolean renamed;
        try {
            GroupEntity group = fragment.groupDao.getGroupById(groupId);
            // If no stored group has this id, the rename counts as a failure and shows the error
            // toast.
            if (group != null) {
                group.setCustomName(newName);
                fragment.groupDao.updateGroup(group);
                renamed = true;
            } else {
                renamed = false;
            }
        } catch (Exception e) {
            // The failure is logged with the group id, and the exception does not reach the thread
            // that ran the task.
            Log.e("GroupListFragment", "Group rename failed for " + groupId, e);
            renamed = false;
        }
        // An effectively final copy is needed because the posted lambda captures it.
        final boolean success = renamed;
        new Handler(Looper.getMainLooper()).post(() -> {
            // A detached fragment gets nothing shown, since requireContext would throw when no
            // context is attached.
            if (!fragment.isAdded()) {
                return;
            }
            if (!success) {
                AppUtils.makeToast(fragment.requireContext(), R.string.error_erreur_lors_du_renommage, Toast.LENGTH_SHORT).show();
                return;
            }
            // The row is patched only if the position still holds the same group id. If the list
            // moved meanwhile, the stored name is still changed and the toast and broadcast still
            // happen, but no row is redrawn.
            if (position >= 0 && position < fragment.groups.size() && fragment.groups.get(position).id == groupId) {
                fragment.groups.get(position).name = newName;
                if (fragment.groupAdapter != null) {
                    fragment.groupAdapter.notifyItemChanged(position);
                }
            }
            AppUtils.makeToast(fragment.requireContext(), R.string.ui_groupe_renomm_avec_succs, Toast.LENGTH_SHORT).show();
            // This broadcast is sent only after a successful rename.
            LocalBroadcastManager.getInstance(fragment.requireContext())
                    .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
        });
    }
}
