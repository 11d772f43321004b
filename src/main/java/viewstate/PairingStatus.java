package viewstate;

import androidx.leanback.widget.SyncError;

/** Pairing-code request state: 1 idle, 2 running, 3 done (data = the result), 4 failed (error). */
public final class PairingStatus {
    public final int status;
    public final Object data;
    public final SyncError error;

    public PairingStatus(int status, Object data, SyncError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static PairingStatus error(SyncError error) {
        return new PairingStatus(4, null, error);
    }
}
