/*
 * Stores per-group lock flags for a user's playlist: insert, delete, a single lookup, and a map of
 * every flag by group id in the order the implementation fills it. isLocked returns a boxed
 * Boolean, so callers must check for null before unboxing.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupLockEntity;

import java.util.LinkedHashMap;

public interface GroupLockDao {

    void insertLock(GroupLockEntity lock);

    LinkedHashMap<Long, Boolean> getLocks(long playlistId, long userId);

    void deleteLock(long playlistId, long userId, long groupId);

    Boolean isLocked(long playlistId, long userId, long groupId);
}
