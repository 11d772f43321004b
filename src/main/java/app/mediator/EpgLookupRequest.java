package app.mediator;

import java.util.List;

/** What the EPG assignment editor saves for a channel. */
public final class EpgLookupRequest {
    /** Per source: the guide channel typed for it and whether it is used (app.lookup.TimedFlag rows). */
    public List sourceMappings;
    /** State of the editor when saved, compared to tell whether it changed since. */
    public String snapshot;
    /** Source preferred for the channel, null for none; strictMode uses only that one. */
    public Long preferredSourceId;
    public boolean strictMode;
    /** Guide channel id (tvg id) given to the channel itself. */
    public String tvgId;
}
