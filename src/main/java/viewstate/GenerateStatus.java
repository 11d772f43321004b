package viewstate;

import androidx.leanback.widget.SyncError;

/** Code-generation state, read like PairingStatus: 1 idle, 2 running, 3 done, 4 failed. */
public final class GenerateStatus {
    public final int status;
    public final Object data;
    public final SyncError error;

    public GenerateStatus(int status, Object data, SyncError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }
}
