/*
 * Turns whatever a session recovery hands back into one debug line under the PlaylistSettings tag;
 * nothing else is done with the result.
 */
package app.ui;

import android.util.Log;

import java.util.function.Consumer;

import app.auth.SessionRestoreResult;

/**
 * Logs the outcome of a background session recovery started from the playlist settings.
 */
public final class SessionRecoveryCallback implements Consumer<Object> {

    public SessionRecoveryCallback() {
    }

    @Override
    public void accept(Object result) {
        // A null result fails this test and falls to the generic branch, which logs it as the text
        // null.
        if (result instanceof SessionRestoreResult) {
            SessionRestoreResult restore = (SessionRestoreResult) result;
            Log.d("PlaylistSettings", "Récupération de session: restaurée=" + restore.autoRestored
                    + ", playlists=" + restore.hasPlaylists + ", données locales=" + restore.hasLocalData);
        } else {
            Log.d("PlaylistSettings", "Récupération de session terminée: " + result);
        }
    }
}
