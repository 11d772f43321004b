/*
 * Runnable with two jobs chosen by kind: the first constructor makes it replace a playlist's EPG
 * source rows, and the second makes it check a lock for an episode and report the outcome on the
 * main thread. target and sources hold different types per kind, the repository and source list or
 * the episode DAO and callback, and run() casts them to match. Each constructor therefore pairs
 * only with its own branch of run().
 */
package app.lookup;

import android.os.Handler;
import android.text.TextUtils;

import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import app.auth.EpisodeDaoImpl;
import app.auth.LockResultNotifier;
import app.ui.BoolCallback;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class EpgSyncTask implements Runnable {
    /**
     * 0 for the source sync and 1 for the lock check; any value other than 0 runs the lock check.
     */
    public final int kind;
    public final Object target;
    public final long userId;
    public final long playlistId;
    public final Object sources;
    // Timestamp when syncing sources, lock entry id when checking a lock
    public final long updatedAt;

    // Replaces the playlist's EPG sources, reusing existing rows matched by id or url
    public EpgSyncTask(EpgMatchRepository repository, long userId, long playlistId, ArrayList sources, long updatedAt) {
        this.kind = 0;
        this.target = repository;
        this.userId = userId;
        this.playlistId = playlistId;
        this.sources = sources;
        this.updatedAt = updatedAt;
    }


    // Checks a lock and posts the result to the callback
    public EpgSyncTask(EpisodeDaoImpl dao, long userId, long playlistId, long episodeId, BoolCallback callback) {
        this.kind = 1;
        this.target = dao;
        this.userId = userId;
        this.playlistId = playlistId;
        this.updatedAt = episodeId;
        this.sources = callback;
    }

    @Override
    public final void run() {
        boolean unlocked;

        switch (this.kind) {
            case 0:
                {
                    EpgMatchRepository repository = (EpgMatchRepository) this.target;
                    PlaylistEpgSourceDao playlistEpgSourceDao = repository.epgSourceDao;

                    // Only enabled rows are loaded, so disabled rows are neither matched nor
                    // deleted as stale in the branch below.
                    ArrayList<PlaylistEpgSourceEntity> currentSources = playlistEpgSourceDao.getEnabledSources(this.userId, this.playlistId);

                    ArrayList<PlaylistEpgSourceEntity> desiredSources = (ArrayList<PlaylistEpgSourceEntity>) this.sources;
                    // An empty desired list calls deleteByPlaylist instead of doing the matching
                    // below.
                    if (desiredSources.isEmpty()) {
                        playlistEpgSourceDao.deleteByPlaylist(this.userId, this.playlistId);
                    } else {
                        // Existing rows are indexed by id and, per cleaned url, in a queue kept in
                        // load order, so that duplicates of one url are handed out one at a time.
                        HashMap<Long, PlaylistEpgSourceEntity> byId = new HashMap<>();
                        HashMap<String, Deque<PlaylistEpgSourceEntity>> byUrl = new HashMap<>();
                        for (PlaylistEpgSourceEntity current : currentSources) {
                            if (current != null && current.sourceId > 0L) {
                                byId.put(current.sourceId, current);
                                String key = EpgMatchRepository.cleanUrl(current.url);
                                if (!TextUtils.isEmpty(key)) {
                                    Deque<PlaylistEpgSourceEntity> queue = byUrl.get(key);

                                    if (queue == null) {
                                        queue = new LinkedList<>();
                                        byUrl.put(key, queue);
                                    }

                                    queue.addLast(current);
                                }
                            }
                        }
                        ArrayList<PlaylistEpgSourceEntity> updates = new ArrayList<>(desiredSources.size());
                        ArrayList<PlaylistEpgSourceEntity> inserts = new ArrayList<>(desiredSources.size());

                        HashSet<Long> resolvedSourceIds = new HashSet<>();

                        for (PlaylistEpgSourceEntity desired : desiredSources) {
                            if (desired == null) {
                                continue;
                            }
                            PlaylistEpgSourceEntity matched;
                            long sourceId = desired.sourceId;

                            // Matching tries the id first, then the url queue, and never reuses a
                            // row already claimed by an earlier desired entry. Example: current
                            // rows 5 and 7 both have url A, and desired entries without ids have
                            // urls A, A and B; the first A takes 5, the second takes 7 and B
                            // becomes an insert.
                            if (sourceId > 0L) {
                                matched = byId.get(sourceId);

                                if (matched != null && resolvedSourceIds.contains(matched.sourceId)) {
                                    matched = null;
                                }
                            } else {
                                matched = null;
                            }

                            if (matched == null) {
                                Deque<PlaylistEpgSourceEntity> queue = byUrl.get(EpgMatchRepository.cleanUrl(desired.url));
                                while (queue != null && !queue.isEmpty()) {
                                    PlaylistEpgSourceEntity candidate = queue.removeFirst();
                                    if (candidate != null && candidate.sourceId > 0L && !resolvedSourceIds.contains(candidate.sourceId)) {
                                        matched = candidate;
                                        break;
                                    }
                                }
                            }


                            // A fresh entity is built either way, so only sourceId and createdAt
                            // come from an existing row; updatedAt is always this task's
                            // timestamp.
                            PlaylistEpgSourceEntity newEntity = new PlaylistEpgSourceEntity();
                            newEntity.userId = this.userId;
                            newEntity.playlistId = this.playlistId;
                            newEntity.url = desired.url;
                            newEntity.priority = desired.priority;
                            newEntity.enabled = desired.enabled;
                            newEntity.label = desired.label;
                            long timestamp = this.updatedAt;
                            newEntity.updatedAt = timestamp;
                            if (matched != null) {
                                newEntity.sourceId = matched.sourceId;
                                // An update keeps the matched row's createdAt when it is positive,
                                // and an insert keeps the desired entry's when positive; otherwise
                                // both fall back to updatedAt.
                                if (matched.createdAt > 0L) {
                                    timestamp = matched.createdAt;
                                }

                                newEntity.createdAt = timestamp;
                                resolvedSourceIds.add(matched.sourceId);
                                updates.add(newEntity);
                            } else {
                                if (desired.createdAt > 0L) {
                                    timestamp = desired.createdAt;
                                }

                                newEntity.createdAt = timestamp;
                                inserts.add(newEntity);
                            }
                        }

                        // Stale rows are deleted before the updates and inserts run.
                        for (PlaylistEpgSourceEntity stale : currentSources) {
                            if (stale != null && stale.sourceId > 0L && !resolvedSourceIds.contains(stale.sourceId)) {
                                playlistEpgSourceDao.deleteSources(stale.sourceId);
                            }
                        }

                        for (PlaylistEpgSourceEntity update : updates) {
                            playlistEpgSourceDao.updateSource(update);
                        }

                        for (PlaylistEpgSourceEntity insert : inserts) {
                            playlistEpgSourceDao.insertSource(insert);
                        }
                    }
                    // After the rows change, the playlist's EPG url is synced and the playlist's
                    // manual channel maps and source overrides are cleared.
                    repository.syncEpgUrl(this.userId, this.playlistId);

                    EpgManualChannelMapDao manualChannelMapDao = repository.manualMapDao;
                    manualChannelMapDao.clearOverrides(this.userId, this.playlistId);
                    manualChannelMapDao.deleteByPlaylist3(this.userId, this.playlistId);

                    EpgChannelSourceOverrideDao channelSourceOverrideDao = repository.overrideDao;
                    channelSourceOverrideDao.clearOverrides(this.userId, this.playlistId);
                    channelSourceOverrideDao.deleteByPlaylist3(this.userId, this.playlistId);

                    EPGDao epgDao = repository.epgDao;
                    epgDao.countProgramsBetween(this.userId, this.playlistId);

                    // Programs are removed only when the playlist has no source rows left at all.
                    List<PlaylistEpgSourceEntity> remainingSources = playlistEpgSourceDao.getSources(this.userId, this.playlistId);

                    if (remainingSources.isEmpty()) {
                        epgDao.deleteProgramsForPlaylist(this.playlistId);
                    }
                    return;
                }
            default:
                {
                    long userId = this.userId;
                    long playlistId = this.playlistId;
                    long episodeId = this.updatedAt;
                    EpisodeDaoImpl dao = (EpisodeDaoImpl) this.target;
                    try {
                        // The Boolean returned by isLocked, with null read as false, is both
                        // stored through setUnlocked and reported.
                        Boolean isUnlocked = ((GroupLockDao) dao.groupLockDao).isLocked(playlistId, userId, episodeId);
                        unlocked = isUnlocked != null && isUnlocked;
                        dao.setUnlocked(userId, playlistId, episodeId, unlocked);
                    } catch (Exception e) {
                        // Any exception reports false, and the callback is still posted.
                        unlocked = false;
                    }
                    ((Handler) dao.mainHandler).post(new LockResultNotifier((BoolCallback) this.sources, unlocked, 0));
                    return;
                }
        }
    }
}
