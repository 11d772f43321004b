/*
 * Chains a follow-up step after a task that yields a Long user id, handing that id, the playlist
 * UUID and a label to coordinator.s0. Mode 0 uses the label importToUser. Any other mode uses
 * importToCurrentUser, and when the id is -1 it logs a warning and returns a task failed with
 * IllegalStateException, so s0 is not called.
 */
package app.sync;

import android.util.Log;

import androidx.leanback.widget.c0_2;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ImportPlaylistContinuation implements SuccessContinuation {
    public final int mode;
    public final c0_2 coordinator;
    public final String playlistUuid;

    public ImportPlaylistContinuation(c0_2 coordinator, String playlistUuid, int i) {
        this.mode = i;
        this.coordinator = coordinator;
        this.playlistUuid = playlistUuid;
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        // Mode 0 forwards the id without checking it, so -1 reaches s0 in that mode.
        switch (this.mode) {
            case 0:
                return this.coordinator.s0((Long) obj, this.playlistUuid, "importToUser");
            default:
                Long targetUser = (Long) obj;
                c0_2 coordinator = this.coordinator;
                if (targetUser.longValue() != -1) {
                    return coordinator.s0(targetUser, this.playlistUuid, "importToCurrentUser");
                }
                Log.w("CloudPlaylistSyncCoord", "Aucun user actif, import ignor\u00e9");
                return Tasks.forException(new IllegalStateException("No active user for import"));
        }
    }
}
