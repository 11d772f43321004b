/*
 * Saves an episode's playback progress to the local database, asks GroupDaoImpl to push the
 * change, and, when the episode is watched, records its season and episode as the series' latest.
 * Mode 0 then broadcasts the saved values under the action episode_progress_updated. Any other
 * mode logs each step and posts a VideoPlaybackRunnable to the activity's handler. That hand-off
 * through the handler suggests run itself executes off that handler's thread.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import androidx.media3.exoplayer.audio.m_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.sync.GroupDaoImpl;
import app.sync.SyncTrigger;

import java.util.Date;

public final class ProgressSaveTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final String episodeId;
    public final int episode;
    public final int mode;
    public final long progress;
    public final long duration;
    /**
     * Decides whether the series record is touched at all; false saves only the episode row.
     */
    public final boolean watched;
    /**
     * Parsed to an int only when watched is true, and it must be positive for the series record to
     * be written.
     */
    public final String serieId;
    /**
     * Season and episode may be -1; the default mode then skips the series update, but mode 0 does
     * not check them.
     */
    public final int season;

    public ProgressSaveTask(VideoPlayerActivity activity, String episodeId, long progress, long duration, boolean watched, String serieId, int season, int episode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.watched = watched;
        this.serieId = serieId;
        this.season = season;
        this.episode = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int seasonNumber;
        String serieId = this.serieId;
        switch (this.mode) {
            case 0: {
                String episodeId = this.episodeId;
                long progress = this.progress;
                long duration = this.duration;
                boolean watched = this.watched;
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = this.activity;
                videoPlayerActivity.getClass();
                try {
                    AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    // activeSeriesId and activeEpisodeId are read when the task runs, not when it
                    // was built, so a change in the activity before then files the row under the
                    // new values.
                    database.getEpisodeProgressDao().upsertEpisodeProgress(new EpisodeProgressEntity(videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId, episodeId, progress, duration, watched));
                    // Mode 0 requests the push with PLAYBACK_END, while the default mode uses
                    // PLAYBACK_PROGRESS.
                    GroupDaoImpl.getInstance(videoPlayerActivity.getApplicationContext()).requestPush(SyncTrigger.PLAYBACK_END);
                    if (watched) {
                        try {
                            // A non-numeric id such as "abc" throws, which the catch below logs,
                            // and the broadcast still goes out. An id of 0 or less skips the
                            // series update without logging.
                            int parsedSerieId = Integer.parseInt(serieId);
                            if (parsedSerieId > 0) {
                                // An existing record is looked up first so an update keeps its
                                // other fields; a new entity is built only when none exists.
                                SerieProgressEntity serieProgress = database.getSerieProgressDao().getSerieProgress(parsedSerieId, videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId);
                                int seasonValue = this.season;
                                int episodeValue = this.episode;
                                if (serieProgress == null) {
                                    serieProgress = new SerieProgressEntity(videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId, parsedSerieId, seasonValue, episodeValue, watched);
                                } else {
                                    serieProgress.setLastSeasonWatched(seasonValue);
                                    serieProgress.setLastEpisodeWatched(episodeValue);
                                    serieProgress.setWatched(watched);
                                    // Only the update path sets the last watched date here; a new
                                    // entity keeps whatever its constructor sets.
                                    serieProgress.setLastWatchedDate(new Date());
                                }
                                database.getSerieProgressDao().upsertSerieProgress(serieProgress);
                                Log.d("VideoPlayerActivity", "(playNewEpisode) SerieProgress mis à jour pour " + parsedSerieId);
                            }
                        } catch (NumberFormatException e) {
                            Log.e("VideoPlayerActivity", "(playNewEpisode) Err parse SerieID pour SerieProgress: " + serieId);
                        }
                    }
                    // The broadcast carries the same values just written, so listeners receive
                    // exactly what was saved.
                    Intent intent = new Intent("episode_progress_updated");
                    intent.putExtra("episodeId", episodeId);
                    intent.putExtra("progress", progress);
                    intent.putExtra("duration", duration);
                    intent.putExtra("isWatched", watched);
                    LocalBroadcastManager.getInstance(videoPlayerActivity).sendBroadcast(intent);
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "(playNewEpisode) Erreur sauvegarde BDD", e);
                    return;
                }
            }
            default: {
                long progress = this.progress;
                long duration = this.duration;
                boolean watched = this.watched;
                String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = this.activity;
                videoPlayerActivity.getClass();
                String episodeId = this.episodeId;
                StringBuilder builder = new StringBuilder("savePlaybackProgressWithBroadcast (Executor Ep.) - Début sauvegarde pour EpID: ");
                m_2.u(builder.append(episodeId).append(" User: ").append(videoPlayerActivity.activeSeriesId).append(" Playlist: "), videoPlayerActivity.activeEpisodeId, "VideoPlayerActivity");
                try {
                    AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    EpisodeProgressEntity episodeProgressEntity = new EpisodeProgressEntity(videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId, episodeId, progress, duration, watched);
                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Préparation upsert EpisodeProgress: EpID=" + episodeProgressEntity.getEpisodeId() + " Prog=" + episodeProgressEntity.getProgress() + " Dur=" + episodeProgressEntity.getDuration() + " Vu=" + episodeProgressEntity.isWatched());
                    database.getEpisodeProgressDao().upsertEpisodeProgress(episodeProgressEntity);
                    GroupDaoImpl.getInstance(videoPlayerActivity.getApplicationContext()).requestPush(SyncTrigger.PLAYBACK_PROGRESS);
                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Upsert EpisodeProgress réussi pour EpID: " + episodeId);
                    // Unlike mode 0, this branch also needs a non-null serieId and a season and
                    // episode other than -1. The assignment inside the condition captures season
                    // only once the earlier checks pass; season 2 and episode -1 skip the update.
                    if (watched && serieId != null && (seasonNumber = this.season) != -1 && this.episode != -1) {
                        Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Épisode marqué comme vu, mise à jour SerieProgress pour SerieID: ".concat(serieId));
                        try {
                            int parsedSerieId = Integer.parseInt(serieId);
                            if (parsedSerieId > 0) {
                                SerieProgressEntity serieProgress = database.getSerieProgressDao().getSerieProgress(parsedSerieId, videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId);
                                int episodeNumber = this.episode;
                                if (serieProgress == null) {
                                    // New records are written with watched true, which matches the
                                    // flag, since this branch runs only when watched is true.
                                    serieProgress = new SerieProgressEntity(videoPlayerActivity.activeSeriesId, videoPlayerActivity.activeEpisodeId, parsedSerieId, seasonNumber, episodeNumber, true);
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Création nouvelle SerieProgress.");
                                } else {
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Mise à jour SerieProgress existante. Ancien: S" + serieProgress.getLastSeasonWatched() + "E" + serieProgress.getLastEpisodeWatched() + " Vu:" + serieProgress.isWatched());
                                    serieProgress.setLastSeasonWatched(seasonNumber);
                                    serieProgress.setLastEpisodeWatched(episodeNumber);
                                    serieProgress.setWatched(true);
                                    serieProgress.setLastWatchedDate(new Date());
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Nouveau: S" + serieProgress.getLastSeasonWatched() + "E" + serieProgress.getLastEpisodeWatched() + " Vu:" + serieProgress.isWatched());
                                }
                                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Préparation upsert SerieProgress pour SerieID: " + parsedSerieId);
                                database.getSerieProgressDao().upsertSerieProgress(serieProgress);
                                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Upsert SerieProgress réussi pour SerieID: " + parsedSerieId);
                            }
                        } catch (NumberFormatException e) {
                            Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Impossible de parser serieId pour mettre à jour SerieProgress: ".concat(serieId));
                        }
                    }
                    // Reached only after the episode upsert succeeded; the result goes back
                    // through the activity's handler rather than being applied on this thread.
                    videoPlayerActivity.handler.post(new VideoPlaybackRunnable(videoPlayerActivity, episodeId, progress, duration, watched));
                } catch (Exception e) {
                    // A failure skips the post, so no UI update is sent for a save that failed;
                    // the final log below runs in both cases.
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Erreur sauvegarde BDD", e);
                }
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Fin sauvegarde pour EpID: " + episodeId);
                return;
            }
        }
    }
}
