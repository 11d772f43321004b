package app.lookup;

/**
 * Mutable holder; timestamp starts at 0 and message at null until set.
 */
public final class TimedFlag {
    public boolean flagged;
    public long timestamp;
    public String message;

    // Source mapping of the EPG assignment editor (EpgLookupRequest.sourceMappings)
    public long sourceId;
    /** Guide channel typed for the source, null to keep the channel's own tvg id. */
    public String tvgIdOverride;
    public boolean enabled;
}
