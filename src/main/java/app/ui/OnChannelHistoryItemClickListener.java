package app.ui;

/**
 * Receives the clicks of the channel history row (ChannelHistoryAdapter): a channel card, or the
 * clear-history button.
 */
public interface OnChannelHistoryItemClickListener {
    void onChannelHistoryItemClick(ChannelProgress item);

    void onClearHistoryClick();
}

 * Receiver of the clicks of the live player's channel history panel (the panel's click
 * listener reads the player from it).
 */
public interface OnChannelHistoryItemClickListener {
}
