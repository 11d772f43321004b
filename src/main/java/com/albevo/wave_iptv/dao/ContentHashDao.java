/*
 * Keeps content hashes per playlist and user, keyed by an integer code. Abstract queries are left
 * to the implementation, and concrete helpers turn the returned ValueHolder rows into maps from
 * code to label. getHashMap reads every row of one content kind, while getHashMapForKeys reads
 * only the requested codes. If two rows share a code, the later row's label replaces the earlier
 * one, because HashMap.put overwrites.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ContentHashEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contenthash.ValueHolder;

public abstract class ContentHashDao {

    public abstract void deleteHashesByPlaylist(long playlistId, long userId);

    public abstract void deleteHashesByKey(long playlistId, long userId, String contentKind);

    public abstract void deleteHashesExcept(long playlistId, long userId, String contentKind, List<Integer> hashes);

    public abstract String findHash(String hashType, long playlistId, int kind, long userId);

    public abstract int countHashes(long playlistId, long userId, String contentKind);

    public HashMap<Integer, String> getHashMap(long playlistId, long userId, String kind) {
        HashMap<Integer, String> result = new HashMap<>();
        for (ValueHolder holder : queryHashes(playlistId, userId, kind)) {
            result.put(holder.code, holder.label);
        }
        return result;
    }

    public Map<Integer, String> getHashMapForKeys(List<Integer> kinds, long playlistId, long userId) {
        if (kinds == null || kinds.isEmpty()) {
            // Skips the query when nothing is asked for. Collections.emptyMap is immutable, so
            // unlike the HashMap returned otherwise, this result must not be written to.
            return Collections.emptyMap();
        }
        ArrayList<ValueHolder> rows = queryHashesForKeys(kinds, playlistId, userId);
        // Presized to the row count so the map does not grow while filling. Duplicate codes leave
        // the final size below that count.
        HashMap<Integer, String> result = new HashMap<>(rows.size());
        for (ValueHolder holder : rows) {
            result.put(holder.code, holder.label);
        }
        return result;
    }

    public abstract ArrayList<ValueHolder> queryHashes(long playlistId, long userId, String contentKind);

    public abstract ArrayList<ValueHolder> queryHashesForKeys(List<Integer> kinds, long playlistId, long userId);

    public abstract void insertHash(ContentHashEntity hashEntity);

    public abstract void deleteHashes(List<ContentHashEntity> hashes);

    /** Batch insert of the import; the implementation's deleteHashes runs the insertion adapter on the list. */
    public void insertAll(List<ContentHashEntity> hashes) {
        deleteHashes(hashes);
    }

    // Name a caller uses for the delete above.
    public void deleteForUserPlaylist(long userId, long playlistId) {
        deleteHashesByPlaylist(userId, playlistId);
    }
}
