/*
 * Saves a new playlist name, refreshes the session's live data, then hands off to
 * DialogDismissTask. The database update runs on whatever thread calls run(), and only the dialog
 * step is posted to the UI thread.
 */
package app.onboarding;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

/** Renames the playlist then continues the setup flow on the UI thread. */
public final class PlaylistRenameTask implements Runnable {
    public final AppIntroActivity activity;
    public final PlaylistEntity playlist;
    public final String newName;
    public final AppDialog dialog;
    public final boolean isAdditional;
    public final boolean isNewProfile;
    public final boolean showSummary;

    public PlaylistRenameTask(AppIntroActivity activity, PlaylistEntity playlist, String newName,
            AppDialog dialog, boolean isAdditional, boolean isNewProfile, boolean showSummary) {
        this.activity = activity;
        this.playlist = playlist;
        this.newName = newName;
        this.dialog = dialog;
        this.isAdditional = isAdditional;
        this.isNewProfile = isNewProfile;
        this.showSummary = showSummary;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        String newName = this.newName;
        PlaylistEntity playlist = this.playlist;
        // The name is set on the same entity that is passed on below, so the next step sees the
        // new name without reading it again.
        playlist.setName(newName);
        activity.appDatabase.playlistDao().updatePlaylist(playlist);
        // The session's active playlist (My Wave's name) was read before the rename.
        activity.activeSession.refreshLiveData();
        Log.d("AppIntroActivity", "Playlist renomm\u00e9e: ".concat(newName));
        // With the PlaylistEntity in fifth place these arguments match the mode-0 constructor, so
        // after dismissal the flow goes to scheduleFirstUserSetupDialog.
        activity.runOnUiThread(new DialogDismissTask(activity, this.dialog, this.isAdditional, this.isNewProfile, playlist, this.showSummary));
    }
}
