package viewstate;

import androidx.leanback.widget.t_2;

/** Code-generation state, read like PairingStatus: 1 idle, 2 running, 3 done, 4 failed. */
public final class GenerateStatus {
    public final int status;
    public final Object data;
    public final t_2 error;

    public GenerateStatus(int status, Object data, t_2 error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }
}
