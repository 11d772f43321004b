/*
 * Manages the groups of a playlist. It has abstract queries by name, category, type, owner and
 * visibility, default aliases over them, and getOrCreateGroup, which resolves an import's category
 * to one stored group. getOrCreateGroup tries three lookups in turn: category, name and type
 * together; then category and type; then name and type. It inserts only when all three miss. After
 * a failed insert it repeats the two narrower lookups before giving up with null. A group returned
 * by the second or third lookup or by the fallback carries the caller's userId and a non-null
 * accentColor.
 */
package com.albevo.wave_iptv.dao;

import app.contenthash.GroupOrderRow;
import android.util.Log;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface GroupDao {

    GroupEntity findByName(long playlistId, String name);

    default GroupEntity findByKey(long playlistId, String categoryId, String type) {
        return findByCategory(playlistId, categoryId, type);
    }

    ArrayList getGroupsForPlaylist(long playlistId, long userId);

    int countByType(long playlistId, String type);

    long insertGroup(GroupEntity group);

    void deleteByPlaylist(long playlistId);

    default GroupEntity findByCategoryId(long playlistId, String categoryId) {
        // Filters in memory over every group of the playlist and returns the first with an equal
        // categoryId. A null categoryId matches nothing, and groups whose own categoryId is null
        // are skipped because equals on null is false.
        for (GroupEntity group : (ArrayList<GroupEntity>) getGroups(playlistId)) {
            if (categoryId != null && categoryId.equals(group.categoryId)) return group;
        }
        return null;
    }

    ArrayList getGroupsByType(long playlistId, String type);

    void deleteByType(long playlistId, String type);

    void updateOrder(int displayOrder, long id);

    int countByUser(long playlistId, long userId);

    default ArrayList getGroupsByUserAndType(long playlistId, long userId, String type) {
        // Swaps to user-first order to match getCustomGroups' declared parameters.
        return getCustomGroups(userId, playlistId, type);
    }

    void deleteByName(long playlistId, String customName);

    ArrayList getGroups(long playlistId);

    GroupEntity findByCategory(long playlistId, String categoryId, String type);

    /** The playlist's groups of one content type ("VOD", "SERIE", "LIVE"); the films screen lists them. */
    default ArrayList getGroupsByName(long playlistId, String type) {
        return getGroupsByType(playlistId, type);
    }

    default GroupEntity findByOriginal(long playlistId, String categoryId, String originalName, String type) {
        return findByCategoryNameAndType(playlistId, categoryId, originalName, type);
    }

    List<Long> mapEntities(ArrayList<GroupEntity> groups);

    void updateGroup(GroupEntity group);

    default ArrayList getGroupsByPlaylist(long playlistId) {
        return getGroups(playlistId);
    }

    /**
     * categoryId, originalName and type must be non-null, since later steps call isEmpty on them;
     * an empty string switches a step off instead. A group counts as found only if its id is above
     * 0, so an entity with id 0 is treated as a miss.
     */
    default GroupEntity getOrCreateGroup(long playlistId, String categoryId, String originalName, String type, Long userId) {
        boolean shouldUpdate;

        // 1. Vérifie si le groupe existe déjà (catégorie, nom, type)
        GroupEntity existingById = findByOriginal(playlistId, categoryId, originalName, type);
        // An exact match on category, original name and type is returned untouched. Unlike the
        // later steps, no userId or accentColor write happens on this path.
        if (existingById != null && existingById.id > 0) {
            return existingById;
        }

        // 2. Recherche par categoryId / type
        if (!categoryId.isEmpty() && !type.isEmpty()) {
            GroupEntity existingByUserId = findByCategory(playlistId, categoryId, type);
            if (existingByUserId != null && existingByUserId.id > 0) {
                // Writes only when ownership differs or accentColor is null. A group stored with
                // userId 3 and found for userId 5 is set to 5 and saved. One already owned by 5
                // with a colour set is returned with no write. Long.equals compares values, and a
                // null caller userId against a stored non-null one counts as different, so the
                // stored owner is replaced with null.
                if (existingByUserId.userId == null || !existingByUserId.userId.equals(userId) || existingByUserId.accentColor == null) {
                    if (existingByUserId.userId == null || !existingByUserId.userId.equals(userId)) {
                        existingByUserId.userId = userId;
                    }
                    if (existingByUserId.accentColor == null) {
                        // From here on, accentColor is an empty string rather than null on the
                        // group this step returns.
                        existingByUserId.setAccentColor("");
                    }
                    updateGroup(existingByUserId);
                }
                return existingByUserId;
            }
        }

        // 3. Vérifie par nom / type
        if (!originalName.isEmpty() && !type.isEmpty()) {
            // A name match may carry another or a null categoryId, and the caller's categoryId
            // replaces it. A group named "Sports" stored under category "1" and found for category
            // "7" ends up with categoryId "7".
            GroupEntity existingByCategory = findByNameAndType(playlistId, originalName, type);
            if (existingByCategory != null && existingByCategory.id > 0) {
               // Collects whether any of the three repairs changed the entity, so at most one
               // updateGroup call is made, and none when nothing differs.
               shouldUpdate = false;

                if (existingByCategory.categoryId == null || !existingByCategory.categoryId.equals(categoryId)) {
                    existingByCategory.categoryId = categoryId;
                    shouldUpdate = true;
                }

                if (existingByCategory.userId == null || !existingByCategory.userId.equals(userId)) {
                    existingByCategory.userId = userId;
                    shouldUpdate = true;
                }

                if (existingByCategory.accentColor == null) {
                    existingByCategory.setAccentColor("");
                    shouldUpdate = true;
                }

                if (shouldUpdate) {
                    updateGroup(existingByCategory);
                }
                return existingByCategory;
            }
        }

        // 4. Si aucun groupe trouvé → création
        GroupEntity group = new GroupEntity();
        group.playlistId = playlistId;
        group.type = type;
        group.originalName = originalName;
        group.customName = originalName;
        group.categoryId = categoryId;
        group.addedOn = new Date();
        group.isVisible = true;
        group.userId = userId;
        group.setAccentColor("");
        // The new group's order is countByType's result for this playlist and type. If that
        // returns 4, the group gets order 4. Math.max keeps the order at 0 or above.
        int totalChannels = countByType(playlistId, type);
        group.order = Math.max(0, totalChannels);

        // An id above 0 is taken as success. It is copied into the entity so the caller receives a
        // group that carries its stored id.
        long newId = insertGroup(group);
        if (newId > 0) {
            group.id = newId;
            return group;
        }

        // 5. En cas d'échec d'insertion → retente les deux recherches comme fallback
        GroupEntity fallbackResult = null;

        // Reached when insertGroup returned 0 or less. The category lookup runs first, and the
        // name lookup runs only if the first returns null. A category match with id 0 therefore
        // stops the name lookup and leads to the null return below.
        if (!categoryId.isEmpty() && !type.isEmpty()) {
            fallbackResult = findByCategory(playlistId, categoryId, type);
        }

        if (fallbackResult == null && !originalName.isEmpty() && !type.isEmpty()) {
            fallbackResult = findByNameAndType(playlistId, originalName, type);
        }

        if (fallbackResult != null && fallbackResult.id > 0) {
            boolean fixedConflict = false;

            // Unlike steps 2 and 3, this path also fills a null type and resets categoryId,
            // because the match may come from either lookup.
            if (fallbackResult.type == null) {
                fallbackResult.type = type;
                fixedConflict = true;
            }

            if (fallbackResult.categoryId == null || !fallbackResult.categoryId.equals(categoryId)) {
                fallbackResult.categoryId = categoryId;
                fixedConflict = true;
            }

            if (fallbackResult.userId == null || !fallbackResult.userId.equals(userId)) {
                fallbackResult.userId = userId;
                fixedConflict = true;
            }

            if (fallbackResult.accentColor == null) {
                fallbackResult.setAccentColor("");
                fixedConflict = true;
            }

            if (fixedConflict) {
                updateGroup(fallbackResult);
                // Logs only when something was written, with the stored id and the requested
                // originalName.
                android.util.Log.d("GroupDao", "Groupe existant mis à jour (type/categoryId/userId) : id=" + fallbackResult.id + ", originalName=" + originalName);
            }

            return fallbackResult;
        }

        // Every path that finds or creates a group has returned before this point. Here the insert
        // failed and neither fallback found a group with an id above 0, so the caller gets null.
        android.util.Log.e("GroupDao", "Échec CRITIQUE de création/récupération du groupe : " +
                "playlistId=" + playlistId + ", originalName=" + originalName + ", categoryId=" + categoryId + ", type=" + type + ", userId=" + userId);
        return null;
    }

    void deleteGroup(GroupEntity group);

    GroupEntity findByNameAndType(long playlistId, String name, String type);

    GroupEntity findById(long groupId);

    ArrayList getGroupsForUser(long playlistId, long userId);

    long addGroup(GroupEntity group);

    default ArrayList getVisibleGroups(long playlistId, long userId) {
        // Overloads the one-argument getVisibleGroups. This two-id form forwards user-first to
        // getGroupsByUser and yields GroupOrderRow rows, not GroupEntity.
        return getGroupsByUser(userId, playlistId);
    }

    ArrayList<GroupOrderRow> getGroupsByUser(long userId, long playlistId);

    GroupEntity findByAnyNameAndType(long playlistId, String name, String type);

    GroupEntity findByOriginalName(long playlistId, String originalName);

    ArrayList<GroupEntity> getCustomGroupsForUser(long userId, String type);

    ArrayList<GroupEntity> getCustomGroups(long userId, long playlistId, String type);

    GroupEntity findByCategoryNameAndType(long playlistId, String categoryId, String originalName, String type);

    ArrayList<GroupEntity> getVisibleGroups(long playlistId);

    // Names some callers use for the queries above.
    default GroupEntity getById(long groupId) {
        return findById(groupId);
    }

    default GroupEntity getGroupById(long groupId) {
        return findById(groupId);
    }

    default GroupEntity findGroup(long groupId) {
        return findById(groupId);
    }

    default GroupEntity getGroupByName(long playlistId, String name) {
        return findByName(playlistId, name);
    }

    default ArrayList findByPlaylist(long playlistId) {
        return getGroupsByPlaylist(playlistId);
    }

    default ArrayList getByPlaylist(long playlistId) {
        return getGroupsByPlaylist(playlistId);
    }

    default ArrayList findByPlaylistAndType(long playlistId, String type) {
        return getGroupsByType(playlistId, type);
    }

    default ArrayList getGroupsByCategory(long userId, long playlistId, String type) {
        // Takes user first and passes the ids to getGroupsByUserAndType in its playlist-first
        // order, which in turn calls getCustomGroups user-first.
        return getGroupsByUserAndType(playlistId, userId, type);
    }

    default ArrayList getPlaylistGroups(long playlistId, long userId, String type) {
        return getGroupsByUserAndType(playlistId, userId, type);
    }

    default ArrayList<GroupEntity> getCustomGroupsForUserTypeAndPlaylist(long userId, long playlistId, String type) {
        return getCustomGroups(userId, playlistId, type);
    }

    default void updateSortOrder(int displayOrder, long groupId) {
        updateOrder(displayOrder, groupId);
    }

    /** The groups of one content type ("LIVE", "VOD", "SERIE") of a playlist. */
    default ArrayList<GroupEntity> getGroupsForPlaylistAndType(long playlistId, String type) {
        // The cast is unchecked, so a list holding other element types only fails where an element
        // is read as GroupEntity.
        return (ArrayList<GroupEntity>) getGroupsByType(playlistId, type);
    }
}
