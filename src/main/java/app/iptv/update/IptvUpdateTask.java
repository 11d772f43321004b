/*
 * Collects rows for one section of an M3U playlist update and writes them through the updater's
 * DAO in batches, reporting progress as it goes. The constructor loads the stored rows for the
 * user and playlist into itemsByKey, puts their ids into keys and reports the preparation step.
 * flushBatch writes and clears pending. finish writes any last partial batch, hands the ids still
 * in keys to the updater and reports completion. Channels use a progress band of about 20 to 40
 * and films one of about 40 to 60.
 */
package app.iptv.update;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.FilmDao;

import app.ui.CallbackDispatcher;
import app.ui.ChannelDisplayState;
import app.ui.PositionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/** Batches streaming rows during an M3U update: channels for kind 0, films for any other kind. */
public final class IptvUpdateTask {
    /**
     * Updater whose context, DAOs, ids and batch size every step reads.
     */
    public final M3uPlaylistUpdater owner;
    public final ProgressListener listener;
    /**
     * Stored rows by id, sized to the loaded list; if ids repeat, the later row wins.
     */
    public final HashMap itemsByKey;
    /**
     * Ids of stored rows; whatever is left here when finish runs goes to protectCustomGroupIds and
     * then to the DAO.
     */
    public final HashSet keys;
    public final ArrayList pending;
    /**
     * Row count shown in the progress text and used as both the done and total figures at
     * completion.
     */
    public int processed;
    public final int kind;

    public IptvUpdateTask(M3uPlaylistUpdater updater, ProgressListener listener, int kind) {
        this.kind = kind;
        // Kind 1 loads film watch states; every other kind, 0 included, takes the default branch
        // and loads channel display states.
        switch (kind) {
            default: {
                this.owner = updater;
                this.pending = new ArrayList<>(updater.batchSize);
                this.processed = 0;
                this.listener = listener;
                ChaineTVDao dao = updater.channelDao;
                long userId = updater.userId;
                long profileId = updater.playlistId;
                ArrayList<ChannelDisplayState> list = dao.findDisplayStates(userId, profileId);
                this.itemsByKey = new HashMap<>(list.size());
                this.keys = new HashSet<>();
                Iterator<ChannelDisplayState> it = list.iterator();
                while (it.hasNext()) {
                    ChannelDisplayState entryData = it.next();
                    this.itemsByKey.put(entryData.id, entryData);
                    this.keys.add(entryData.id);
                }
                String status = updater.context.getString(R.string.update_channels_preparation);
                // Preparation reports 20 for channels, the start of their band.
                listener.reportProgress(20, status);
                // Passes total -1 and false here; finish later passes the processed count twice
                // and true.
                M3uPlaylistUpdater.reportProgress(listener, "channels", 0, -1, false, status);
                return;
            }
            case 1: {
                this.owner = updater;
                this.pending = new ArrayList<>(updater.batchSize);
                this.processed = 0;
                this.listener = listener;
                FilmDao dao = updater.filmDao;
                long userId = updater.userId;
                long profileId = updater.playlistId;
                ArrayList<PositionInfo> list = dao.listWatchStates(userId, profileId);
                this.itemsByKey = new HashMap<>(list.size());
                this.keys = new HashSet<>();
                Iterator<PositionInfo> it = list.iterator();
                while (it.hasNext()) {
                    PositionInfo positionInfo = it.next();
                    this.itemsByKey.put(positionInfo.index, positionInfo);
                    this.keys.add(positionInfo.index);
                }
                String status = updater.context.getString(R.string.update_films_preparation);
                // Films start at 40, where the channel band ends.
                listener.reportProgress(40, status);
                M3uPlaylistUpdater.reportProgress(listener, "films", 0, -1, false, status);
                return;
            }
        }
    }

