package app.ui;

import app.lookup.ChannelSettings;

public final class FilterState {
    public boolean enabled;
    /**
     * Starts as a new instance, so filter is non-null until reassigned.
     */
    public ChannelSettings filter = new ChannelSettings();
}
