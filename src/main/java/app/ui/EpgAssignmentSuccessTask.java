/*
 * Runs on the main thread once the apply step has finished elsewhere. The counts passed in (total,
 * applied, mapped) feed the toast text in that order. Only total decides whether the host is
 * flagged as changed.
 */
package app.ui;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/**
 * Main-thread end of the group auto-assignment: loading stops, the numbers applied are shown, the
 * screen's host notes the change (its caller gets the playlist back) and the screen closes.
 */
public final class EpgAssignmentSuccessTask implements Runnable {
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final int total;
    public final String groupName;
    public final int applied;
    public final int mapped;

    public EpgAssignmentSuccessTask(EpgChannelAssignmentGroupAutoFragment fragment, int total, String groupName, int applied, int mapped) {
        this.fragment = fragment;
        this.total = total;
        this.groupName = groupName;
        this.applied = applied;
        this.mapped = mapped;
    }

    @Override
    public void run() {
        // The task may run after the fragment was detached, and requireContext and getString below
        // would throw then.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.setLoading(false);
        String name = groupName != null ? groupName : "";
        AppUtils.makeToast(fragment.requireContext(),
                fragment.getString(R.string.epg_channel_assignment_group_auto_applied, total, applied, mapped, name), 1).show();
        EpgAssignmentHost host = fragment.getAssignmentHost();
        if (host != null) {
            // The host must be an EpgChannelAssignmentActivity for this cast to hold.
            EpgChannelAssignmentActivity activity = (EpgChannelAssignmentActivity) host;
            if (total > 0) {
                activity.setAssignmentsChanged(true);
            }
            // Popping returns to the screen under this one; with an empty back stack the list is
            // shown directly instead.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                activity.getSupportFragmentManager().popBackStack();
            } else {
                activity.showList(-1, false);
            }
        }
    }
}
