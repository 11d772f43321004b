/*
 * Handles clicks on reminder buttons in the player's side panel. Every action first dismisses the
 * panel, then hands the reminder to a task on runInBackground. Action 0 queues UiActionRunnable
 * action 26 and action 1 snoozes. Any other action queues ClickRunnable action 7 with the
 * "ignored" tag.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

public final class ReminderClickListener implements View.OnClickListener {
    public final int action;

    public final VideoPlayerActivity_TV activity;

    public final ReminderEntity reminder;

    public ReminderClickListener(VideoPlayerActivity_TV videoPlayerActivity_TV, ReminderEntity reminderEntity, int n) {
        this.action = n;
        this.activity = videoPlayerActivity_TV;
        this.reminder = reminderEntity;
    }

    @Override
    public final void onClick(View view) {
        long reminderStartMillis;
        ReminderEntity reminderEntity = this.reminder;
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.action) {
            case 0: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                // The panel closes before the work is queued, so the UI does not wait for the
                // background task.
                activity.dismissSidePanelDialog();
                UiActionRunnable task = new UiActionRunnable(activity, reminderEntity, 26);
                activity.runInBackground(task);
                return;
            }
            case 1: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                activity.dismissSidePanelDialog();
                reminderStartMillis = VideoPlayerActivity_TV.getReminderStartMillis(reminderEntity);
                // A start time still in the future and above zero leads to ProfileUpdateTask with
                // "manual_snooze". A start that has passed, or is 0 or less, leads to
                // ClickRunnable with "snooze_start_elapsed". For example, a start five minutes
                // ahead takes the first path and a start of 0 takes the second.
                if (reminderStartMillis > System.currentTimeMillis() && reminderStartMillis > 0L) {
                    ProfileUpdateTask task = new ProfileUpdateTask(activity, reminderEntity, reminderStartMillis, "manual_snooze", 5);
                    activity.runInBackground(task);
                } else {
                    ClickRunnable task = new ClickRunnable(activity, reminderEntity, "snooze_start_elapsed", 7);
                    activity.runInBackground(task);
                }
                return;
            }
            default: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                activity.dismissSidePanelDialog();
                ClickRunnable task = new ClickRunnable(activity, reminderEntity, "ignored", 7);
                activity.runInBackground(task);
            }
        }
    }
}
