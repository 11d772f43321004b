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
    public final Object target;
    public final PlaylistEntity playlist;
    public final AppDialog dialog;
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

    /**
     * For kind 1, flagC, flagD and flagF hold isEdit, shouldSkipScan and needsLoginValidation.
     */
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
                // The dialog is closed first. The playlist work then runs on the task's executor,
                // not in this click handler.
                dialog2.cancel();
                PlaylistEntity playlist2 = this.playlist;
                // The default name comes from text_playlist_default, with the playlist id as its
                // format argument.
                String playlistNameWithId = task.context.getString(R.string.text_playlist_default, playlist2.getPlaylistId());
                app.ui.PlaylistSaveTask defaultPlaylistTask = new app.ui.PlaylistSaveTask(task, playlist2, playlistNameWithId, this.flagC, this.flagD, this.flagF);
                task.executor.execute(defaultPlaylistTask);
                break;
            default:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                AppIntroActivity activity = (AppIntroActivity) this.target;
                AppDialog dialog = this.dialog;
                // Kind 1 dismisses rather than cancels, then passes the setup flags on in their
                // constructor order.
                dialog.dismiss();
                PlaylistEntity playlist = this.playlist;
                long playlistId = playlist.getPlaylistId();
                boolean shouldSkipScan = this.flagD;
                boolean needsLoginValidation = this.flagF;
                activity.scheduleFirstUserSetupDialog(this.flagC, shouldSkipScan, playlist, playlistId, needsLoginValidation);
                break;
        }
    }
}
