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
    /** Name of the source shown in the editor, and its key when it has no name. */
    public String name = "";

    // The editor's row binding (UiTaskRunnable kind 7) reads the fields above under these names.
    public String getSourceName() {
        return label;
    }

    public String getSourceKey() {
        return url;
    }

    /** The source can be used (enabled), so its row is editable. */
    public boolean getAvailable() {
        return enabled;
    }

    /** Guide channel id the source uses for the channel. */
    public String getChannelId() {
        return sourceChannelId;
    }
}
