/*
 * Runs a group-visibility action on a GroupVisibilityListFragment. Modes 0 and 1 refresh the
 * fragment with the stored flag. Mode 2 opens a parental PIN dialog: it confirms against
 * fragment.parentalPin when the flag is true and asks to create a PIN when it is false.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import app.auth.EpisodeDaoImpl;
import app.support.CommonUtils;

public final class GroupVisibilityRunnable implements Runnable {
    public final int mode;
    public final GroupVisibilityListFragment fragment;
    public final boolean enabled;

    public GroupVisibilityRunnable(GroupVisibilityListFragment fragment, boolean enabled, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.enabled = enabled;
    }

    /**
     * The EpisodeDaoImpl argument is not kept; this constructor only fixes mode at 2.
     */
    public GroupVisibilityRunnable(GroupVisibilityListFragment fragment, boolean enabled, EpisodeDaoImpl episodeDaoImpl) {
        this.mode = 2;
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.refresh(this.enabled);
                return;
            case 1:
                this.fragment.refresh(this.enabled);
                return;
            default:
                GroupVisibilityListFragment fragment = this.fragment;
                // requireActivity and getString need an attached fragment, so a detached fragment
                // skips the dialog entirely.
                if (fragment.isAdded()) {
                    if (this.enabled) {
                        // Two separate GroupVisibilityPinHandler instances fill the two callback
                        // slots.
                        CommonUtils.showPinConfirmDialog(fragment.requireActivity(), fragment.parentalPin, fragment.getString(R.string.dialog_parental_verify_title), fragment.getString(R.string.dialog_parental_verify_message), fragment.getString(R.string.dialog_parental_verify_button), new GroupVisibilityPinHandler(fragment), null, new GroupVisibilityPinHandler(fragment));
                    } else {
                        // The handler is wrapped together with the fragment before the create
                        // dialog receives it.
                        GroupVisibilityTask pinHandler = new GroupVisibilityTask(fragment, 7);
                        CommonUtils.showCreatePinDialog(fragment.requireActivity(), fragment.getString(R.string.dialog_create_pin_title), fragment.getString(R.string.dialog_parental_create_message), fragment.getString(R.string.dialog_create_pin_button), new androidx.media3.exoplayer.analytics.a_2(fragment, pinHandler, 27), null);
                    }
                }
                return;
        }
    }
}
