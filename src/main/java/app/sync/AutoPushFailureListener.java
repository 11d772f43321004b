/*
 * Logs a warning with the stored user and playlist ids and the exception whenever the task it is
 * attached to fails, without retrying or rethrowing.
 */
package app.sync;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class AutoPushFailureListener implements OnFailureListener {
    public final long userId;
    public final long playlistId;

    public AutoPushFailureListener(long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        Log.w("CloudSyncAutoPush", "playlist auto push failed userId=" + this.userId + " playlistId=" + this.playlistId, exc);
    }
}
