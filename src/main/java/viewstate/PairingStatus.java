package viewstate;

import androidx.leanback.widget.t_2;

/** Pairing-code request state: 1 idle, 2 running, 3 done (data = the result), 4 failed (error). */
public final class PairingStatus {
    public final int status;
    public final Object data;
    public final t_2 error;

    public PairingStatus(int status, Object data, t_2 error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static PairingStatus error(t_2 error) {
        return new PairingStatus(4, null, error);
    }
}
