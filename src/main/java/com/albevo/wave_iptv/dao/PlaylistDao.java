/*
 * Reads and writes playlists: CRUD on PlaylistEntity, counts, the display order for a new
 * playlist, last-access and active-state updates, and LiveData views for observers. The defaults
 * are aliases that forward their arguments unchanged to one abstract query each.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.lifecycle.LiveData;

public interface PlaylistDao {

    ArrayList getPlaylistsForUser(long userId);

    int countPlaylists();

    PlaylistEntity findById(long playlistId);

    // The display order a new playlist of this owner takes.
    default int countEntries(long playlistId) {
        return nextDisplayOrder(playlistId);
    }

    void updateLastAccessed(long playlistId, Date editedOn);

    void updatePlaylist(PlaylistEntity playlist);

    long insertPlaylist(PlaylistEntity playlist);

    void deletePlaylists(List<PlaylistEntity> playlists);

    void updateActiveState(long userId, long playlistId);

    default void updateSelection(long userId, long playlistId) {
        updateActiveState(userId, playlistId);
    }

    void deletePlaylist(long playlistId);

    ArrayList getAllPlaylists();

    int countChannels(long playlistId);

    /**
     * Raw LiveData with no element type fixed here, so observers cast the value they receive.
     */
    LiveData getPlaylistSummary(long playlistId);

    default LiveData getPlaylistDetails(long playlistId) {
        return getPlaylistSummary(playlistId);
    }

    PlaylistEntity getPlaylist(long playlistId);

    /**
     * Takes an owner's user id, not a playlist id, including when reached through countEntries.
     */
    int nextDisplayOrder(long userOwnerId);

    LiveData getUserPlaylistList(long userId);

    // Names some callers use for the queries above.
    /** The user's active playlist: the implementation's findById runs that query by owner id. */
    default PlaylistEntity getActivePlaylist(long userId) {
        return findById(userId);
    }

    default int count() {
        return countPlaylists();
    }

    default int getPlaylistCount() {
        return countPlaylists();
    }

    default PlaylistEntity getById(long playlistId) {
        return getPlaylist(playlistId);
    }

    default PlaylistEntity getPlaylistById(long playlistId) {
        return getPlaylist(playlistId);
    }

    default ArrayList findByUserId(long userId) {
        return getPlaylistsForUser(userId);
    }

    default ArrayList getPlaylistsByUser(long userId) {
        return getPlaylistsForUser(userId);
    }

    default void update(PlaylistEntity playlist) {
        updatePlaylist(playlist);
    }

    /** The user's playlists, in the form the search screen's switcher reads them. */
    default ArrayList getResults(long userId) {
        return getPlaylistsForUser(userId);
    }
}
