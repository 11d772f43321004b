package app.ui;

import app.lookup.ChannelSettings;

public final class FilterState {
    public boolean enabled;
    /**
     * Starts as a new instance, so filter is non-null until reassigned.
     */
    public ChannelSettings filter = new ChannelSettings();

    /** The channel's EPG settings as saved for its group state, and whether it is ticked. */
    public ChannelSettings settings;
    public boolean value;
}
