/*
 * Watches every focus change on the settings screen to keep focus between the navigation menu and
 * the settings container consistent. It records the last focused view inside the container. While
 * suppressFocusRestore is set, focus landing in the container makes it re-apply the current menu
 * selection. When focus jumps from the container to the menu just after a key event, it posts a
 * deferred action on a focusable, visible target. isPending and isRestoring, set here before
 * posting, block further handling while they stay set.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.SettingsActivity;

// Listener Global
public final class SettingsFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final SettingsActivity activity;

    public SettingsFocusListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Returns early while either flag set below is still true, so a restore or posted action
        // is not started again on top of itself.
        if (activity.isPending || activity.isRestoring || activity.settingsContainer == null || activity.navigationView == null) return;

        if (activity.suppressFocusRestore && newFocus != null && SettingsActivity.isDescendantOf(newFocus, activity.settingsContainer)) {
            if (activity.navigationView != null && !activity.isActivityGone()) {
                activity.isRestoring = true;
                int selectedId = activity.getCurrentMenuItemId();
                // -1 means no current menu item id, and the activity then picks the item itself.
                if (selectedId != -1) {
                    activity.setCheckedMenuItem(selectedId);
                    activity.postMenuSelection(selectedId);
                } else {
                    activity.selectCurrentMenuItem();
                }
                activity.navigationView.post(new SettingsStepRunnable(activity, 4));
            }
            return;
        }

        if (newFocus != null && SettingsActivity.isDescendantOf(newFocus, activity.settingsContainer)) {
            activity.lastFocusedView = newFocus;
            return;
        }

        // Only a move from the container to the menu counts, and only when a key event time has
        // been recorded.
        if (oldFocus != null && newFocus != null
                && SettingsActivity.isDescendantOf(oldFocus, activity.settingsContainer)
                && SettingsActivity.isDescendantOf(newFocus, activity.navigationView)
                && activity.lastKeyEventTime != 0L) {

            long elapsedSinceKey = SystemClock.uptimeMillis() - activity.lastKeyEventTime;
            // The window is 0 to 200 ms inclusive. A key at 1,000 and a focus change at 1,150 give
            // 150, which acts; 1,250 gives 250, which is ignored, and so is any negative gap.
            if (elapsedSinceKey >= 0 && elapsedSinceKey <= 200) {
                // Cleared first so that one key event triggers this at most once.
                activity.lastKeyEventTime = 0L;
                View target = oldFocus;
                // Fallbacks in order: the view that lost focus, the last recorded container view,
                // then findCurrentFocusTarget. If none is focusable and visible, nothing is
                // posted.
                if (!SettingsActivity.isFocusableVisible(target)) {
                    if (SettingsActivity.isFocusableVisible(activity.lastFocusedView)) {
                        target = activity.lastFocusedView;
                    } else {
                        target = activity.findCurrentFocusTarget();
                        if (!SettingsActivity.isFocusableVisible(target)) {
                            target = null;
                        }
                    }
                }
                if (target == null) return;

                final View finalTarget = target;
                activity.isPending = true;
                finalTarget.post(new UiActionRunnable(this, finalTarget, 9));
            }
        }
    }
}
