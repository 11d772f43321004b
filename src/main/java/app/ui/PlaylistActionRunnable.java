package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;
import app.onboarding.PlaylistSelectTask;

/**
 * Runnable that either dismisses the dialog and hands the playlist to
 * PlaylistLoadTask (mode 0), or renames and saves a playlist for
 * AppIntroActivity (mode 1).
 */
public final class PlaylistActionRunnable implements Runnable {

    /**
     * Picks how `run()` reads `owner` and `payload`. Casting them with the other mode's types
     * throws a ClassCastException.
     */
    public final int mode;
    // Holds the dialog (mode 0) or the AppIntroActivity (mode 1).
    public final Object owner;
    // Holds the PlaylistLoadTask (mode 0) or the new playlist name (mode 1).
    public final Object payload;
    public final PlaylistEntity playlist;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;

    /** mode 0: dismisses the dialog, then hands the playlist to PlaylistLoadTask. */
    public PlaylistActionRunnable(PlaylistEntity playlist, PlaylistLoadTask activity,
                                  AppDialog progressDialog,
                                  boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.mode = 0;
        this.owner = progressDialog;
        this.payload = activity;
        this.playlist = playlist;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    /** mode 1: renames the playlist, saves it and continues on the UI thread. */
    public PlaylistActionRunnable(AppIntroActivity activity,
                                  PlaylistEntity updatedPlaylist,
                                  String playlistName,
                                  boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.mode = 1;
        this.owner = activity;
        this.playlist = updatedPlaylist;
        this.payload = playlistName;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                AppDialog progressDialog = (AppDialog) owner;
                PlaylistLoadTask fragment = (PlaylistLoadTask) payload;
                // The progress dialog is dismissed before the rename dialog opens, so the two
                // never show at the same time.
                progressDialog.dismiss();
                fragment.showRenameDialog(playlist, flagOne, flagTwo, flagThree);
                break;
            }
            default: {
                AppIntroActivity activity = (AppIntroActivity) owner;
                String newName = (String) payload;
                PlaylistEntity updatedPlaylist = playlist;
                // Renames the passed entity in place and saves it synchronously on the calling
                // thread.
                updatedPlaylist.setName(newName);
                activity.appDatabase.playlistDao().update(updatedPlaylist);
                activity.activeSession.refreshLiveData();
                Log.d("AppIntroActivity", "Playlist renommée: " + newName);
                // The next step is posted to the UI thread, since the save above may run off the
                // UI thread.
                activity.runOnUiThread(new PlaylistSelectTask(
                        activity, flagOne, flagTwo, updatedPlaylist, flagThree));
                break;
            }
        }
    }
}
