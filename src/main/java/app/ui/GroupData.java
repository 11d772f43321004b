package app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the films/series grouped view: the group's loaded items, its total size and
 * whether more pages remain to be loaded.
 */
public class GroupData {
    public final long groupId;
    public final long id;
    public final String name;
    public final List<Object> items = new ArrayList<>();
    public int totalCount;
    public boolean hasMore;
    public int sortOrder;

    public GroupData(long groupId, String name, List<?> items, int totalCount, boolean hasMore, int sortOrder) {
        this.groupId = groupId;
        this.id = groupId;
        this.name = name;
        if (items != null) {
            this.items.addAll(items);
        }
        this.totalCount = totalCount;
        this.hasMore = hasMore;
        this.sortOrder = sortOrder;
    }
}
