/*
 * Refreshes one user's M3U playlist in the local database: updatePlaylistFromUrl normalizes and
 * stores the URL, fetchPlaylist downloads and parses it, then either the LongClickListener run or
 * saveContent writes channels, films, and series with their episodes. Each section copies user
 * state (custom names, hidden flags, positions, watch progress) from existing rows matched by id
 * onto the parsed entities. It inserts them in chunks of batchSize through insertBatches and sends
 * the ids that vanished from the feed, minus those kept by custom groups, to the DAO. A group
 * cache shared across sections lets getOrCreateGroup resolve each normalized group name once, and
 * progress goes to one ProgressListener as an overall percent plus per-section counts.
 */
package app.iptv.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;
import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.ui.CallbackDispatcher;
import app.ui.ChannelDisplayState;
import app.ui.PositionInfo;
import app.ui.TimingState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import sync.LongClickListener;

import util.ErrorReporter;
import app.util.HttpFetcher;
import app.util.UrlValidationUtils;

import model.ParsedSection;

/**
 * Instances are bound to one user and playlist; the static helpers insertBatches and
 * reportProgress need no instance.
 */
public final class M3uPlaylistUpdater {

    private static final String TAG = "M3UPlaylistUpdater";

    public final Context context;
    public final AppDatabase database;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final EpisodeDao episodeDao;
    public final ChaineTVDao channelDao;
    /**
     * Owner and playlist keys passed to the lookups and deletions here and stamped on each saved
     * entity and each new fallback group.
     */
    public final long userId;
    public final long playlistId;
    /**
     * Number of entities collected per section before a flush through insertBatches; the
     * constructor fixes it at 1000.
     */
    public final int batchSize;

    /**
     * Insert the entities in chunks, halving the chunk size and retrying on SQLiteDatabaseLockedException.
     */
    public static void insertBatches(ArrayList lists, CallbackDispatcher command, String context) {
        // A null or empty list is a no-op, so callers can flush a batch without checking its size.
        if (lists == null || lists.isEmpty()) {
            return;
        }
        // Works on a copy so the removals below leave the caller's list alone; each caller clears
        // its own batch afterwards.
        ArrayList pending = new ArrayList<>(lists);
        // After a lock the chunk stays halved for the rest of this call, e.g. 1000 items locked
        // once go in as 500 then 500.
        int chunkSize = Math.max(1, pending.size()); // start with all remaining

        while (!pending.isEmpty()) {
            int currentChunk = Math.min(chunkSize, pending.size());
            ArrayList current = new ArrayList<>(pending.subList(0, currentChunk));
            try {
                // The kind code chooses the DAO cast: 14 channels, 15 series, 16 episodes, 17 or
                // any other value films; the list must hold entities matching that DAO.
                switch (command.kind) {
                    case 14:
                        ((ChaineTVDao) command.target).insertAll(current);
                        break;
                    case 15:
                        ((SerieDao) command.target).insertAll(current);
                        break;
                    case 16:
                        ((EpisodeDao) command.target).insertAll(current);
                        break;
                    case 17:
                    default:
                        ((FilmDao) command.target).insertAll(current);
                        break;
                }
                // success: remove processed chunk
                pending.subList(0, currentChunk).clear();
            } catch (SQLiteDatabaseLockedException e) {
                // Only a lock is retried; any other exception from insertAll propagates to the
                // caller with the remaining items not inserted.
                Log.w(TAG, context + " batch locked (size=" + current.size() + "), reducing chunk size", e);
                // Halving floors at 1, e.g. 1000 to 500 to 250 down to 1, and the same leading
                // items are retried after the pause because pending was not trimmed.
                chunkSize = Math.max(1, chunkSize / 2);
                try {
                    // A 75 ms pause gives the lock holder time before the retry.
                    Thread.sleep(75);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before turning the interruption into an
                    // unchecked exception, which ends the whole insert.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted during DB backoff", ie);
                }
            }
        }
    }

