/*
 * Saves a film's playback position by upserting a progress row tagged with the activity's
 * activeSeriesId and activeEpisodeId. A locked database gets up to three attempts, and a sync push
 * follows only a successful write. If at least a minute was watched, it also inserts a history
 * record and requests a history push. If the film is marked watched, it posts a follow-up to
 * activity.handler. The task sleeps between retries and logs every error instead of throwing it.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import androidx.media3.exoplayer.audio.m_2;

import json.JsonFieldUtils;
import app.sync.GroupDaoImpl;
import app.sync.SyncTrigger;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.Date;

public final class SavePlaybackProgressTask implements Runnable {

    public final VideoPlayerActivity activity;
    public final int filmId;
    public final long progressMs;
    public final long durationMs;
    /**
     * Stored as the progress row's watched flag and the history row's finished flag. It also
     * decides whether the follow-up is posted.
     */
    public final boolean watched;
    /**
     * Used only to decide whether a history row is written. The history row itself records
     * progressMs.
     */
    public final long watchedDurationMs;

    public SavePlaybackProgressTask(VideoPlayerActivity activity, int filmId, long progressMs, long durationMs, boolean watched, long watchedDurationMs) {
        this.activity = activity;
        this.filmId = filmId;
        this.progressMs = progressMs;
        this.durationMs = durationMs;
        this.watched = watched;
        this.watchedDurationMs = watchedDurationMs;
    }

    @Override
    public final void run() {
        long progressMs = this.progressMs;
        long durationMs = this.durationMs;
        boolean watched = this.watched;
        String[] unused = VideoPlayerActivity.FORCED_KEYWORDS;
        VideoPlayerActivity activity = this.activity;
        StringBuilder sb = new StringBuilder();
        sb.append("savePlaybackProgressWithBroadcast (Executor Film) - Début sauvegarde pour FilmID: ");
        int filmId = this.filmId;
        sb.append(filmId);
        sb.append(" User: ");
        sb.append(activity.activeSeriesId);
        sb.append(" Playlist: ");
        m_2.u(sb, activity.activeEpisodeId, "VideoPlayerActivity");
        try {
            AppDatabase appDatabase = AppDatabase.getInstance(activity.getApplicationContext());
            // The activity's current ids are read at save time and become the user and playlist of
            // the progress row.
            long userId = activity.activeSeriesId;
            long playlistId = activity.activeEpisodeId;
            FilmProgressEntity filmProgressEntity = new FilmProgressEntity(userId, playlistId, filmId, progressMs, durationMs, watched);
            Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Préparation upsert FilmProgress: FilmID=" + filmProgressEntity.getFilmId() + " Prog=" + filmProgressEntity.getProgress() + " Dur=" + filmProgressEntity.getDuration() + " Vu=" + filmProgressEntity.isWatched());
            boolean saved = false;
            // Trace of the retry loop: attempt 1 locked, sleep 200 ms; attempt 2 locked, sleep 400
            // ms; attempt 3 locked, the final error is logged with no sleep. That is at most 600
            // ms of waiting.
            long retryDelayMs = 200;
            int attempt = 1;
            // Up to 3 attempts while the database is locked, doubling the delay each time
            while (attempt <= 3) {
                try {
                    appDatabase.filmProgressDao().upsert(filmProgressEntity);
                } catch (SQLiteDatabaseLockedException e) {
                    Log.w("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Tentative " + attempt + "/" + 3 + " - BDD verrouillée, retry dans " + retryDelayMs + "ms");
                    if (attempt < 3) {
                        try {
                            Thread.sleep(retryDelayMs);
                            retryDelayMs *= 2;
                        } catch (InterruptedException interrupted) {
                            // The interrupt flag is restored and retrying stops, so saved stays
                            // false.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    } else {
                        Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Échec final après " + 3 + " tentatives", e);
                    }
                    attempt++;
                    continue;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Erreur non-SQLite", e);
                    break;
                }
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Upsert FilmProgress réussi pour FilmID: " + filmId);
                // Reached only after the upsert returns normally, so a failed save never requests
                // a push.
                GroupDaoImpl.getInstance(activity.getApplicationContext()).requestPush(SyncTrigger.PLAYBACK_PROGRESS);
                saved = true;
                break;
            }
            // Logged whenever the loop exits without success, whether from exhausted retries, an
            // interrupt or a non-lock error.
            if (!saved) {
                Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Impossible de sauvegarder après " + 3 + " tentatives");
            }
            // The threshold is 60000 ms, one minute. A value of 59999 skips history. This runs
            // whether or not the progress save succeeded.
            if (this.watchedDurationMs >= 60000) {
                try {
                    WatchHistoryEntity watchHistoryEntity = new WatchHistoryEntity();
                    watchHistoryEntity.setUserId(activity.activeSeriesId);
                    watchHistoryEntity.setPlaylistId(activity.activeEpisodeId);
                    watchHistoryEntity.setContentType("MOVIE");
                    watchHistoryEntity.setContentId(String.valueOf(filmId));
                    watchHistoryEntity.setWatchedAt(new Date().getTime());
                    // The watched duration stored here is the playback position progressMs, not
                    // watchedDurationMs.
                    watchHistoryEntity.setDurationWatched(progressMs);
                    watchHistoryEntity.setTotalDuration(durationMs);
                    watchHistoryEntity.setFinished(watched);
                    watchHistoryEntity.updatedAt = System.currentTimeMillis();
                    watchHistoryEntity.isDeleted = false;
                    // The row is inserted with dirty set, a fresh updatedAt and isDeleted false,
                    // and a HISTORY push is requested right after.
                    watchHistoryEntity.dirty = true;
                    appDatabase.watchHistoryDao().insert(watchHistoryEntity);
                    GroupDaoImpl.getInstance(activity.getApplicationContext()).requestPush(SyncTrigger.HISTORY);
                } catch (Exception e) {
                    // A history failure is logged here and does not undo the progress save.
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Erreur sauvegarde historique", e);
                }
            }
            if (watched) {
                // Posted to the activity's handler rather than run here, so it executes on that
                // handler's looper. It is posted even if the progress save failed.
                activity.handler.post(new PlayerActivityRunnable(activity, filmId, 2));
            }
        } catch (Exception e) {
            // Catches failures outside the inner handlers, such as obtaining the database
            // instance.
            Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Erreur sauvegarde BDD", e);
        }
        // The closing log runs on every path, because every exception is caught above.
        JsonFieldUtils.logWithValue(filmId, "savePlaybackProgressWithBroadcast (Executor Film) - Fin sauvegarde pour FilmID: ", "VideoPlayerActivity");
    }
}
