/*
 * Records per-group Boolean visibility flags, with single and batch writes and reads of one flag
 * or of a whole map keyed by group id. getVisibility is overloaded: passing two ids reads one
 * flag, passing one id reads a map.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public interface GroupVisibilityDao {

    void insertVisibility(GroupVisibilityEntity visibility);

    /**
     * The result is a boxed Boolean, so check for null before unboxing it.
     */
    Boolean getVisibility(long playlistId, long groupId);

    void updateVisibilities(ArrayList<GroupVisibilityEntity> visibilities);

    void insertAll(List<GroupVisibilityEntity> visibilities);

    LinkedHashMap<Long, Boolean> getVisibilityMap(long playlistId);

    /** Visibility flags of every group of the user's playlists, by group id. */
    LinkedHashMap<Long, Boolean> getVisibility(long userId);
}
