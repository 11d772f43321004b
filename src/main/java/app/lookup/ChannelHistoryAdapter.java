package app.lookup;

/** A named entry of the channel history lists; lists are keyed by its name without case. */
public final class ChannelHistoryAdapter {
    public final String name;

    public ChannelHistoryAdapter(String name) {
        this.name = name;
    }
}
