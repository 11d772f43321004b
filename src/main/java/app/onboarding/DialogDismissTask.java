/*
 * Closes an onboarding dialog and then hands the saved playlist and flags to the next setup step
 * in AppIntroActivity. PlaylistRenameTask and UserUpdateTask post it with runOnUiThread, so the
 * dismissal and the follow-up call happen on the UI thread after their database work. The two
 * constructors take the same types in a different order; Java picks one by where the
 * PlaylistEntity argument sits, and that choice fixes the mode.
 */
package app.onboarding;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

/**
 * Dismisses a dialog on the main thread, then continues the flow: mode 0 runs
 * scheduleFirstUserSetupDialog, the other mode runs showRenamePlaylistDialog.
 */
public final class DialogDismissTask implements Runnable {
    public final boolean isAdditional;
    public final AppIntroActivity activity;
    public final boolean showSummary;
    public final PlaylistEntity playlist;
    public final boolean isNewProfile;
    public final AppDialog dialog;
    public final int mode; // 0 = scheduleFirstUserSetupDialog, 1 = showRenamePlaylistDialog

    /** Runs scheduleFirstUserSetupDialog. */
    public DialogDismissTask(AppIntroActivity activity, AppDialog dialog, boolean showSummary,
            boolean isAdditional, PlaylistEntity playlist, boolean isNewProfile) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.showSummary = showSummary;
        this.isAdditional = isAdditional;
        this.playlist = playlist;
        this.isNewProfile = isNewProfile;
    }

    /** Runs showRenamePlaylistDialog. */
    public DialogDismissTask(AppIntroActivity activity, AppDialog dialog,
            PlaylistEntity playlist, boolean showSummary, boolean isAdditional,
            boolean isNewProfile) {
        this.mode = 1;
        this.activity = activity;
        this.dialog = dialog;
        this.playlist = playlist;
        this.showSummary = showSummary;
        this.isAdditional = isAdditional;
        this.isNewProfile = isNewProfile;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Dismissing first lets the next dialog open without the old one still on screen.
                // The playlist id is read from the entity here, so a null playlist throws before
                // scheduleFirstUserSetupDialog runs.
                this.dialog.dismiss();
                PlaylistEntity playlist = this.playlist;
                long playlistId = playlist.getPlaylistId();
                this.activity.scheduleFirstUserSetupDialog(this.showSummary, this.isAdditional, playlist, playlistId, this.isNewProfile);
                return;
            }
            // Mode 1 passes the entity itself, and the rename dialog receives the three flags
            // unchanged.
            default: {
                this.dialog.dismiss();
                this.activity.showRenamePlaylistDialog(this.playlist, this.showSummary, this.isAdditional, this.isNewProfile);
                return;
            }
        }
    }
}
