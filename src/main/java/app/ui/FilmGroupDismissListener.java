/*
 * Dismiss listener for a group dialog in FilmsActivity. It lowers the activity's open-dialog
 * count, blocks input for a short window and schedules a GroupRefreshTask for the group's id. Both
 * action codes do the same.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.SystemClock;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class FilmGroupDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final FilmsActivity activity;
    public final GroupEntity group;

    public FilmGroupDismissListener(FilmsActivity activity, GroupEntity group, int action) {
        this.action = action;
        this.activity = activity;
        this.group = group;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        GroupEntity group = this.group;
        FilmsActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                long groupId = group.getId();
                int openDialogs = activity.openDialogCount;
                // The count is lowered only while it is positive, so an extra dismiss cannot push
                // it below zero.
                if (openDialogs > 0) {
                    openDialogs--;
                    activity.openDialogCount = openDialogs;
                }
                long now = SystemClock.uptimeMillis();
                // Math.max keeps any longer block that is already set. For example, at uptime
                // 10000 ms with inputBlockedUntil at 11000, the value stays 11000 instead of
                // dropping to 10700.
                activity.inputBlockedUntil = Math.max(activity.inputBlockedUntil, now + 700L);
                // The refresh runs 220 ms later on the main handler, which falls inside the 700 ms
                // input block just set.
                activity.mainHandler.postDelayed(new GroupRefreshTask(activity, groupId, 2), 220L);
                return;
            }
            default: {
                long groupId = group.getId();
                int openDialogs = activity.openDialogCount;
                if (openDialogs > 0) {
                    openDialogs--;
                    activity.openDialogCount = openDialogs;
                }
                long now = SystemClock.uptimeMillis();
                activity.inputBlockedUntil = Math.max(activity.inputBlockedUntil, now + 700L);
                activity.mainHandler.postDelayed(new GroupRefreshTask(activity, groupId, 2), 220L);
                return;
            }
        }
    }
}
