package app.ui;

/**
 * One channel row of the channel visibility screen (ChannelVisibilityListFragment): the channel,
 * whether it is hidden, its name (and the name before a rename), and its order keys. primaryRank
 * is the playlist index and secondaryRank the stored sort order (Integer.MAX_VALUE when unknown);
 * position is the row's current order, originalPosition the order it was loaded with.
 */
public class ChannelEntry {
    public final int id;
    public final int channelId;
    public final long uid;
    public boolean isHidden;
    public String name;
    public String originalName;
    public boolean isRenamed;
    public final String logo;
    public final int primaryRank;
    public final int secondaryRank;
    /** Sort key the rows are ordered by when loaded (the stored sort order). */
    public final int sortOrder;
    public int position;
    public int originalPosition;
    public final boolean hasTvgName;
    /** Id of the custom group entry behind the row, null outside custom groups. */
    public final Long originalChannelId;
    public int number;
    public String streamUrl;

    public ChannelEntry(int channelId, long uid, boolean isHidden, String name, String logo,
                        int primaryRank, int secondaryRank, boolean hasTvgName, Long customEntryId) {
        this.id = channelId;
        this.channelId = channelId;
        this.uid = uid;
        this.isHidden = isHidden;
        this.name = name;
        this.originalName = name;
        this.logo = logo;
        this.primaryRank = primaryRank;
        this.secondaryRank = secondaryRank;
        this.sortOrder = secondaryRank;
        this.position = secondaryRank;
        this.originalPosition = secondaryRank;
        this.hasTvgName = hasTvgName;
        this.originalChannelId = customEntryId;
        this.number = primaryRank;
    }

    /** Stream id of the channel's URL (last number of the path), and the channel id as text (EPG stream lookup). */
    public String streamId;
    public String alternateId;
}
