/*
 * Kind 2 reads everything on the executor: the groups of the fragment's type, the visibility and
 * lock maps, item counts and the parental code. It builds one StateHolder per group, then posts a
 * single update that swaps the fragment's rows and parental state on the main thread. Kind 1 only
 * calls reloadGroups.
 */
package app.ui;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loading of the group visibility screen. Kind 1 (main thread): reload the groups. Kind 2 (on the
 * fragment's executor): read the groups of the fragment's type with their visibility, lock and
 * count, and the user's parental PIN, then show them on the main thread.
 */
public final class GroupVisibilityRefresh implements Runnable {
    private final GroupVisibilityListFragment fragment;
    private final int kind;

    public GroupVisibilityRefresh(GroupVisibilityListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    /**
     * Maps the fragment's type code to the stored group type. 1 is series, 2 is live, and every
     * other value, 0 included, is VOD.
     */
    private static String typeLabel(int type) {
        switch (type) {
            case 1: return "SERIE";
            case 2: return "LIVE";
            default: return "VOD";
        }
    }

    @Override
    public void run() {
        if (kind == 1) {
            fragment.reloadGroups();
            return;
        }
        final long playlistId = fragment.playlistId;
        final long userId = fragment.userId;
        // Without a group DAO, or with a zero playlist or user id, nothing is posted and the
        // screen keeps its current rows.
        if (fragment.groupDao == null || playlistId == 0L || userId == 0L) return;
        List<?> rows = fragment.groupDao.getGroupsByType(playlistId, typeLabel(fragment.type));
        // The visibility map is null when its DAO is missing. Each group then falls back to its
        // own isVisible flag.
        LinkedHashMap<Long, Boolean> visibility = fragment.groupVisibilityDao != null
                ? fragment.groupVisibilityDao.getVisibilityMap(playlistId) : null;
        LinkedHashMap<Long, Boolean> locks = fragment.groupLockDao != null
                ? fragment.groupLockDao.getLocks(playlistId, userId) : null;
        final ArrayList<StateHolder> loaded = new ArrayList<>();
        if (rows != null) {
            for (Object row : rows) {
                if (!(row instanceof GroupEntity)) continue;
                GroupEntity group = (GroupEntity) row;
                // A group with a null owner is shown to every user. A group owned by another user
                // is skipped.
                if (group.userId != null && group.userId != userId) continue;
                StateHolder item = new StateHolder();
                item.timestamp = group.id;
                item.label = group.customName != null ? group.customName : group.originalName;
                Boolean visible = visibility != null ? visibility.get(group.id) : null;
                // A stored visibility row takes precedence over the group's own flag.
                item.enabled = visible != null ? visible : group.isVisible;
                Boolean locked = locks != null ? locks.get(group.id) : null;
                // A group with no lock entry, or with a false entry, counts as unlocked.
                item.selected = locked != null && locked;
                // The group's films, series or channels (a custom group: its entries).
                item.count = group.isCustom ? fragment.customGroupEntryDao.countByGroup(group.id)
                        : fragment.type == 2 ? fragment.database.getChaineTVDao().countChannelsInGroup(userId, playlistId, group.id)
                        : fragment.type == 1 ? fragment.database.getSerieDao().countSeriesInGroup(userId, playlistId, group.id)
                        : fragment.database.getFilmDao().countFilmsInGroup(userId, playlistId, group.id);
                loaded.add(item);
            }
        }
        ParentalCodeEntity code = fragment.database != null
                ? fragment.database.getParentalCodeDao().getCode(userId) : null;
        // The user id serves as the PIN marker and is set only when an active code exists. Null
        // means no PIN, which the parental button takes as a reason to create one.
        final Long pin = code != null && code.isActive ? Long.valueOf(userId) : null;
        // If the view is already gone, the loaded rows are dropped.
        if (fragment.getView() == null) return;
        fragment.getView().post(() -> {
            // The fragment may detach between posting and running, so the check is repeated here
            // before any field is touched.
            if (!fragment.isAdded()) return;
            fragment.parentalPin = pin;
            fragment.parentalAvailable = pin != null;
            // The list is cleared and refilled in place rather than replaced, so any holder of
            // this list sees the new rows.
            fragment.items.clear();
            fragment.items.addAll(loaded);
            fragment.notifyAdapterChanged();
            fragment.refresh(false);
        });
    }
}
