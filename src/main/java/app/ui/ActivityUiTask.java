package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppVersionFragment;

/**
 * UI end of the app version screen's update check, chosen by kind: 0 the check failed (error
 * status), 3 the check is over (progress hidden, buttons and status redrawn).
 */
public final class ActivityUiTask implements Runnable {
    public final AppVersionFragment fragment;
    public final int kind;

    public ActivityUiTask(AppVersionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) return;
        switch (kind) {
            case 0:
                fragment.setStatus(fragment.getString(R.string.app_version_error));
                break;
            default:
                // kind 3: the check ended, its button takes clicks again
                fragment.checkButton.setEnabled(true);
                fragment.refreshState(0, false, false);
                break;
        }
    }
}