    /**
     * Report progress for a specific section
     */
    public static void reportProgress(
            ProgressListener progressListener,
            String section,
            int processed,
            int total,
            boolean isComplete,
            String currentItem) {

        // A null listener means no section progress is sent.
        if (progressListener == null) return;
        // Completion forces 100; otherwise the integer percent is capped at 100, e.g. 250 of 1000
        // gives 25, and a zero or negative total gives 0.
        int percent = isComplete ? 100
                : (total > 0 ? Math.min(100, processed * 100 / Math.max(1, total)) : 0);

        // This section-level value goes to onItem, separate from the overall percent callers send
        // through the listener's reportProgress.
        progressListener.onItem(section, processed, total, currentItem, percent);
    }

    /**
     * Tries the given URL and at most one rewritten URL; returns the parsed playlist or rethrows
     * the last IOException.
     */
    public final androidx.recyclerview.widget.ParsedM3u fetchPlaylist(String urlStr, ProgressListener listener,
                                                                LongClickListener callback) throws IOException {
        // Holds the most recent download or parse failure so it can be rethrown once no retry is
        // left.
        IOException lastFailure = null;
        String currentUrl = urlStr;
        // Tentative 1 sur l'URL fournie ; si elle échoue sur une URL https://, une seconde
        // tentative est faite avec l'URL convertie.
        for (int attempt = 0; attempt <= 1; attempt++) {
            try {
                // A new connection is opened on each attempt, so the second try starts from the
                // rewritten URL.
                URLConnection connection = HttpFetcher.openConnectionFollowingRedirects(new URL(currentUrl), 5000, 5000, true);
                InputStream in = HttpFetcher.unwrapGzip(connection, connection.getInputStream());
                // Try-with-resources closes the reader, and with it the stream, even if parsing
                // throws.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    // The supplier reports cancellation when no listener is given or when
                    // listener.isCancelled() is true; the callback is handed to the parser as
                    // given.
                    return ErrorReporter.parse(
                            reader,
                            userId,
                            playlistId,
                            () -> listener == null || listener.isCancelled(),
                            callback);
                }
            } catch (IOException e) {
                // IOExceptions from connecting, reading or parsing all land here; other exceptions
                // propagate at once.
                lastFailure = e;
                Log.w(TAG, "M3U download failed (attempt=" + attempt + ")", e);
                if (attempt == 0 && currentUrl.startsWith("https://")) {
                    String upgraded = UrlValidationUtils.applyHttps(currentUrl);
                    if (!TextUtils.equals(upgraded, currentUrl)) {
                        currentUrl = upgraded;
                        continue;
                    }
                }
                break;
            }
        }
        if (lastFailure != null) {
            // Rethrows the last failure, so the caller sees the error of the final attempt.
            throw lastFailure;
        }
        return null;
    }

    /**
     * Removes from {@code ids} the content ids referenced by custom groups of the given
     * content type, so that they are not deleted by the purge step. Fail-open.
     */
    public final void protectCustomGroupIds(String content, String contextTag, java.util.HashSet ids) {
        // Nothing to protect when no ids are queued for deletion.
        if (ids.isEmpty()) return;
        try {
            // Ids linked to custom groups for this user, playlist and content type; callers pass
            // LIVE, VOD or SERIE.
            java.util.List<Long> listedIds = database.getCustomGroupEntryDao()
                    .getContentIds(userId, playlistId, content);
            if (listedIds.isEmpty()) return;
            int before = ids.size();
            for (Long linkedRemoteId : listedIds) {
                // Null values, non-positive values and values above Integer.MAX_VALUE are skipped;
                // the rest are removed as int values, e.g. a linked id 42 removes 42 from the set.
                if (linkedRemoteId != null && linkedRemoteId > 0 && linkedRemoteId <= Integer.MAX_VALUE) {
                    ids.remove(linkedRemoteId.intValue());
                }
            }
            // Counts removals by the size difference, so linked ids absent from the set add
            // nothing.
            int protectedCount = before - ids.size();
            if (protectedCount > 0) {
                Log.i(TAG, contextTag + " Protection groupes personnalis\u00e9s: " + protectedCount + " \u00e9l\u00e9ment(s) conserv\u00e9(s)");
            }
        } catch (Exception e) {
            // Any error is only logged; ids already removed stay removed and the rest go on to the
            // purge.
            Log.w(TAG, contextTag + " Impossible de prot\u00e9ger les contenus r\u00e9f\u00e9renc\u00e9s par des groupes personnalis\u00e9s", e);
        }
    }

    /**
     * Sections run in the order channels, films, series; returns false when an insert fails or a
     * section or cancellation check ends the run, true only on reaching the end.
     */
    public final boolean saveContent(androidx.recyclerview.widget.ParsedM3u data, ChangeSelection scope, ProgressListener listener) {
        // One cache for all sections of this call, keyed by normalized group name, so each name
        // reaches the DAO once.
        HashMap<String, GroupEntity> groupCache = new HashMap<>();

        // Channels run only when selected in scope and the parsed section has items.
        if (scope.channels && !((List) ((ParsedSection) data.b).items).isEmpty()) {
            List<ChaineTVEntity> items = (List<ChaineTVEntity>) ((ParsedSection) data.b).items;
            int total = items.size();
            int step = 0;

            String prep = context.getString(R.string.update_channels_preparation);

            listener.reportProgress(20, prep);
            reportProgress(listener, "channels", step, total, false, prep);
            ChaineTVDao dao = this.channelDao;
            // Stored display state keyed by channel id: the map supplies values to carry over, and
            // the set starts as every stored id and shrinks to those absent from the new feed.
            ArrayList<ChannelDisplayState> existingChannels = dao.findDisplayStates(this.userId, this.playlistId);
            Map<Object, ChannelDisplayState> existingByCode = new HashMap<>(existingChannels.size());
            java.util.HashSet presentCodes = new java.util.HashSet();
            for (ChannelDisplayState row : existingChannels) {
                existingByCode.put(row.id, row);
                presentCodes.add(row.id);
            }
            ArrayList<ChaineTVEntity> batch = new ArrayList<>(batchSize);
            for (ChaineTVEntity entity : items) {
                if (!listener.isCancelled()) return false;
                // A null or blank group name resolves to the default other group; the group
                // supplies id, category and order.
                GroupEntity g = getOrCreateGroup(entity.groupName, "LIVE", groupCache);
                entity.groupId = g.getId();
                entity.setCategoryId(g.getCategoryId());
                // Both orders start from the group order; for a matching stored row, its
                // originalOrder replaces this one below.
                entity.groupOrder = g.getOrder();
                entity.originalOrder = g.getOrder();
                entity.userId = this.userId;
                entity.playlistId = this.playlistId;
                // Preserve customized values of the existing row.
                ChannelDisplayState existingByCodeMatching = existingByCode.get(entity.id);
                if (existingByCodeMatching != null) {
                    entity.setCustomName(existingByCodeMatching.customName);
                    entity.hidden = existingByCodeMatching.isHidden;
                    entity.position = existingByCodeMatching.displayOrder;
                    // Overrides the order set just above, so an existing row keeps its own
                    // value.
                    entity.originalOrder = existingByCodeMatching.originalOrder;
                    // Removing the matched id keeps it out of the deletion set built from
                    // presentCodes.
                    presentCodes.remove(entity.id);
                }
                batch.add(entity);
                step++;
                // Flushes every batchSize items, e.g. 2500 channels with a batch of 1000 flush at
                // 1000 and 2000, leaving 500 for the final flush.
                if (batch.size() >= batchSize) {
                    try {
                        insertBatches(batch, new CallbackDispatcher(dao, 14), "[Legacy][Channels]");
                        batch.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting channels batch", e);
                        // A failed flush ends saveContent with false, skipping the purge and the
                        // later sections.
                        return false;
                    }
                    // Channels map onto 20 to 40 percent overall: 1000 of 4000 items gives 20 +
                    // 1000*20/4000 = 25.
                    int percent = 20 + Math.min(20, step * 20 / Math.max(1, items.size()));
                    String progress = context.getString(R.string.update_channels_preparation);
                    listener.reportProgress(percent, progress);
                    reportProgress(listener, "channels", step, total, false, progress);
                }
            }
            if (!batch.isEmpty()) {
                try {
                    insertBatches(batch, new CallbackDispatcher(dao, 14), "[Legacy][Channels]");
                    batch.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting channels batch", e);
                    return false;
                }
            }
            // Ids left here were stored before but are missing from this feed; custom-group ids
            // are dropped before the rest go to deleteListChunked.
            if (!presentCodes.isEmpty()) {
                protectCustomGroupIds("LIVE", "[M3U][Channels]", presentCodes);
                ArrayList disappearedCodes = new ArrayList(presentCodes);
                channelDao.deleteListChunked(this.userId, this.playlistId, disappearedCodes);
            }
            String complete = context.getString(R.string.update_channels_completed);
            // 40 closes the channels range and is where films start.
            listener.reportProgress(40, complete);
            listener.onItem("channels", step, total, complete, 100);
        }
        if (!listener.isCancelled()) {
            listener.onSectionDone(context.getString(R.string.update_cancelled), false);
            return false;
        }

        // Films run only when selected and the parsed film list is non-empty, reusing the same
        // group cache.
        if (scope.films && !((List) ((ParsedSection) data.c).items).isEmpty()) {
            List<FilmEntity> items = (List<FilmEntity>) ((ParsedSection) data.c).items;
            int total = items.size();
            int step = 0;
            String prep = context.getString(R.string.update_films_preparation);
            listener.reportProgress(40, prep);
            reportProgress(listener, "films", step, total, false, prep);
            FilmDao dao = this.filmDao;
            // Stored watch state keyed by film id; as with channels, the key set ends up holding
            // the ids absent from the feed.
            ArrayList<PositionInfo> existingFilms = dao.listWatchStates(this.userId, this.playlistId);
            java.util.Map<Object, PositionInfo> existingByKey = new java.util.HashMap<>(existingFilms.size());
            java.util.HashSet presentKeys = new java.util.HashSet();
            for (PositionInfo row : existingFilms) {
                existingByKey.put(row.index, row);
                presentKeys.add(row.index);
            }
            ArrayList<FilmEntity> batch = new ArrayList<>(batchSize);
            for (FilmEntity film : items) {
                if (!listener.isCancelled()) return false;
                String category = film.getGroupName();
                GroupEntity g = getOrCreateGroup(category, "VOD", groupCache);
                film.groupId = g.getId();
                film.categoryId = g.getCategoryId();
                film.groupOrder = g.getOrder();
                film.userId = this.userId;
                film.playlistId = this.playlistId;
                // Preserve customized values of the existing row.
                PositionInfo existingOnlyKey = existingByKey.get(film.id);
                if (existingOnlyKey != null) {
                    // Carries over the stored row's position, duration and paused fields as
                    // progress, duration and watched flag.
                    film.progressMs = existingOnlyKey.position;
                    film.progressDurationMs = existingOnlyKey.duration;
                    film.isWatched = existingOnlyKey.paused;
                    presentKeys.remove(film.id);
                }
                batch.add(film);
                step++;
                if (batch.size() >= batchSize) {
                    try {
                        // Classe cible du batch : FilmDao.
                        insertBatches(batch, new CallbackDispatcher(dao, 17), "[Legacy][Films]");
                        batch.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting films batch", e);
                        return false;
                    }
                    int base = 40;
                    // Films take 40 to 55 percent: 2000 of 4000 gives 40 + 7, since 2000*15/4000 =
                    // 7.5 truncates.
                    int percent = base + Math.min(15, step * 15 / Math.max(1, items.size()));
                    String progress = context.getString(R.string.update_films_preparation);
                    listener.reportProgress(percent, progress);
                    reportProgress(listener, "films", step, total, false, progress);
                }
            }
            if (!batch.isEmpty()) {
                try {
                    insertBatches(batch, new CallbackDispatcher(dao, 17), "[Legacy][Films]");
                    batch.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting films batch", e);
                    return false;
                }
            }
            // Leftover film ids, after custom-group protection, are passed to updateAllInChunks.
            if (!presentKeys.isEmpty()) {
                protectCustomGroupIds("VOD", "[M3U][Films]", presentKeys);
                ArrayList disappearedKeys = new ArrayList(presentKeys);
                filmDao.updateAllInChunks(this.userId, this.playlistId, disappearedKeys);
            }
            String complete = context.getString(R.string.update_films_completed);
            // Jumps to 60 after films, so steps never fill the range from 55 to 60.
            listener.reportProgress(60, complete);
            listener.onItem("films", step, total, complete, 100);
        }
        if (!listener.isCancelled()) {
            listener.onSectionDone(context.getString(R.string.update_cancelled), false);
            return false;
        }

        // Series sync when selected and at least one of the series or episode lists is non-empty;
        // a false from syncSeries ends the update.
        if (scope.series) {
            ParsedSection series = (ParsedSection) data.d;
            boolean noSeries = ((List) series.items).isEmpty();
            ParsedSection episodes = (ParsedSection) data.e;
            if ((!noSeries || !((List) episodes.items).isEmpty())
                    && !syncSeries((List) series.items, (List) episodes.items, groupCache, listener)) {
                return false;
            }
        }

        if (!listener.isCancelled()) {
            listener.onSectionDone(context.getString(R.string.update_cancelled), false);
            return false;
        }
        return true;
    }

    public final GroupEntity getOrCreateGroup(String rawName, String type, HashMap<String, GroupEntity> cache) {
        // Blank names fall back to the localized default group, and trimming makes " Sports " and
        // "Sports" share one cache entry and one group.
        String normalized = (rawName == null || rawName.trim().isEmpty())
                ? context.getString(R.string.default_other_group)
                : rawName.trim();

        GroupEntity cached = cache.get(normalized);
        // Cache hits skip the DAO, including hits on the fallback group recorded for a name.
        if (cached != null) return cached;

        // The id key is built from the lowercased name with spaces turned into underscores, e.g.
        // "Sports HD" gives "sports_hd", passed with the "m3u_" prefix to m_2.j.
        String id = androidx.media3.exoplayer.audio.m_2.j("m3u_", normalized.toLowerCase(Locale.US).replace(' ', '_'));

        // The DAO resolves or creates the group for this playlist, id, name, type and user.
        GroupEntity group = groupDao.getOrCreateGroup(playlistId, id, normalized, type, userId);

        // Fallback : si getOrCreateGroup a retourné null, on tente un findByNameAndType puis un addGroup.
        if (group == null) {
            // The fallback ignores the feed name: it looks up or creates the default group of this
            // type.
            String safeName = context.getString(R.string.default_other_group);
            GroupEntity existing = groupDao.findByNameAndType(playlistId, safeName, type);
            if (existing != null) {
                group = existing;
            } else {
                group = new GroupEntity();
                group.setPlaylistId(playlistId);
                group.setOriginalName(safeName);
                group.setCustomName(safeName);
                // The category id is derived from the type, e.g. LIVE gives default_live.
                group.setCategoryId("default_" + type.toLowerCase(Locale.US));

                // Ordre : nombre de groupes du type
                group.setOrder(Math.max(0, groupDao.countByType(playlistId, type)));

                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType(type);
                group.userId = userId;

                // The id is set only when addGroup returns a positive value; otherwise the group
                // keeps its unset id, which entities then copy.
                long newId = groupDao.addGroup(group);
                if (newId > 0) group.setId(newId);
            }
        }

        // Caches whichever group was chosen, so later items with this name reuse it.
        cache.put(normalized, group);
        return group;
    }

    /**
     * The caller passes the shared group cache; returns false on an insert failure, true after the
     * completion report.
     */
    public final boolean syncSeries(List series,
                                    List episodes,
                                    HashMap<String, GroupEntity> groupCache,
                                    ProgressListener listener) {
        // Series take 60 to 75 percent overall; episodes add no progress steps.
        int totalSeries = series.size();
        int processed = 0;

        String analysis = context.getString(R.string.update_series_analysis);
        listener.reportProgress(60, analysis);
        reportProgress(listener, "series", processed, totalSeries, false, analysis);

        SerieDao dao = this.serieDao;
        // Preserve the values of existing rows.
        ArrayList<TimingState> existingSeries = dao.getWatchingStates(userId, playlistId);
        // The map gives stored watch values by series id; the set starts with all stored ids and
        // ends with those missing from the feed.
        java.util.Map<Object, TimingState> existingByKey = new java.util.HashMap<>(existingSeries.size());
        java.util.HashSet presentKeys = new java.util.HashSet();
        for (TimingState row : existingSeries) {
            existingByKey.put(row.id, row);
            presentKeys.add(row.id);
        }

        ArrayList<SerieEntity> seriesBatch = new ArrayList<>(batchSize);
        for (SerieEntity serie : (List<SerieEntity>) series) {
            if (!listener.isCancelled()) return false;
            // Series take their name from getGroupOrDefault and use the SERIE group type.
            GroupEntity g = getOrCreateGroup(serie.getGroupOrDefault(), "SERIE", groupCache);
            serie.groupId = g.getId();
            serie.categoryId = g.getCategoryId();
            serie.groupOrder = g.getOrder();
            serie.userId = userId;
            serie.playlistId = playlistId;

            // Preserve the values of the existing row.
            TimingState existingOnlyKey = existingByKey.get(serie.id);
            if (existingOnlyKey != null) {
                serie.episodeProgress = existingOnlyKey.episodeProgress;
                serie.episodeDuration = existingOnlyKey.episodeDuration;
                serie.isWatched = existingOnlyKey.isWatched;
                presentKeys.remove(serie.id);
            }

            seriesBatch.add(serie);
            processed++;
            // Same flush cadence as channels and films: every batchSize series go through
            // insertBatches with kind 15.
            if (seriesBatch.size() >= batchSize) {
                try {
                    // Classe cible du batch : SerieDao.
                    insertBatches(seriesBatch, new CallbackDispatcher(dao, 15), "[Legacy][Series]");
                    seriesBatch.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting series batch", e);
                    return false;
                }
                // For example, 500 of 1000 series gives 60 + 7 = 67.
                int percent = 60 + Math.min(15, processed * 15 / Math.max(1, series.size()));
                String progress = context.getString(R.string.update_series_analysis);
                listener.reportProgress(percent, progress);
                reportProgress(listener, "series", processed, totalSeries, false, progress);
            }
        }
        if (!seriesBatch.isEmpty()) {
            try {
                insertBatches(seriesBatch, new CallbackDispatcher(dao, 15), "[Legacy][Series]");
                seriesBatch.clear();
            } catch (Exception e) {
                Log.e(TAG, "Error inserting series batch", e);
                return false;
            }
        }
        // Missing series ids, minus those in custom groups, are passed to updateInChunks before
        // any episode work.
        if (!presentKeys.isEmpty()) {
            protectCustomGroupIds("SERIE", "[M3U][Series]", presentKeys);
            ArrayList disappearedKeys = new ArrayList(presentKeys);
            serieDao.updateInChunks(this.userId, this.playlistId, disappearedKeys);
        }
        // Episodes are processed even when the series list was empty, since saveContent also calls
        // in when only episodes exist.
        if (!episodes.isEmpty()) {
            // Group episodes by series URL to ensure correct insertion/update
            // Using grouping by series URL avoids mixing episodes from different series.
            Map<String, List> byOwner = new HashMap<>();
            for (EpisodeEntity ep : (List<EpisodeEntity>) episodes) {
                String owner = ep.seriesId;
                // HashMap accepts a null seriesId, so episodes without an owner form one group of
                // their own.
                byOwner.computeIfAbsent(owner, k -> new ArrayList<>()).add(ep);
            }

            for (Map.Entry entry : byOwner.entrySet()) {
                if (!listener.isCancelled()) return false;
                String owner = (String) entry.getKey();
                List epList = (List) entry.getValue();

                // Préserver le suivi de visionnage entre les syncs.
                java.util.Map<Object, EpisodeEntity> existingByEpKey = new java.util.HashMap<>();
                // Stored episodes of this owner, keyed by episode id, supply the progress to carry
                // over.
                for (EpisodeEntity ex : (ArrayList<EpisodeEntity>) episodeDao.listByFilmAndUrl(this.userId, this.playlistId, owner)) {
                    existingByEpKey.put(ex.id, ex);
                }

                ArrayList<EpisodeEntity> localBatch = new ArrayList<>(epList.size());
                // Stamps user and playlist on each episode and copies stored progress, duration
                // and watched flag for matching ids.
                for (EpisodeEntity e : (List<EpisodeEntity>) epList) {
                    e.userId = userId;
                    e.playlistId = playlistId;

                    // Préserver la progression de visionnage existante de cet épisode.
                    EpisodeEntity ex = existingByEpKey.get(e.id);
                    if (ex != null) {
                        e.episodeProgress = ex.episodeProgress;
                        e.episodeDuration = ex.episodeDuration;
                        e.isWatched = ex.isWatched;
                    }
                    localBatch.add(e);
                }
                // Now batch insert/update
                episodeDao.updateUrl(userId, playlistId, owner);
                if (!localBatch.isEmpty()) {
                    try {
                        // Utilise EpisodeDao
                        EpisodeDao episodeDAO = this.episodeDao;
                        Objects.requireNonNull(episodeDAO);
                        // Each owner's episodes go in as one list, chunked only on a lock, then
                        // d_2.s runs with the owner; a failure in either returns false.
                        insertBatches(localBatch, new CallbackDispatcher(episodeDAO, 16), "[Legacy][Episodes]");
                        com.bumptech.glide.d_2.s(context, this.userId, this.playlistId, owner);
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting episodes for serie " + owner, e);
                        return false;
                    }
                }
            }
        }

        String complete = context.getString(R.string.update_series_completed);

        // 75 closes the series range; completion is then reported through onSectionDone.
        listener.reportProgress(75, complete);
        listener.onItem("series", processed, totalSeries, complete, 100);

        return true;
    }

    /**
     * Validates and stores the URL, then fetches and saves; onSectionDone reports success and most
     * failures, and the return value tells the caller the outcome.
     */
    public final boolean updatePlaylistFromUrl(String url,
                                               ChangeSelection scope,
                                               ProgressListener listener) {
        // A null or empty URL fails before any network or database work.
        if (TextUtils.isEmpty(url)) {
            listener.onSectionDone(context.getString(R.string.update_error_invalid_playlist), false);
            return false;
        }

        // Normalisation de l'URL avant le téléchargement du M3U.
        String normalizedUrl = url.trim();
        // The normalized form replaces the trimmed URL only when it is non-empty and different;
        // the log masks credentials in both.
        String cleaned = UrlValidationUtils.normalizeUrl(normalizedUrl);
        if (!TextUtils.isEmpty(cleaned)) {
            cleaned = cleaned.trim();
        }
        if (!TextUtils.isEmpty(cleaned) && !TextUtils.equals(normalizedUrl, cleaned)) {
            Log.i(TAG, "M3U URL normalized for update: "
                    + UrlValidationUtils.maskCredentials(normalizedUrl)
                    + " -> " + UrlValidationUtils.maskCredentials(cleaned));
            normalizedUrl = cleaned;
        }

        // Persist the normalized URL on the playlist.
        try {
            // Saved only when normalization changed the URL and the playlist id is not negative,
            // and the write is skipped when the stored URL already matches.
            if (!TextUtils.equals(url.trim(), normalizedUrl.trim()) && playlistId > -1) {
                PlaylistEntity playlistEntity = database.getPlaylistDao().findById(playlistId);
                if (playlistEntity != null) {
                    if (!TextUtils.equals(playlistEntity.getServerUrl(), normalizedUrl.trim())) {
                        playlistEntity.setServerUrl(normalizedUrl.trim());
                        database.getPlaylistDao().update(playlistEntity);
                        Log.i(TAG, "Persisted normalized M3U URL for playlistId=" + playlistId);
                    }
                }
            }
        } catch (Exception e) {
            // A failed save is only logged; the update continues with the normalized URL.
            Log.w(TAG, "Unable to persist normalized M3U URL for playlistId=" + playlistId, e);
        }

        try {
            listener.reportProgress(5, context.getString(R.string.text_traitement_du_fichier_m3u));
            // The dual-run helper is enabled when any of filter, altFilter or host is set; it is
            // then handed to the parser and does the saving in place of saveContent.
            LongClickListener dualRun = new LongClickListener(this, scope, listener);
            boolean enabled = dualRun.filter != null || dualRun.altFilter != null || dualRun.host != null;
            LongClickListener candidate = enabled ? dualRun : null;

            // Step 1. Download and parse
            androidx.recyclerview.widget.ParsedM3u pl = fetchPlaylist(normalizedUrl, listener, candidate);
            // A null parse result ends the update with the processing error message.
            if (pl == null) {
                listener.onSectionDone(context.getString(R.string.error_m3u_processing), false);
                return false;
            }
            if (!listener.isCancelled()) {
                listener.onSectionDone(context.getString(R.string.update_cancelled), false);
                return false;
            }

            // Step 2. Save content
            listener.reportProgress(12, context.getString(R.string.update_films_preparation));
            // Either path can return false without calling onSectionDone, e.g. when a batch insert
            // fails, and this method then returns false as well.
            boolean saved = enabled ? dualRun.runUpdate() : saveContent(pl, scope, listener);
            if (!saved) {
                return false;
            }
            // Cleanup orphans (best effort)
            try {
                // A failure of this group call is only logged and does not change the success
                // result.
                groupDao.countByUser(this.userId, this.playlistId);
            } catch (Exception e) {
                Log.w(TAG, "deleteUnusedGroupsForPlaylist failed", e);
            }

            listener.onSectionDone(context.getString(R.string.update_completed_success), true);
            return true;
        } catch (Exception e) {
            // Any exception reports its message, or the critical error string when the message is
            // null, and returns false.
            Log.e(TAG, "M3U update failed", e);
            listener.onSectionDone(
                    e.getMessage() != null ? e.getMessage() :
                            context.getString(R.string.update_error_critical), false);
            return false;
        }
    }

    /**
     * All DAOs are taken once from the database here, and batchSize is fixed at 1000.
     */
    public M3uPlaylistUpdater(Context context, AppDatabase database, long puid, long plid) {
        this.context = context;
        this.database = database;
        this.groupDao = database.getGroupDao();
        this.filmDao = database.getFilmDao();
        this.serieDao = database.getSerieDao();
        this.episodeDao = database.getEpisodeDao();
        this.channelDao = database.getChaineTVDao();
        this.userId = puid;
        this.playlistId = plid;
        this.batchSize = 1000;
    }
}
