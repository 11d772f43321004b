/*
 * Builds the sections of the grouped view. Each group from loadGroups gets its first page through
 * GroupPageTask and a total from the DAO that matches where the group's items live. Each non-empty
 * result becomes a GroupData, and the list is returned as a plain Object to the caller.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.lookup.GroupPageTask;

/**
 * Grouped view of the films screen (kind 1): for every visible group of the type, its first page
 * of films or series, its total and whether more pages remain. Empty groups are left out.
 */
public final class GroupLoadTask implements Callable<Object> {
    public final FilmsActivity activity;
    public final String type;
    public final int kind;
    public final long userId;
    public final long playlistId;

    public GroupLoadTask(FilmsActivity activity, String type, int kind, long userId, long playlistId) {
        this.activity = activity;
        this.type = type;
        this.kind = kind;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public Object call() throws Exception {
        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
        boolean series = "series".equalsIgnoreCase(type);
        ArrayList<GroupData> sections = new ArrayList<>();
        for (Object value : activity.loadGroups(db, type)) {
            GroupEntity group = (GroupEntity) value;
            // Null groups are skipped, and so are groups with a zero or negative id.
            if (group == null || group.getId() <= 0) continue;
            String name = group.getName();
            // This placeholder carries the group's id and name, with no items, total 0 and more
            // pages set, as the page request for GroupPageTask.
            GroupData page = new GroupData(group.getId(), name, null, 0, true, 0);
            List items = (List) new GroupPageTask(activity, page, series ? "series" : "films", userId, playlistId).call();
            if (items == null || items.isEmpty()) continue;
            // A custom group is counted by its entries. Other groups are counted as series or as
            // films, scoped to the user and the playlist.
            int total = group.isCustom()
                    ? db.getCustomGroupEntryDao().countEntries(group.getId())
                    : series
                    ? db.getSerieDao().getCountForContentType(userId, playlistId, group.getId())
                    : db.getFilmDao().countByGroupAndPlaylist(playlistId, userId, group.getId());
            // A stored count below the page size is raised to it. A count of 3 with a page of 5
            // gives total 5, so no further pages are reported.
            total = Math.max(total, items.size());
            // More pages remain only while the page is shorter than the total. For example, 20 of
            // 57 sets it true, and 20 of 20 sets it false.
            sections.add(new GroupData(group.getId(), name, items, total, items.size() < total, 0));
        }
        return sections;
    }
}
