package app.sync;

import java.util.HashMap;

/** Answer of a playlist push: the remote UUID the backend gave each local playlist id. */
public final class PushResult {
    public HashMap remoteMapping;

    public PushResult() {
    }
}
