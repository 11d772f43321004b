/*
 * Builds the sync payload for one user's playlist when run as a Callable, in two passes. It loads
 * the playlist by id and keeps it only when its owner is userId, so the result holds zero or one
 * playlist. The first pass gathers a PlaylistContents snapshot per playlist from DAOs reached
 * through coordinator. The second turns each snapshot into a PlaylistPayload with numbered EPG
 * items, movie, series and tv favorites, and history merged from watch history and episode
 * progress. latestUpdate records the largest updatedAt seen across favorites and history.
 */
package app.sync;

import app.data.dao.MultiDaoImpl;

import android.util.Log;

import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import json.JsonFieldUtils;
import app.lookup.EpgMatchRepository;
import app.lookup.PairingOptions;
import app.lookup.PlaylistContents;

import app.mediator.FilmDaoImpl;
import app.sync.StringUtils;
import app.util.MultiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class PayloadBuilder implements Callable {
    public final MultiDaoImpl coordinator;
    /**
     * Only chooses between two sets of DAO queries in the snapshot pass; the build pass treats the
     * results the same either way.
     */
    public final boolean dirtyOnly;
    public final Long playlistId;
    /**
     * The owner the playlist must match, also passed to the EPG, favorite, history, progress and
     * episode lookups.
     */
    public final long userId;

    public PayloadBuilder(MultiDaoImpl coordinator, long userId, Long playlistId, boolean dirtyOnly) {
        this.coordinator = coordinator;
        this.userId = userId;
        this.playlistId = playlistId;
        this.dirtyOnly = dirtyOnly;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String contentType;
        MultiDaoImpl multiDaoImpl = this.coordinator;
        long userId = this.userId;
        Long playlistId = this.playlistId;
        boolean dirtyOnly = this.dirtyOnly;
        FilmDaoImpl filmDaoImpl = (FilmDaoImpl) multiDaoImpl.secondary;
        StringBuilder sb = new StringBuilder("buildPayload() userId=");
        sb.append(userId);
        sb.append(" playlistId=");
        sb.append(playlistId);
        sb.append(" dirtyOnly=");
        androidx.media3.exoplayer.audio.m_2.x(sb, dirtyOnly, "PlaylistSyncService");
        MultiHelper multiHelper = (MultiHelper) filmDaoImpl.holder;
        ArrayList playlists = new ArrayList();
        FilmDaoImpl daoHub = (FilmDaoImpl) multiHelper.primary;
        PlaylistEntity playlist = ((PlaylistDao) daoHub.holder).getPlaylist(playlistId);
        // A missing playlist or one owned by another user leaves the list empty, and the method
        // then returns a payload with no playlists rather than failing.
        if (playlist != null && playlist.userOwnerId == userId) {
            playlists.add(playlist);
        }
        ArrayList snapshots = new ArrayList();
        StringBuilder snapshotLog = StringUtils.startBuilder(userId, "collectSnapshot() userId=", " playlists=");
        snapshotLog.append(playlists.size());
        snapshotLog.append(" dirtyOnly=");
        snapshotLog.append(dirtyOnly);
        Log.d("PlaylistSyncSnapshot", snapshotLog.toString());
        Iterator playlistIterator = playlists.iterator();
        while (playlistIterator.hasNext()) {
            PlaylistEntity playlistEntity = (PlaylistEntity) playlistIterator.next();
            // The mapping, when present, supplies the remote UUID; without one, name and later
            // remoteUuid stay null.
            PlaylistSyncMappingEntity mapping = ((PlaylistSyncMappingDao) daoHub.syncMappingDao).findByPlaylist(playlistEntity.playlistId);
            PlaylistContents playlistContents = new PlaylistContents();
            playlistContents.channels = new ArrayList();
            playlistContents.epgSources = new ArrayList();
            playlistContents.overrides = new ArrayList();
            playlistContents.groups = new ArrayList();
            playlistContents.favorites = new ArrayList();
            playlistContents.hiddenItems = new ArrayList();
            playlistContents.playlist = playlistEntity;
            playlistContents.name = mapping != null ? mapping.remotePlaylistUuid : null;
            // channels receives the EPG source entries as PairingOptions, which the build pass
            // turns into PlaylistItemPayload items; the playlist's own epgUrl is passed along too.
            playlistContents.channels = ((EpgMatchRepository) daoHub.epgMatchRepository).sourcesOrDefaultAll(userId, playlistEntity.playlistId, playlistEntity.epgUrl);
            EpisodeProgressDao episodeProgressDao = (EpisodeProgressDao) daoHub.episodeProgressDao;
            WatchHistoryDao watchHistoryDao = (WatchHistoryDao) daoHub.watchHistoryDao;
            ChaineFavoriteDao chaineFavoriteDao = (ChaineFavoriteDao) daoHub.chaineFavoriteDao;
            SerieFavoriteDao serieFavoriteDao = (SerieFavoriteDao) daoHub.serieFavoriteDao;
            MovieFavoriteDao movieFavoriteDao = (MovieFavoriteDao) daoHub.movieFavoriteDao;
            // Either branch fills the same five fields: movies into epgSources, series into
            // overrides, channels into groups, watch history into favorites and episode progress
            // into hiddenItems.
            if (dirtyOnly) {
                playlistContents.epgSources = movieFavoriteDao.getFavoriteMovies(userId, playlistEntity.playlistId);
                playlistContents.overrides = serieFavoriteDao.getFavoriteMovies(userId, playlistEntity.playlistId);
                playlistContents.groups = chaineFavoriteDao.getFavoriteChannels(userId, playlistEntity.playlistId);
                playlistContents.favorites = watchHistoryDao.getHistory(userId, playlistEntity.playlistId);
                playlistContents.hiddenItems = episodeProgressDao.getAllProgress(userId, playlistEntity.playlistId);
            } else {
                playlistContents.epgSources = movieFavoriteDao.getFavoritesForUser(userId, playlistEntity.playlistId);
                playlistContents.overrides = serieFavoriteDao.getFavoritesForUser(userId, playlistEntity.playlistId);
                playlistContents.groups = chaineFavoriteDao.getFavoritesForUser(userId, playlistEntity.playlistId);
                playlistContents.favorites = watchHistoryDao.getRecentHistory(userId, playlistEntity.playlistId);
                playlistContents.hiddenItems = episodeProgressDao.getProgressList(userId, playlistEntity.playlistId);
            }
            Log.d("PlaylistSyncSnapshot",
                    "Snapshot playlist id=" + playlistEntity.playlistId + " movies=" + playlistContents.epgSources.size()
                    + " series=" + playlistContents.overrides.size() + " channels=" + playlistContents.groups.size()
                    + " history=" + playlistContents.favorites.size() + " episodes=" + playlistContents.hiddenItems.size()
                    + " remoteUuid=" + playlistContents.name);
            snapshots.add(playlistContents);
        }
        PlaylistSyncPayload playlistSyncPayload = new PlaylistSyncPayload();
        StringBuilder buildLog = StringUtils.startBuilder(userId, "build() userId=", " playlists=");
        buildLog.append(snapshots.size());
        buildLog.append(" dirtyOnly=");
        buildLog.append(dirtyOnly);
        Log.d("PlaylistSyncPayload", buildLog.toString());
        Iterator snapshotIterator = snapshots.iterator();
        while (snapshotIterator.hasNext()) {
            PlaylistContents contents = (PlaylistContents) snapshotIterator.next();
            PlaylistPayload playlistPayload = new PlaylistPayload();
            ArrayList history = playlistPayload.history;
            ArrayList items = playlistPayload.items;
            ArrayList favorites = playlistPayload.favorites;
            PlaylistEntity source = contents.playlist;
            playlistPayload.playlistId = source.playlistId;
            playlistPayload.remoteUuid = contents.name;
            playlistPayload.name = MultiHelper.valueOrDefault(source.name, "Playlist");
            String serverUrl = source.serverUrl;
            playlistPayload.serverUrl = serverUrl;
            String username = source.username;
            playlistPayload.username = username;
            String password = source.password;
            playlistPayload.password = password;
            String type = source.type;
            // Type is derived rather than copied: with server URL, username and password all
            // non-blank it is id; with only a server URL it is M3U; otherwise the stored type,
            // defaulting to M3U. For example a server URL with a blank password gives M3U whatever
            // the stored type is.
            playlistPayload.type = (MultiHelper.isNotBlank(serverUrl) && MultiHelper.isNotBlank(username) && MultiHelper.isNotBlank(password)) ? "id" : MultiHelper.isNotBlank(serverUrl) ? "M3U" : MultiHelper.valueOrDefault(type, "M3U");
            ArrayList epgEntries = contents.channels;
            // Resolved in three steps below: the first enabled entry's requestedBy, else the first
            // item's name, else the playlist's own epgUrl.
            String epgUrl = null;
            if (epgEntries != null) {
                // Positions count accepted entries from 1, so entries [blank, A, B] give A
                // position 1 and B position 2.
                int position = 1;
                Iterator entryIterator = epgEntries.iterator();
                while (entryIterator.hasNext()) {
                    PairingOptions pairingOptions = (PairingOptions) entryIterator.next();
                    // Null entries and entries with a blank requestedBy are dropped without using
                    // up a position.
                    if (pairingOptions != null && MultiHelper.isNotBlank(pairingOptions.requestedBy)) {
                        PlaylistItemPayload playlistItemPayload = new PlaylistItemPayload();
                        Long entryId = pairingOptions.expiresAt;
                        // A null expiresAt gives a null id instead of the text produced by
                        // String.valueOf on null.
                        playlistItemPayload.id = entryId != null ? String.valueOf(entryId) : null;
                        playlistItemPayload.name = pairingOptions.requestedBy;
                        int nextPosition = position + 1;
                        playlistItemPayload.position = position;
                        playlistItemPayload.enabled = pairingOptions.enabled;
                        playlistItemPayload.url = pairingOptions.sourceDeviceId;
                        items.add(playlistItemPayload);
                        if (epgUrl == null && pairingOptions.enabled) {
                            epgUrl = pairingOptions.requestedBy;
                        }
                        position = nextPosition;
                    }
                }
            }
            // When no enabled entry was found, the first item's name is still used even though
            // that item is disabled, as long as at least one item exists.
            if (!MultiHelper.isNotBlank(epgUrl) && !items.isEmpty()) {
                epgUrl = ((PlaylistItemPayload) items.get(0)).name;
            }
            if (!MultiHelper.isNotBlank(epgUrl)) {
                epgUrl = source.epgUrl;
            }
            playlistPayload.epgUrl = epgUrl;
            playlistPayload.active = source.isActive;
            Date lastUpdateDate = source.lastUpdateDate;
            // A missing last update date is sent as 0.
            playlistPayload.lastUpdatedAt = lastUpdateDate != null ? lastUpdateDate.getTime() : 0L;
            Iterator movieIterator = contents.epgSources.iterator();
            // Running maximum of updatedAt over every favorite and history entry of this playlist;
            // starting at 0 lets a playlist with no dated entries end with a null latestUpdate.
            long latestUpdate = 0;
            while (movieIterator.hasNext()) {
                MovieFavoriteEntity movieFavoriteEntity = (MovieFavoriteEntity) movieIterator.next();
                FavoritePayload favoritePayload = new FavoritePayload();
                favoritePayload.contentId = String.valueOf(movieFavoriteEntity.movieId);
                favoritePayload.contentType = "movie";
                Date addedDate = movieFavoriteEntity.addedDate;
                long addedAt = addedDate != null ? addedDate.getTime() : 0L;
                favoritePayload.addedAt = addedAt;
                long updatedAt = movieFavoriteEntity.updatedAt;
                // Non-positive updatedAt falls back to the added time, e.g. updatedAt 0 and
                // addedAt 1700 gives 1700; when both are 0 the entry is sent with updatedAt 0.
                if (updatedAt <= 0) {
                    updatedAt = addedAt;
                }
                favoritePayload.updatedAt = updatedAt;
                favoritePayload.deleted = movieFavoriteEntity.isDeleted;
                // Movies and series sort by added time, with a null sortKey when that time is
                // unknown.
                favoritePayload.sortKey = addedAt > 0 ? Long.valueOf(addedAt) : null;
                favorites.add(favoritePayload);
                latestUpdate = Math.max(latestUpdate, favoritePayload.updatedAt);
            }
            // Series favorites follow exactly the movie rules; only contentType differs.
            Iterator seriesIterator = contents.overrides.iterator();
            while (seriesIterator.hasNext()) {
                SerieFavoriteEntity serieFavoriteEntity = (SerieFavoriteEntity) seriesIterator.next();
                FavoritePayload favoritePayload = new FavoritePayload();
                favoritePayload.contentId = String.valueOf(serieFavoriteEntity.serieId);
                favoritePayload.contentType = "series";
                Date addedDate = serieFavoriteEntity.addedDate;
                long addedAt = addedDate != null ? addedDate.getTime() : 0L;
                favoritePayload.addedAt = addedAt;
                long updatedAt = serieFavoriteEntity.updatedAt;
                if (updatedAt <= 0) {
                    updatedAt = addedAt;
                }
                favoritePayload.updatedAt = updatedAt;
                favoritePayload.deleted = serieFavoriteEntity.isDeleted;
                favoritePayload.sortKey = addedAt > 0 ? Long.valueOf(addedAt) : null;
                favorites.add(favoritePayload);
                latestUpdate = Math.max(latestUpdate, favoritePayload.updatedAt);
            }
            Iterator channelIterator = contents.groups.iterator();
            while (channelIterator.hasNext()) {
                ChaineFavoriteEntity chaineFavoriteEntity = (ChaineFavoriteEntity) channelIterator.next();
                FavoritePayload favoritePayload = new FavoritePayload();
                favoritePayload.contentId = String.valueOf(chaineFavoriteEntity.chaineId);
                favoritePayload.contentType = "tv";
                Date addedDate = chaineFavoriteEntity.addedDate;
                // Unlike movies and series, a channel sortKey is never null: with neither an added
                // date nor a displayOrder it is 0.
                long sortKey = addedDate != null ? addedDate.getTime() : 0L;
                favoritePayload.addedAt = sortKey;
                Integer displayOrder = chaineFavoriteEntity.displayOrder;
                favoritePayload.displayOrder = displayOrder;
                // Channels are ordered by their display order when one is set
                if (displayOrder != null) {
                    sortKey = displayOrder.longValue();
                }
                favoritePayload.sortKey = sortKey;
                long updatedAt = chaineFavoriteEntity.updatedAt;
                // The fallback uses the added time, not the displayOrder that may have replaced
                // sortKey.
                long addedAt = favoritePayload.addedAt;
                if (updatedAt <= 0) {
                    updatedAt = addedAt;
                }
                favoritePayload.updatedAt = updatedAt;
                favoritePayload.deleted = chaineFavoriteEntity.isDeleted;
                favorites.add(favoritePayload);
                latestUpdate = Math.max(latestUpdate, favoritePayload.updatedAt);
            }
            // Watch history and episode progress share this map, keyed by content type and id, so
            // each content ends up as one history entry.
            HashMap historyByKey = new HashMap();
            for (WatchHistoryEntity watchHistoryEntity : (List<WatchHistoryEntity>) contents.favorites) {
                String rawType = MultiHelper.valueOrDefault(watchHistoryEntity.contentType, "");
                // Matching trims and uppercases with Locale.US so it does not depend on the device
                // locale; TV, LIVE and CHANNEL become tv, SERIES, EPISODE and SERIE become series,
                // MOVIE becomes movie, and any other type is sent lowercased.
                switch (rawType.trim().toUpperCase(Locale.US)) {
                    case "TV":
                    case "LIVE":
                    case "CHANNEL":
                        contentType = "tv";
                        break;
                    case "SERIES":
                    case "EPISODE":
                    case "SERIE":
                        contentType = "series";
                        break;
                    case "MOVIE":
                        contentType = "movie";
                        break;
                    default:
                        contentType = rawType.trim().toLowerCase(Locale.US);
                        break;
                }
                // A null or blank type becomes empty here and the row is skipped.
                if (!contentType.isEmpty()) {
                    String contentId = MultiHelper.valueOrDefault(watchHistoryEntity.contentId, "");
                    String episodeKey = null;
                    if ("series".equals(contentType)) {
                        // Series history is only sent for episodes that resolve to a known episode
                        if (!"EPISODE".equalsIgnoreCase(rawType.trim())) {
                            continue;
                        } else {
                            // The row's contentId is looked up as an episode of this user's
                            // playlist, and the episode key later becomes the subtitle.
                            EpisodeEntity episode = ((EpisodeDao) multiHelper.episodeDao).findFirstByFilm(userId, source.playlistId, contentId);
                            if (episode == null || episode.getKey().isEmpty()) {
                                continue;
                            } else {
                                episodeKey = episode.getKey();
                            }
                        }
                    }
                    // Rows without a contentId are skipped.
                    if (!contentId.isEmpty()) {
                        Date watchedDate = new Date(watchHistoryEntity.watchedAt);
                        long watchedAt = watchedDate != null ? watchedDate.getTime() : 0L;
                        long updatedAt = watchHistoryEntity.updatedAt;
                        // Non-positive updatedAt falls back to watchedAt, and that value decides
                        // which duplicate survives below.
                        if (updatedAt <= 0) {
                            updatedAt = watchedAt;
                        }
                        String key = StringUtils.concat(contentType, ":", contentId);
                        HistoryPayload existing = (HistoryPayload) historyByKey.get(key);
                        // Keep only the most recently updated entry per content
                        if (existing == null || existing.updatedAt < updatedAt) {
                            HistoryPayload historyPayload = new HistoryPayload();
                            historyPayload.contentId = contentId;
                            historyPayload.contentType = contentType;
                            historyPayload.subtitle = episodeKey;
                            historyPayload.watchedAt = watchedAt;
                            historyPayload.durationWatched = watchHistoryEntity.durationWatched;
                            historyPayload.totalDuration = watchHistoryEntity.totalDuration;
                            historyPayload.finished = watchHistoryEntity.isFinished;
                            historyPayload.updatedAt = updatedAt;
                            historyPayload.deleted = watchHistoryEntity.isDeleted;
                            historyByKey.put(key, historyPayload);
                        }
                    }
                }
            }
            // Episode progress is merged into the same map after watch history under the key
            // series:episodeId, so it replaces an existing entry only when its updatedAt is
            // strictly newer.
            Iterator progressIterator = contents.hiddenItems.iterator();
            while (progressIterator.hasNext()) {
                EpisodeProgressEntity episodeProgressEntity = (EpisodeProgressEntity) progressIterator.next();
                String episodeId = MultiHelper.valueOrDefault(episodeProgressEntity.episodeId, "");
                // Rows with no episodeId, or whose episode is missing or has an empty key, are
                // skipped.
                if (episodeId.isEmpty()) {
                    continue;
                }
                EpisodeEntity episode = ((EpisodeDao) multiHelper.episodeDao).findFirstByFilm(userId, source.playlistId, episodeId);
                if (episode != null && !episode.getKey().isEmpty()) {
                    String key = episode.getKey();
                    Date lastWatchedDate = episodeProgressEntity.lastWatchedDate;
                    long watchedAt = lastWatchedDate != null ? lastWatchedDate.getTime() : 0L;
                    long updatedAt = episodeProgressEntity.updatedAt;
                    if (updatedAt <= 0) {
                        updatedAt = watchedAt;
                    }
                    // watchedAt is never sent as 0 here: it falls back to updatedAt and then to
                    // the current time, so with no date and updatedAt 0 it becomes the clock time
                    // while updatedAt stays 0.
                    if (watchedAt == 0) {
                        watchedAt = updatedAt > 0 ? updatedAt : System.currentTimeMillis();
                    }
                    String historyKey = "series:".concat(episodeId);
                    HistoryPayload existing = (HistoryPayload) historyByKey.get(historyKey);
                    if (existing == null || existing.updatedAt < updatedAt) {
                        HistoryPayload historyPayload = new HistoryPayload();
                        historyPayload.contentId = episodeId;
                        historyPayload.contentType = "series";
                        historyPayload.subtitle = key;
                        historyPayload.watchedAt = watchedAt;
                        // progress and duration are sent as durationWatched and totalDuration, and
                        // isWatched as finished.
                        historyPayload.durationWatched = episodeProgressEntity.progress;
                        historyPayload.totalDuration = episodeProgressEntity.duration;
                        historyPayload.finished = episodeProgressEntity.isWatched;
                        historyPayload.updatedAt = updatedAt;
                        historyPayload.deleted = episodeProgressEntity.isDeleted;
                        historyByKey.put(historyKey, historyPayload);
                    }
                }
            }
            // HashMap iteration order is unspecified, so history does not follow the order of the
            // source rows.
            for (HistoryPayload historyPayload : (Collection<HistoryPayload>) historyByKey.values()) {
                history.add(historyPayload);
                latestUpdate = Math.max(latestUpdate, historyPayload.updatedAt);
            }
            // 0 means no positive updatedAt was found and is sent as null.
            playlistPayload.latestUpdate = latestUpdate > 0 ? Long.valueOf(latestUpdate) : null;
            playlistSyncPayload.playlists.add(playlistPayload);
            StringBuilder payloadLog = new StringBuilder("build() playlistId=");
            payloadLog.append(source.playlistId);
            payloadLog.append(" favorites=");
            payloadLog.append(favorites.size());
            payloadLog.append(" history=");
            payloadLog.append(history.size());
            payloadLog.append(" remoteUuid=");
            JsonFieldUtils.appendAndLog(payloadLog, playlistPayload.remoteUuid, "PlaylistSyncPayload");
        }
        return playlistSyncPayload;
    }
}
