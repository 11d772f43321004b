package app.ui;

/**
 * A ChannelEntry as loaded from the database by ChannelVisibilityTask (channel id, uid, hidden
 * flag, display name, logo, playlist index, stored sort order, tvg-name flag, custom entry id).
 */
public class ChannelRow extends ChannelEntry {
    public ChannelRow(int channelId, long uid, boolean isHidden, String name, String logo,
                      int primaryRank, int secondaryRank, boolean hasTvgName, Long customEntryId) {
        super(channelId, uid, isHidden, name, logo, primaryRank, secondaryRank, hasTvgName, customEntryId);
    }
}
