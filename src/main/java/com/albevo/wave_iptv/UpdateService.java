package com.albevo.wave_iptv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.media3.exoplayer.audio.DispatchRunnable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.albevo.wave_iptv.workers.UpdateWorker;

import app.auth.SessionManager;

/**
 * Content update service (manual update, status broadcasts, stop action) and the scheduling entry
 * point that the import and the playlist settings call. The update itself runs in UpdateWorker;
 * the service queues it, keeps the last status for bound clients and relays it as broadcasts.
 */
public class UpdateService extends Service {

    public static final String ACTION_UPDATE = "com.albevo.wave_iptv.UPDATE_ACTION";
    public static final String ACTION_STOP = "com.albevo.wave_iptv.STOP_UPDATE";
    public static final String ACTION_STATUS = "com.albevo.wave_iptv.UPDATE_STATUS";
    public static final String ACTION_COMPLETE = "com.albevo.wave_iptv.UPDATE_COMPLETE";
    public static final String MANUAL_WORK = "manual_update";

    /** Bound clients reach the running service through this binder. */
    public final class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    public volatile boolean updating = false;
    public volatile String lastStatus = "";
    public volatile int lastProgress = 0;

    /**
     * Re-plans the scheduled updates of the active profile's playlists with the interval of the
     * settings (auto_update_interval_hours, 24 by default; DispatchRunnable clamps it).
     */
    public static void scheduleAutoUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int hours = prefs.getInt("auto_update_interval_hours", 24);
        Log.d("UpdateService", "scheduleAutoUpdate: interval " + hours + " h");
        // One WorkManager request per enabled playlist (DispatchRunnable kind 14).
        new Thread(new DispatchRunnable(context, hours, 14)).start();
    }

    public boolean isUpdating() {
        return updating;
    }

    /** Whether an update is running (batches are processed only then). */
    public boolean isActive() {
        return updating;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP.equals(action)) {
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(MANUAL_WORK);
            updating = false;
            batchState.set(true);
            updateProgress(0, null, getString(com.apollogroup.tvplayer.R.string.update_cancelled));
            sendComplete(false, lastStatus);
            stopSelf(startId);
        } else if (ACTION_UPDATE.equals(action)) {
            startUpdate(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Queues one update of the active playlist. With only the EPG asked for, the worker runs its
     * EPG scope; otherwise it goes through films, series and channels, then the EPG.
     */
    private void startUpdate(Intent intent) {
        SessionManager session = SessionManager.getInstance(this);
        boolean onlyEpg = intent.getBooleanExtra("update_epg", true)
                && !intent.getBooleanExtra("update_films", true)
                && !intent.getBooleanExtra("update_series", true)
                && !intent.getBooleanExtra("update_channels", true);
        getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("keep_favorites", intent.getBooleanExtra("keep_favorites", true))
                .apply();
        Data.Builder data = new Data.Builder()
                .putLong("user_id", session.getActiveUserId())
                .putLong("playlist_id", session.getActivePlaylistId())
                .putBoolean("is_follow_up", true);
        if (onlyEpg) {
            data.putString("forced_content_type", "EPG");
        }
        batchOptions = new nb.UpdateOptions(intent.getBooleanExtra("update_films", true), intent.getBooleanExtra("update_series", true),
                intent.getBooleanExtra("update_channels", true), intent.getBooleanExtra("update_epg", true),
                intent.getBooleanExtra("keep_favorites", true), false, true);
        batchState.set(false);
        getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(runEnd);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(data.build())
                .addTag(MANUAL_WORK)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(MANUAL_WORK, ExistingWorkPolicy.REPLACE, request);
        updating = true;
        updateProgress(0, null, getString(com.apollogroup.tvplayer.R.string.update_preparation));
    }

    /** Stores the status for bound clients and broadcasts it. */
    public void updateProgress(int percent, String type, String message) {
        lastProgress = percent;
        lastStatus = message != null ? message : "";
        Intent status = new Intent(ACTION_STATUS);
        status.setPackage(getPackageName());
        status.putExtra("status", lastStatus);
        status.putExtra("progress", percent);
        if (type != null) {
            status.putExtra("type", type);
        }
        sendBroadcast(status);
    }

    /** Whether the running update should go on (false once a stop was asked for). */
    public boolean shouldContinueUpdate() {
        return updating;
    }

    /**
     * The run ends where UpdateWorker clears both IPTVPrefs flags: markAllTypesCompleted after the
     * last type of the chain (its follow-ups included), or reportFailure. The completion goes once.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener runEnd = this::onPreferenceChanged;

    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (!updating || !"is_updating".equals(key) || prefs.getBoolean("is_updating", true)
                || prefs.getBoolean("is_auto_update_in_progress", true)) {
            return;
        }
        prefs.unregisterOnSharedPreferenceChangeListener(runEnd);
        updating = false;
        lastStatus = prefs.getString("last_update_status", "");
        lastProgress = prefs.getInt("last_update_progress", 0);
        sendComplete(!getString(com.apollogroup.tvplayer.R.string.update_completed_failed).equals(lastStatus), lastStatus);
    }

    private void sendComplete(boolean success, String message) {
        Intent done = new Intent(ACTION_COMPLETE);
        done.setPackage(getPackageName());
        done.putExtra("success", success);
        done.putExtra("message", message);
        sendBroadcast(done);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Start flags of an update run requested without options. */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * What the multi-playlist auto-updates were planned from: the interval and, for each
     * playlist, its id, enabled flag and time. A different value means the plan changed.
     */
    public static String buildMultiSignature(SharedPreferences prefs, java.util.List<?> playlists, int intervalHours) {
        StringBuilder sb = new StringBuilder().append(intervalHours);
        for (Object playlist : playlists) {
            long id = ((com.albevo.wave_iptv.entity.PlaylistEntity) playlist).playlistId;
            sb.append('|').append(id)
                    .append(':').append(prefs.getBoolean("auto_update_multi_enabled_" + id, false))
                    .append(':').append(prefs.getInt("auto_update_multi_hour_" + id, 4))
                    .append(':').append(prefs.getInt("auto_update_multi_minute_" + id, 0));
        }
        return sb.toString();
    }

    /** First run at hour:minute after now, stepping by the interval (24 h: the same time tomorrow). */
    public static long nextRunTime(java.util.Calendar now, int hour, int minute, int intervalHours) {
        java.util.Calendar run = (java.util.Calendar) now.clone();
        run.set(java.util.Calendar.HOUR_OF_DAY, hour);
        run.set(java.util.Calendar.MINUTE, minute);
        run.set(java.util.Calendar.SECOND, 0);
        run.set(java.util.Calendar.MILLISECOND, 0);
        long step = Math.max(1, intervalHours) * 3600000L;
        long time = run.getTimeInMillis();
        while (time <= now.getTimeInMillis()) {
            time += step;
        }
        return time;
    }

    /** Database of the service, opened on a background thread when the service starts. */
    public AppDatabase database;

    /** Writes the editor's changes at once (commit), so they are stored before the caller goes on. */
    public static boolean commitPreferences(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    // --- streamed provider lists (ProcessingCallback) -------------------------------------------

    /** Application context the batches read strings and the database with. */
    public Context appContext;
    /** What the running update refreshes (films, series, channels); all of them when not set. */
    public nb.UpdateOptions batchOptions;
    /** Set once the running update is to stop: the next batch reports an interruption. */
    public final java.util.concurrent.atomic.AtomicBoolean batchState = new java.util.concurrent.atomic.AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /** First import of a provider list: every row of the batch is written. False once stopped. */
    public boolean processPrimaryBatch(java.util.ArrayList items, java.util.HashMap groupIndex, java.util.Map categoryMap,
                                       java.util.HashMap existingIndex, java.util.HashSet filmKeys, java.util.HashSet seriesKeys,
                                       java.util.HashSet liveKeys, java.util.ArrayList filmEntities, java.util.ArrayList seriesEntities,
                                       java.util.ArrayList liveEntities, int[] filmCounts, int[] seriesCounts, int[] liveCounts,
                                       int[] progressCounts, int read, int maxCount, Context context,
                                       com.albevo.wave_iptv.dao.ContentHashDao hashDao, UpdateService progressSink,
                                       nb.UpdateOptions options, java.util.concurrent.atomic.AtomicBoolean stop) {
        return processBatch(items, groupIndex, categoryMap, existingIndex, filmKeys, seriesKeys, liveKeys, filmEntities, seriesEntities,
                liveEntities, filmCounts, seriesCounts, liveCounts, progressCounts, read, maxCount, context, hashDao, progressSink,
                options, stop, false);
    }

    /**
     * Refresh of a provider list already imported: rows whose content hash equals the stored one
     * (existingIndex, "type:id" to hash) are only marked as still present. False once stopped.
     */
    public boolean processSecondaryBatch(java.util.ArrayList items, java.util.HashMap groupIndex, java.util.Map categoryMap,
                                         java.util.HashMap existingIndex, java.util.HashSet filmKeys, java.util.HashSet seriesKeys,
                                         java.util.HashSet liveKeys, java.util.ArrayList filmEntities, java.util.ArrayList seriesEntities,
                                         java.util.ArrayList liveEntities, int[] filmCounts, int[] seriesCounts, int[] liveCounts,
                                         int[] progressCounts, int read, int maxCount, Context context,
                                         com.albevo.wave_iptv.dao.ContentHashDao hashDao, UpdateService progressSink,
                                         nb.UpdateOptions options, java.util.concurrent.atomic.AtomicBoolean stop) {
        return processBatch(items, groupIndex, categoryMap, existingIndex, filmKeys, seriesKeys, liveKeys, filmEntities, seriesEntities,
                liveEntities, filmCounts, seriesCounts, liveCounts, progressCounts, read, maxCount, context, hashDao, progressSink,
                options, stop, true);
    }

    /**
     * One batch of Xtream rows (JSON objects) of the active playlist: live and VOD streams by their
     * stream_type, series by their series_id. Each kept row's id goes into its keys set; rows to
     * write are staged in the entity lists and written with their hashes at the end of the batch
     * (counts[0] = rows written). Groups come from groupIndex ("TYPE|categoryId"), category names
     * from categoryMap. progressCounts[0] follows the rows read; progress goes to progressSink.
     */
    @SuppressWarnings("unchecked")
    private boolean processBatch(java.util.ArrayList items, java.util.HashMap groupIndex, java.util.Map categoryMap,
                                 java.util.HashMap existingIndex, java.util.HashSet filmKeys, java.util.HashSet seriesKeys,
                                 java.util.HashSet liveKeys, java.util.ArrayList filmEntities, java.util.ArrayList seriesEntities,
                                 java.util.ArrayList liveEntities, int[] filmCounts, int[] seriesCounts, int[] liveCounts,
                                 int[] progressCounts, int read, int maxCount, Context context,
                                 com.albevo.wave_iptv.dao.ContentHashDao hashDao, UpdateService progressSink,
                                 nb.UpdateOptions options, java.util.concurrent.atomic.AtomicBoolean stop, boolean onlyChanged) {
        if (stop != null && stop.get()) {
            return false;
        }
        SessionManager session = SessionManager.getInstance(context);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        AppDatabase db = AppDatabase.getInstance(context);
        com.albevo.wave_iptv.entity.PlaylistEntity playlist = db.playlistDao().findById(playlistId);
        if (playlist == null) {
            return false;
        }
        app.tmdb.ApiClient urls = new app.tmdb.ApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
        java.util.ArrayList<com.albevo.wave_iptv.entity.ContentHashEntity> hashes = new java.util.ArrayList<>();
        for (Object row : items) {
            if (stop != null && stop.get()) {
                return false;
            }
            if (!(row instanceof org.json.JSONObject)) {
                continue;
            }
            org.json.JSONObject item = (org.json.JSONObject) row;
            String catId = item.optString("category_id", "");
            String name = item.optString("name", "");
            String type;
            int id;
            String hash;
            Object entity;
            if (item.has("series_id")) {
                if (options != null && !options.series) continue;
                type = "SERIE";
                id = item.optInt("series_id");
                seriesKeys.add(id);
                hash = app.util.AppUtils.computeSeriesHash(app.util.AppUtils.extractHashFields(item), item);
                SerieEntity serie = new SerieEntity();
                serie.id = id;
                serie.title = name;
                serie.nom = name;
                serie.plot = item.optString("plot", "");
                serie.coverUrl = item.optString("cover", "");
                serie.rating = item.optString("rating", "0");
                serie.dateAjout = app.util.DateFormatter.parseTimestamp(item.optString("last_modified", ""));
                entity = serie;
            } else if ("movie".equals(item.optString("stream_type"))) {
                if (options != null && !options.films) continue;
                type = "VOD";
                id = item.optInt("stream_id");
                filmKeys.add(id);
                hash = app.util.AppUtils.computeFilmHash(app.util.AppUtils.extractHashFields(item), item);
                FilmEntity film = new FilmEntity();
                film.id = id;
                film.name = name;
                film.plot = item.optString("plot", item.optString("description", ""));
                film.streamUrl = urls.buildVodStreamUrl(id);
                film.logoUrl = item.optString("stream_icon", "");
                film.rating = item.optString("rating", "0");
                film.containerExtension = item.optString("container_extension", "");
                film.addedTimestamp = app.util.DateFormatter.parseTimestamp(item.optString("added", ""));
                entity = film;
            } else {
                if (options != null && !options.channels) continue;
                type = "LIVE";
                id = item.optInt("stream_id");
                liveKeys.add(id);
                hash = app.util.AppUtils.computeChannelHash(item);
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = id;
                channel.setName(name);
                channel.url = urls.buildLiveStreamUrl(id);
                channel.setLogoUrl(item.optString("stream_icon", ""));
                channel.setTvgId(app.util.AppUtils.resolveTvgId(item.optString("epg_channel_id", null), item.optString("tvg_id", null), name, Integer.toString(id)));
                channel.tvArchive = item.optInt("tv_archive", 0);
                channel.tvArchiveDuration = item.optInt("tv_archive_duration", 0);
                channel.dateAjout = app.util.DateFormatter.parseTimestamp(item.optString("added", ""));
                entity = channel;
            }
            if (onlyChanged && hash != null && hash.equals(existingIndex.get(type + ":" + id))) {
                continue;
            }
            com.albevo.wave_iptv.entity.GroupEntity group = (com.albevo.wave_iptv.entity.GroupEntity) groupIndex.get(app.ui.PlaylistLoadTask.groupKey(catId, type));
            Long groupId = group != null ? group.getId() : null;
            int groupOrder = group != null ? group.getOrder() : 9999;
            Object categoryName = categoryMap.get(catId);
            if (entity instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) entity;
                serie.userId = userId;
                serie.playlistId = playlistId;
                serie.groupId = groupId;
                serie.categoryId = catId;
                serie.groupOrder = groupOrder;
                seriesEntities.add(serie);
            } else if (entity instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) entity;
                film.userId = userId;
                film.playlistId = playlistId;
                film.groupId = groupId;
                film.categoryId = catId;
                film.groupOrder = groupOrder;
                if (categoryName != null) {
                    film.groupName = categoryName.toString();
                }
                filmEntities.add(film);
            } else {
                ChaineTVEntity channel = (ChaineTVEntity) entity;
                channel.userId = userId;
                channel.playlistId = playlistId;
                channel.groupId = groupId;
                channel.setCategoryId(catId);
                channel.groupOrder = groupOrder;
                if (categoryName != null) {
                    channel.groupName = categoryName.toString();
                }
                liveEntities.add(channel);
            }
            com.albevo.wave_iptv.entity.ContentHashEntity contentHash = new com.albevo.wave_iptv.entity.ContentHashEntity();
            contentHash.contentType = "SERIE".equals(type) ? "serie" : "VOD".equals(type) ? "film" : "channel";
            contentHash.contentId = id;
            contentHash.userId = userId;
            contentHash.playlistId = playlistId;
            contentHash.hash = hash;
            contentHash.lastChecked = new java.util.Date();
            hashes.add(contentHash);
        }
        db.runInTransaction(() -> {
            if (!filmEntities.isEmpty()) db.getFilmDao().insertAll(filmEntities);
            if (!seriesEntities.isEmpty()) db.getSerieDao().insertAll(seriesEntities);
            if (!liveEntities.isEmpty()) db.getChaineTVDao().insertAll(liveEntities);
            if (!hashes.isEmpty()) hashDao.insertAll(hashes);
        });
        filmCounts[0] += filmEntities.size();
        seriesCounts[0] += seriesEntities.size();
        liveCounts[0] += liveEntities.size();
        filmEntities.clear();
        seriesEntities.clear();
        liveEntities.clear();
        progressCounts[0] = Math.max(progressCounts[0], read);
        int percent = maxCount > 0 ? Math.min(100, progressCounts[0] * 100 / maxCount) : 0;
        if (progressSink != null) {
            progressSink.updateProgress(percent, null, progressCounts[0] + (maxCount > 0 ? " / " + maxCount : ""));
        }
        return stop == null || !stop.get();
    }
}
