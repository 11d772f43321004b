/*
 * Runs one of two sync steps chosen by the constructor used. Mode 0 picks the playlist to make
 * active for the user (the active one, else the first, else -1), records it through the
 * SessionManager and returns the id as a Long, turning any exception into -1. Mode 1 reads the
 * remote call result from a finished task, copies its remoteMapping of local playlist id to remote
 * UUID into a PushResult, and upserts one PlaylistSyncMappingEntity per entry before returning the
 * PushResult.
 */
package app.sync;

import app.data.dao.MultiDaoImpl;
import app.auth.SessionManager;
import app.storage.SyncDaoHolder;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class PlaylistSyncCallable implements Callable {
    /**
     * 0 for the active-playlist step, 1 for the push result step; target and argument hold
     * different types in each mode and are cast back in call.
     */
    public final int mode;
    public final Object target;
    public final Object argument;
    public final long userId;

    /**
     * source only appears in the log message.
     */
    public PlaylistSyncCallable(androidx.leanback.widget.c0_2 coordinator, long userId, String source) {
        this.mode = 0;
        this.target = coordinator;
        this.userId = userId;
        this.argument = source;
    }

    /**
     * The task must already be complete, because call reads its result directly without waiting.
     */
    public PlaylistSyncCallable(MultiDaoImpl mapper, Task task, long userId) {
        this.mode = 1;
        this.target = mapper;
        this.argument = task;
        this.userId = userId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Any mode other than 0 takes the push result branch.
        switch (this.mode) {
            case 0: {
                long userId = this.userId;
                String source = (String) this.argument;
                androidx.leanback.widget.c0_2 coordinator = (androidx.leanback.widget.c0_2) this.target;
                Long activeId;
                try {
                    PlaylistDao playlistDao = (PlaylistDao) coordinator.getTertiary();
                    PlaylistEntity active = playlistDao.getActivePlaylist(userId);
                    long playlistId;
                    if (active != null) {
                        playlistId = active.getPlaylistId();
                    } else {
                        // Fall back to the user's first playlist, or -1 when there is none
                        ArrayList playlists = playlistDao.getPlaylistsForUser(userId);
                        if (!playlists.isEmpty()) {
                            playlistId = ((PlaylistEntity) playlists.get(0)).getPlaylistId();
                        } else {
                            // -1 marks that the user has no playlist; ImportPlaylistContinuation
                            // checks for this same value as its no-active-user case.
                            playlistId = -1L;
                        }
                    }
                    ((SessionManager) coordinator.getPrimary()).setActiveUserAndPlaylist(userId, playlistId);
                    Log.d("CloudPlaylistSyncCoord",
                            source + "() applied payload and updated active playlistId=" + playlistId);
                    activeId = playlistId;
                } catch (Exception e) {
                    Log.w("CloudPlaylistSyncCoord",
                            "Impossible de positionner la playlist active apr\u00e8s import", e);
                    activeId = -1L;
                }
                return activeId;
            }
            default: {
                MultiDaoImpl mapper = (MultiDaoImpl) this.target;
                // getResult throws when the task failed or is not complete, so this mode must run
                // after a successful call; a null result, non-map data or a missing remoteMapping
                // leaves remoteMapping unassigned here and nothing is stored.
                HttpsCallableResult result = (HttpsCallableResult) ((Task) this.argument).getResult();
                PushResult pushResult = new PushResult();
                Map remoteMapping = null;
                Object data;
                if (result != null) {
                    data = result.getData();
                } else {
                    data = null;
                }
                Map response;
                if (data instanceof Map) {
                    response = (Map) data;
                } else {
                    response = null;
                }
                if (response != null) {
                    Object mappingValue = response.get("remoteMapping");
                    if (mappingValue instanceof Map) {
                        remoteMapping = (Map) mappingValue;
                    }
                    if (remoteMapping != null) {
                        HashMap mapping = new HashMap<>();
                        for (Map.Entry entry : (Set<Map.Entry>) remoteMapping.entrySet()) {
                            // The response map is untyped, so keys and values are converted with
                            // asLong and asString before use.
                            mapping.put(MultiDaoImpl.asLong(entry.getKey()), MultiDaoImpl.asString(entry.getValue()));
                        }
                        pushResult.remoteMapping = mapping;
                    }
                }
                // Store the remote UUID assigned to each local playlist
                HashMap mapped = pushResult.remoteMapping;
                if (mapped != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) mapped.entrySet()) {
                        long playlistId = (Long) entry.getKey();
                        String remoteUuid = (String) entry.getValue();
                        PlaylistSyncMappingDao mappingDao = (PlaylistSyncMappingDao) ((SyncDaoHolder) mapper.syncDaos).mappingDao;
                        PlaylistSyncMappingEntity entity = mappingDao.findByPlaylist(playlistId);
                        long userId = this.userId;
                        // An existing mapping is updated in place and a new one is created only
                        // when the playlist has none; either way the UUID and userId are rewritten
                        // before the upsert.
                        if (entity == null) {
                            entity = new PlaylistSyncMappingEntity(playlistId, remoteUuid, userId);
                        }
                        entity.remotePlaylistUuid = remoteUuid;
                        entity.userId = userId;
                        mappingDao.upsert(entity);
                    }
                }
                StringBuilder builder = new StringBuilder("pushPlaylists() success, mapped=");
                HashMap finalMapping = pushResult.remoteMapping;
                // Logs how many mappings were received, 0 when none were.
                Log.d("PlaylistSyncRemoteRepo", builder.append(finalMapping != null ? finalMapping.size() : 0).toString());
                return pushResult;
            }
        }
    }
}
