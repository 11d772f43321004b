package app.lookup;

/** One EPG source of a channel in the assignment editor, with the guide channel mapped on it. */
public final class ChannelMappingRow {
    public long sourceId;
    public String label = "";
    public String url = "";
    public boolean enabled;
    /** Guide channel (tvg id) of this source mapped to the channel by hand, null when none. */
    public String sourceChannelId;
    public boolean locked;
}
