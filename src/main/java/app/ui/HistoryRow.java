package app.ui;

/**
 * A row of the channel history list: the clear-history entry (type 0) or a channel card (type 1).
 * getType and getViewType are one value under two names; a row overrides either.
 */
public abstract class HistoryRow extends ChannelListItem {

    public int getType() {
        return getViewType();
    }

    public int getViewType() {
        return getType();
    }
}
