/*
 * Each instance performs one step on the activity it holds, so one class covers several posted
 * callbacks. Most steps guard against a missing collaborator or an activity that is gone, and do
 * nothing or show a toast rather than fail. The last step consumes a pending focus request and
 * otherwise falls back to the current menu selection.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.auth.SubscriptionManager;
import concurrency.CoroutineLauncher;
import app.update.work.StartCheckLambda;
import app.util.AppUtils;

/**
 * Runnable posted by SettingsActivity. Depending on {@code mode} it starts
 * the update check, refreshes the subscription, sets the initial focus,
 * sets up the navigation list, ends the restoring state or restores the
 * menu selection.
 */
public final class SettingsStepRunnable implements Runnable {

    /**
     * Fixed per instance; modes 5 and above all run the default menu restore.
     */
    public final int mode;
    public final SettingsActivity activity;

    public SettingsStepRunnable(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        SettingsActivity activity = this.activity;
        switch (mode) {
            case 0:
                UpdateViewModel updateViewModel = activity.updateViewModel;
                // Without an update view model, the check is not started and a short toast reports
                // that updates are unavailable.
                if (updateViewModel != null) {
                    // 3: launch with the default context and start mode.
                    CoroutineLauncher.launch(ViewModelKt.getViewModelScope(updateViewModel), null,
                            new StartCheckLambda(updateViewModel, null), 3);
                } else {
                    AppUtils.makeToast(activity,
                            activity.getString(R.string.toast_update_system_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                SubscriptionManager subscriptionManager = activity.settingsManager;
                // A missing subscription manager makes this step a no-op.
                if (subscriptionManager != null) {
                    subscriptionManager.refresh();
                }
                return;
            case 2:
                Log.d("FadeMove", "Focus initial demandé après création");
                activity.selectCurrentMenuItem();
                return;
            case 3:
                // Skipped once the activity is gone; otherwise the navigation RecyclerView is
                // looked up again and cached in navRecyclerView.
                if (!activity.isActivityGone()) {
                    activity.navRecyclerView = SettingsActivity.findRecyclerView(
                            activity.navigationView);
                    RecyclerView recyclerView = activity.navRecyclerView;
                    if (recyclerView != null) {
                        androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        // An existing StickyFocusLinearLayoutManager is tuned in place. Any other
                        // manager is replaced by a new one with the same settings: threshold 4 and
                        // focus ratio 0.33.
                        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                            StickyFocusLinearLayoutManager fadeLlm = (StickyFocusLinearLayoutManager) layoutManager;
                            fadeLlm.setStickyThreshold(4);
                            fadeLlm.setFocusRatio(0.33f);
                        } else {
                            StickyFocusLinearLayoutManager fadeLlm2 = new StickyFocusLinearLayoutManager();
                            fadeLlm2.setStickyThreshold(4);
                            fadeLlm2.setFocusRatio(0.33f);
                            activity.navRecyclerView.setLayoutManager(fadeLlm2);
                        }
                    }
                }
                return;
            case 4:
                activity.isRestoring = false;
                return;
            default:
                // A pending focus is consumed once. The target is the current menu item, or
                // lastKnownMenuItemId when the current id is -1; for example, current -1 and last
                // known 7 checks and posts 7.
                if (activity.isFocusPending) {
                    activity.isFocusPending = false;
                    int currentId = activity.getCurrentMenuItemId();
                    final int targetId = (currentId != -1) ? currentId : activity.lastKnownMenuItemId;
                    if (targetId != -1) {
                        activity.setCheckedMenuItem(targetId);
                        activity.postMenuSelection(targetId);
                    } else {
                        // Both ids being -1 means no item is known, so the current selection is
                        // selected again instead.
                        activity.selectCurrentMenuItem();
                    }
                } else {
                    activity.selectCurrentMenuItem();
                }
        }
    }
}
