package app.ui;

/**
 * Display settings of one channel: custom name, hidden flag and order (channel DAO row).
 */
public class ChannelDisplayState {
    public int id;

    public String customName;

    public boolean isHidden;

    public int displayOrder;

    public int originalOrder;
}
