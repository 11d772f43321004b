package app.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether a content update (UpdateService / UpdateWorker) is running in this process.
 */
public final class UpdateSession {
    public static final AtomicBoolean active = new AtomicBoolean(false);

    private UpdateSession() {
    }
}
