package app.ui;

/**
 * Receives the clicks of the channel history row (ChannelHistoryAdapter): a channel card, or the
 * clear-history button.
 */
public interface OnChannelHistoryItemClickListener {
    void onChannelHistoryItemClick(ChannelProgress item);

    void onClearHistoryClick();
}
