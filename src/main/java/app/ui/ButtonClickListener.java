/*
 * Click handling chosen by kind: kind 0 queues a PlaylistSaveTask with a default name on the load
 * task's executor, kinds 4 and 6 run the auto-update schedule dialog's time picker and save, and
 * every other kind passes the entity and flags to the intro activity's first-setup scheduling.
 * Each constructor fixes or receives the kind and fills only the fields that kind reads. The
 * extras hold untyped values that the kind 4 and 6 helpers cast back.
 */
package app.ui;

import android.view.View;

import app.dialog.AppDialog;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

/**
 * Click handler for a playlist confirmation dialog. For a {@link PlaylistLoadTask} it cancels the
 * dialog and runs a {@link PlaylistSaveTask} on the task's executor; for an
 * {@link AppIntroActivity} it dismisses the dialog and continues the first user setup.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Owner the click acts on: the load task for kind 0, the intro activity for the default
     * branch, the settings fragment for kind 6; onClick casts it back by kind.
     */
    public final Object target;
    public final PlaylistEntity playlist;
    public final AppDialog dialog;
    /**
     * For kind 1 these hold isEdit, shouldSkipScan and needsLoginValidation, in that order.
     */
    public final boolean flagC;
    public final boolean flagD;
    public final boolean flagF;

    /**
     * Kind 0 passes the three flags unchanged to PlaylistSaveTask.
     */
    public ButtonClickListener(PlaylistEntity playlist, app.ui.PlaylistLoadTask task, AppDialog dialog, boolean flagC, boolean flagD, boolean flagF) {
        this.kind = 0;
        this.target = task;
        this.playlist = playlist;
        this.dialog = dialog;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagF = flagF;
    }

    public ButtonClickListener(AppIntroActivity activity, AppDialog dialog, boolean isEdit, boolean shouldSkipScan, PlaylistEntity entity, boolean needsLoginValidation) {
        this.kind = 1;
        this.target = activity;
        this.dialog = dialog;
        this.flagC = isEdit;
        this.flagD = shouldSkipScan;
        this.playlist = entity;
        this.flagF = needsLoginValidation;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                app.ui.PlaylistLoadTask task = (app.ui.PlaylistLoadTask) this.target;
                AppDialog dialog2 = this.dialog;
                dialog2.cancel();
                PlaylistEntity playlist2 = this.playlist;
                String playlistNameWithId = task.context.getString(R.string.text_playlist_default, playlist2.getPlaylistId());
                app.ui.PlaylistSaveTask defaultPlaylistTask = new app.ui.PlaylistSaveTask(task, playlist2, playlistNameWithId, this.flagC, this.flagD, this.flagF);
                // The save runs on the task's executor, not on the click thread; onClick returns
                // right after queuing it.
                task.executor.execute(defaultPlaylistTask);
                break;
            case 4:
                pickScheduleTime();
                break;
            case 6:
                saveSchedules();
                break;
            default:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                AppIntroActivity activity = (AppIntroActivity) this.target;
                AppDialog dialog = this.dialog;
                dialog.dismiss();
                PlaylistEntity playlist = this.playlist;
                long playlistId = playlist.getPlaylistId();
                boolean shouldSkipScan = this.flagD;
                boolean needsLoginValidation = this.flagF;
                // The id is read from the entity and passed alongside it, with flagC, flagD and
                // flagF in the order the kind 1 constructor stored them.
                activity.scheduleFirstUserSetupDialog(this.flagC, shouldSkipScan, playlist, playlistId, needsLoginValidation);
                break;
        }
    }

    /** Multi-playlist auto-update dialog: kind 4 a row's time, kind 6 its OK button. */
    public Object extraA;
    public Object extraB;
    public Object extraC;

    /**
     * Used for kinds 4 and 6: playlist, dialog and all flags are left empty, so those kinds read
     * only target and the extras.
     */
    public ButtonClickListener(int kind, Object fragment, Object extraA, Object extraB, Object extraC) {
        this.kind = kind;
        this.target = fragment;
        this.playlist = null;
        this.dialog = null;
        this.flagC = false;
        this.flagD = false;
        this.flagF = false;
        this.extraA = extraA;
        this.extraB = extraB;
        this.extraC = extraC;
    }

    /** Kind 4 (context, schedule copy, time text): a time picker sets the row's hour and minute. */
    private void pickScheduleTime() {
        android.content.Context context = (android.content.Context) extraA;
        AutoUpdateSettings schedule = (AutoUpdateSettings) extraB;
        android.widget.TextView timeView = (android.widget.TextView) extraC;
        // The 24-hour picker opens at the schedule's current hour and minute; the callback writes
        // the pick into that same object, which stores nothing by itself.
        new android.app.TimePickerDialog(context, (picker, hour, minute) -> {
            schedule.hour = hour;
            schedule.minute = minute;
            // Zero-padded for the row, e.g. hour 7 and minute 5 show 07:05.
            timeView.setText(String.format(java.util.Locale.getDefault(), "%02d:%02d", hour, minute));
        }, schedule.hour, schedule.minute, true).show();
    }

    /**
     * Kind 6 (schedules by playlist id, context, dialog holder): each playlist's schedule is
     * stored under the auto_update_multi_ keys, the page's cache takes the edited copies, the
     * dialog closes and the updates are planned again.
     */
    @SuppressWarnings("unchecked")
    private void saveSchedules() {
        com.albevo.wave_iptv.PlaylistSettingsFragment fragment = (com.albevo.wave_iptv.PlaylistSettingsFragment) target;
        java.util.Map<Long, AutoUpdateSettings> schedules = (java.util.Map<Long, AutoUpdateSettings>) extraA;
        android.content.Context context = (android.content.Context) extraB;
        AppDialog[] holder = (AppDialog[]) extraC;
        // Preferences file IPTVPrefs is opened in mode 0 (private); one editor collects every
        // playlist's three keys, and apply() writes them together without blocking the click.
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("IPTVPrefs", 0).edit();
        for (java.util.Map.Entry<Long, AutoUpdateSettings> entry : schedules.entrySet()) {
            long playlistId = entry.getKey();
            AutoUpdateSettings schedule = entry.getValue();
            // The enabled key is the prefix plus the id, e.g. auto_update_multi_enabled_12; the
            // hour and minute keys are built by StringUtils.buildKey from the id and their prefix.
            editor.putBoolean("auto_update_multi_enabled_" + playlistId, schedule.enabled);
            editor.putInt(app.sync.StringUtils.buildKey(playlistId, "auto_update_multi_hour_"), schedule.hour);
            editor.putInt(app.sync.StringUtils.buildKey(playlistId, "auto_update_multi_minute_"), schedule.minute);
        }
        editor.apply();
        // putAll replaces cached entries for the same playlist ids and leaves other ids untouched.
        fragment.valueCache.putAll(schedules);
        // The holder may still be empty if no dialog reference was stored; then there is nothing
        // to dismiss.
        if (holder[0] != null) {
            holder[0].dismiss();
        }
        // Called only after the preferences and cache hold the new schedules.
        fragment.scheduleAutoUpdate(true);
    }
}
