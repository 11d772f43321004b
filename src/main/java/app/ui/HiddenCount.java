package app.ui;

/**
 * Number of channels of one live group (channel DAO row).
 */
public class HiddenCount {
    public long groupId;

    public int channelCount;
}
