package app.ui;

import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Runs on the task's executor once a playlist has loaded: reads the new playlist, then on the UI
 * thread kind 0 (a default user was created on first launch) opens the first profile set-up, and
 * kind 1 offers to rename the playlist. Without the playlist row the loading sequence just ends.
 */
public final class SetupTask implements Runnable {
    public final PlaylistLoadTask task;
    public final boolean success;
    public final boolean hasContent;
    public final int kind;

    public SetupTask(PlaylistLoadTask task, boolean success, boolean hasContent, int kind) {
        this.task = task;
        this.success = success;
        this.hasContent = hasContent;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlaylistLoadTask task = this.task;
        PlaylistEntity playlist = task.playlistDao.getById(task.currentPlaylistId);
        task.hostActivity.runOnUiThread(() -> {
            if (playlist == null) {
                task.hideLoadingDelayed(success, task.cancelled, null, task.currentPlaylistId, hasContent);
            } else if (kind == 0) {
                // Name and avatar of the default user (AvatarSaveClickListener), then the rename dialog.
                task.hostActivity.showFirstUserSetupDialog(task, playlist, success, task.cancelled, hasContent);
            } else {
                task.showRenameDialog(playlist, success, task.cancelled, hasContent);
            }
        });
    }
}
