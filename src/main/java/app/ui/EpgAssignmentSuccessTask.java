package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import app.util.AppUtils;

/**
 * UI end of the group auto-assignment: total = applied proposals + channels mapped to the fixed
 * source. Loading stops, the host learns that assignments changed, a toast names the categories and
 * the group's proposals are matched again.
 */
public final class EpgAssignmentSuccessTask implements Runnable {
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final int total;
    public final String categories;
    public final int appliedCount;
    public final int mappedCount;

    public EpgAssignmentSuccessTask(EpgChannelAssignmentGroupAutoFragment fragment, int total, String categories, int appliedCount, int mappedCount) {
        this.fragment = fragment;
        this.total = total;
        this.categories = categories;
        this.appliedCount = appliedCount;
        this.mappedCount = mappedCount;
    }

    @Override
    public final void run() {
        EpgChannelAssignmentGroupAutoFragment f = fragment;
        if (!f.isAdded()) return;
        f.setLoading(false);
        if (total > 0) {
            EpgAssignmentHost host = f.getAssignmentHost();
            if (host != null) {
                ((EpgChannelAssignmentActivity) host).returnPlaylistResult = true;
            }
        }
        AppUtils.makeToast(
                f.requireContext(),
                f.getString(R.string.epg_channel_assignment_dialog_auto_applied_all, categories, Math.max(1, total)),
                0
        ).show();
        f.executor.execute(new EpgAssignmentTask(f, 3));
    }
}