    public void finish() {
        switch (this.kind) {
            case 0: {
                // Flushing first writes the final partial batch before the leftover ids are
                // handled.
                if (!this.pending.isEmpty()) {
                    flushBatch();
                }
                // Keys still left were not seen in the new playlist and are removed
                if (!this.keys.isEmpty()) {
                    this.owner.protectCustomGroupIds("LIVE", "[M3U][Channels][Streaming]", this.keys);
                    // Copies the set into a list for the DAO call, after protectCustomGroupIds has
                    // had the set.
                    ArrayList deletions = new ArrayList(this.keys);
                    this.owner.channelDao.deleteListChunked(this.owner.userId, this.owner.playlistId, deletions);
                }
                String status = this.owner.context.getString(R.string.update_channels_completed);
                this.listener.reportProgress(40, status);
                ProgressListener progressListener = this.listener;
                int i = this.processed;
                M3uPlaylistUpdater.reportProgress(progressListener, "channels", i, i, true, status);
                return;
            }
            default: {
                if (!this.pending.isEmpty()) {
                    flushBatch();
                }
                if (!this.keys.isEmpty()) {
                    this.owner.protectCustomGroupIds("VOD", "[M3U][Films][Streaming]", this.keys);
                    ArrayList deletions = new ArrayList(this.keys);
                    // Leftover film ids go to updateAllInChunks rather than to a delete call.
                    this.owner.filmDao.updateAllInChunks(this.owner.userId, this.owner.playlistId, deletions);
                }
                String status = this.owner.context.getString(R.string.update_films_completed);
                this.listener.reportProgress(60, status);
                ProgressListener progressListener = this.listener;
                int i = this.processed;
                M3uPlaylistUpdater.reportProgress(progressListener, "films", i, i, true, status);
                return;
            }
        }
    }

    public void flushBatch() {
        switch (this.kind) {
            case 0: {
                ArrayList batch = this.pending;
                // If the insert throws, pending is not cleared and the error is rethrown
                // unchecked, with the section named.
                try {
                    M3uPlaylistUpdater.insertBatches(batch, new CallbackDispatcher(this.owner.channelDao, 14), "[Streaming][Channels]");
                    this.pending.clear();
                    // Adds one point per 500 rows, capped at 20: 4000 rows give 20 + 8 = 28, and
                    // 10000 or more give 40.
                    int progress = 20 + Math.min(20, this.processed / 500);
                    // Fills the localized template with the processed count, using the default
                    // locale.
                    String status = String.format(Locale.getDefault(), this.owner.context.getString(R.string.text_chaines_tv_traitees), Integer.valueOf(this.processed));
                    this.listener.reportProgress(progress, status);
                    ProgressListener progressListener = this.listener;
                    int i = this.processed;
                    M3uPlaylistUpdater.reportProgress(progressListener, "channels", i, -1, false, status);
                    return;
                } catch (Exception e) {
                    throw new RuntimeException("Failed to insert channel batch", e);
                }
            }
            default: {
                ArrayList batch2 = this.pending;
                try {
                    M3uPlaylistUpdater.insertBatches(batch2, new CallbackDispatcher(this.owner.filmDao, 17), "[Streaming][Films]");
                    this.pending.clear();
                    // Adds one point per 400 rows, capped at 15: 2000 rows give 45, and 6000 or
                    // more give 55, below the 60 that finish reports.
                    int progress2 = 40 + Math.min(15, this.processed / 400);
                    String status2 = String.format(Locale.getDefault(), this.owner.context.getString(R.string.text_films_traites), Integer.valueOf(this.processed));
                    this.listener.reportProgress(progress2, status2);
                    ProgressListener progressListener2 = this.listener;
                    int i2 = this.processed;
                    M3uPlaylistUpdater.reportProgress(progressListener2, "films", i2, -1, false, status2);
                    return;
                } catch (Exception e2) {
                    throw new RuntimeException("Failed to insert film batch", e2);
                }
            }
        }
    }
}
