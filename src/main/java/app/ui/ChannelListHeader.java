package app.ui;

/**
 * The header row of a channel list (view type 0).
 */
public abstract class ChannelListHeader extends HistoryRow {
    @Override
    public int getViewType() {
        return 0;
    }
}
