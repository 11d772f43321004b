package app.ui;

/**
 * Receiver of the clicks of the live player's channel history panel (the panel's click
 * listener reads the player from it).
 */
public interface OnChannelHistoryItemClickListener {
}
