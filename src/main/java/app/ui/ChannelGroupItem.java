package app.ui;

/**
 * One group row of the group ordering screen (GroupListFragment). position is the group's current
 * place, originalPosition the place it was loaded with; flags carries the row's state bits.
 * order and sortOrder are the position the row was created with, rank its original position
 * (sort keys of the comparators).
 */
public class ChannelGroupItem {
    public final long id;
    public final long groupId;
    public String name;
    public int position;
    public final int originalPosition;
    public int flags;
    public final int order;
    public final int sortOrder;
    public final int rank;

    public ChannelGroupItem(int position, long groupId, String name, int originalPosition, int flags) {
        this.id = groupId;
        this.groupId = groupId;
        this.name = name;
        this.position = position;
        this.originalPosition = originalPosition;
        this.flags = flags;
        this.order = position;
        this.sortOrder = position;
        this.rank = originalPosition;
    }
}
