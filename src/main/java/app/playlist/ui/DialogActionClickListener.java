/*
 * Click handler with three behaviours picked by kind: open the edit screen for a playlist entry,
 * delete a playlist entry, or close a dialog on the intro screen. Target and activity are stored
 * loosely as Object and AppCompatActivity and cast back in onClick, so the constructor used must
 * match the kind.
 */
package app.playlist.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.data.PlaylistCacheEntry;
import app.dialog.AppDialog;
import app.ui.PlaylistDeleteTask;

// kinds 0 and 1 act on a playlist entry; kind 2 closes a dialog on the intro screen
public final class DialogActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final boolean flag;
    public final AppCompatActivity activity;

    /**
     * Always sets kind 2, so a click dismisses the dialog, and flag then decides whether the intro
     * screen goes on to its pending step.
     */
    public DialogActionClickListener(AppIntroActivity appIntroActivity, AppDialog dialog, boolean flag) {
        this.kind = 2;
        this.activity = appIntroActivity;
        this.target = dialog;
        this.flag = flag;
    }

    /**
     * kind must be 0 or 1 here; any other value reaches the default branch, whose casts expect an
     * intro activity and a dialog.
     */
    public DialogActionClickListener(boolean flag, PlaylistManagementActivity playlistActivity, PlaylistCacheEntry entry, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.activity = playlistActivity;
        this.target = entry;
    }

    @Override
    public final void onClick(View view) {
        boolean flag = this.flag;
        Object target = this.target;
        AppCompatActivity host = this.activity;
        switch (this.kind) {
            case 0:
                // With flag false the click does nothing, and while the activity reports busy it
                // is ignored as well.
                if (flag) {
                    PlaylistManagementActivity playlistActivity = (PlaylistManagementActivity) host;
                    if (!playlistActivity.isBusy()) {
                        Intent intent = new Intent(playlistActivity, EditPlaylistActivity.class);
                        // The entry's playlist id travels to the edit screen as the playlist_id
                        // extra.
                        intent.putExtra("playlist_id", ((PlaylistCacheEntry) target).playlist.getPlaylistId());
                        playlistActivity.addPlaylistLauncher.launch(intent);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (flag) {
                    PlaylistManagementActivity playlistActivity = (PlaylistManagementActivity) host;
                    if (!playlistActivity.isBusy()) {
                        // Deletion is handed to the activity's executor rather than run inside the
                        // click.
                        playlistActivity.executor.execute(new PlaylistDeleteTask(playlistActivity, (PlaylistCacheEntry) target, 0));
                        return;
                    }
                    return;
                }
                return;
            default:
                AppIntroActivity appIntroActivity = (AppIntroActivity) host;
                ((AppDialog) target).dismiss();
                appIntroActivity.onDialogDismissed();
                if (flag && appIntroActivity.pendingTarget != null) {
                    appIntroActivity.proceedWithPending();
                }
                return;
        }
    }
}
