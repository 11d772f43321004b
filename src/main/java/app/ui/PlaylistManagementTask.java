/*
 * Runs one deferred UI step on a PlaylistManagementActivity, chosen by kind. The steps are hiding
 * the loading overlay, scheduling focus, handling back, restoring focus or scroll position,
 * showing a delete-failure toast, or initialising the views.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistManagementActivity;

import app.util.AppUtils;

/**
 * Deferred UI work for PlaylistManagementActivity; kind selects the action.
 */
public final class PlaylistManagementTask implements Runnable {

    public final int kind;
    public final PlaylistManagementActivity activity;

    public PlaylistManagementTask(PlaylistManagementActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlaylistManagementActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // GONE removes the overlay from layout as well as from sight.
                activity.loadingOverlay.setVisibility(View.GONE);
                break;
            case 1:
                activity.scheduleFocus(true);
                break;
            case 2:
                activity.handleBackPress();
                break;
            case 3: {
                // A pending focusRestore target takes priority. The scroll-to-top path runs only
                // when there is no such target and shouldRestoreFocus is set.
                if (activity.focusRestore != null) {
                    activity.restoreFocus(activity.focusRestore, 0);
                } else if (activity.shouldRestoreFocus) {
                    // The flag is cleared first, so the reset to the top happens once for each
                    // request.
                    activity.shouldRestoreFocus = false;
                    LinearLayoutManager layoutManager = activity.layoutManager;
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        // Without a LinearLayoutManager, scrollToPosition only brings item 0 into
                        // view; it does not pin the item at offset 0.
                        activity.playlistList.scrollToPosition(0);
                    }
                    activity.scheduleFocus(false);
                }
                break;
            }
            case 4:
                AppUtils.makeToast(activity, activity.getString(R.string.playlist_management_error_delete_failed), 1).show();
                break;
            // Any kind outside 0 to 4 runs initViews.
            default:
                activity.initViews();
                break;
        }
    }
}
