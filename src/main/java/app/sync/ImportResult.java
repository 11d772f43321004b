package app.sync;

import app.util.MultiHelper;

/** Answer of the remote-activation lookup: the queued job (id, source), or null when none. */
public final class ImportResult {
    public final MultiHelper helper;

    public ImportResult(MultiHelper helper) {
        this.helper = helper;
    }
}
