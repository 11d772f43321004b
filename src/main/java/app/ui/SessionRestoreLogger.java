/*
 * Consumer that logs one line per SessionRestoreResult: info when the session was auto-restored, a
 * warning when there are neither playlists nor local data, and otherwise a warning that no valid
 * session was found.
 */
package app.ui;

import android.util.Log;

import app.auth.SessionRestoreResult;

import java.util.function.Consumer;

public final class SessionRestoreLogger implements Consumer {

    @Override
    public void accept(Object obj) {
        String TAG = "PlaylistSettings";
        // Any other argument type throws ClassCastException.
        SessionRestoreResult result = (SessionRestoreResult) obj;
        boolean autoRestored = result.autoRestored;
        if (autoRestored) {
            Log.i(TAG, "Session restaur\u00e9e automatiquement apr\u00e8s crash/process death.");
        } else if (!result.hasPlaylists && !result.hasLocalData) {
            Log.w(TAG, "Impossible de restaurer une session: aucune donn\u00e9e locale disponible.");
        } else {
            Log.w(TAG, "Tentative de r\u00e9cup\u00e9ration de session effectu\u00e9e mais aucune session valide trouv\u00e9e.");
        }
    }
}
