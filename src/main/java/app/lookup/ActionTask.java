/*
 * Runs one of several background jobs, chosen by kind. Each constructor fixes kind and decides
 * what the shared target, payload and executor fields hold. Kind 0 and the default branch pass
 * channel ids to the channel DAO's updateName and add the returned counts into an int[] holder.
 * Kind 1 resolves the group an activity should open with. Kind 2 picks the episode to resume and
 * starts the player. Kind 3 deletes a film's or series' progress and history. Results reach the
 * screen only through runOnUiThread, and kinds 2 and 3 shut down the ExecutorService they were
 * given once their work ends.
 */
package app.lookup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.sync.GroupDaoImpl;
import app.ui.FilmsIntentRunnable;
import app.ui.FilmsStringRunnable;
import app.ui.SerieLoadTask;
import app.ui.TaskRunnable2;
import app.util.AppUtils;
import app.util.MultiHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Background work selected by kind: EPG id remapping, initial group loading, series resume,
 * history removal and onboarding EPG remapping.
 */
public final class ActionTask implements Runnable {
    /**
     * Selects the branch of run(). The three typed constructors fix it at 0, 1 or 2; the generic
     * constructor takes it from the caller, and any value other than 0 to 3 runs the default
     * branch.
     */
    public final int kind;
    /**
     * Its runtime type must match the kind (EpgMatchRepository, FilmsActivity or
     * AppIntroActivity), or the cast in run() throws ClassCastException.
     */
    public final Object target;
    public final Object payload;
    public final long userId;
    public final long playlistId;
    /**
     * Meaning depends on kind: an int[] counter for kind 0 and the default branch, the group key
     * string for kind 1, and an ExecutorService for kinds 2 and 3.
     */
    public final Object executor;

    /**
     * Kind 0: result needs at least one slot, because its first slot collects the counts returned
     * by updateName.
     */
    public ActionTask(EpgMatchRepository target, ArrayList payload, int[] result, long userId, long playlistId) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.executor = result;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    /**
     * Kind 1: payload is the requested content type, and secondaryPayload is the group key, name
     * or original name to look up.
     */
    public ActionTask(FilmsActivity target, String payload, long userId, String secondaryPayload, long playlistId) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.userId = userId;
        this.executor = secondaryPayload;
        this.playlistId = playlistId;
    }

    /**
     * Kind 2: the executor is shut down at the end of run(), even if the lookup fails.
     */
    public ActionTask(FilmsActivity target, long userId, long playlistId, SerieEntity payload, ExecutorService executor) {
        this.kind = 2;
        this.target = target;
        this.userId = userId;
        this.playlistId = playlistId;
        this.payload = payload;
        this.executor = executor;
    }

    /**
     * Generic form: the caller picks kind and must pass matching types. Kind 3 needs a
     * FilmsActivity and an ExecutorService. The default branch needs an AppIntroActivity, a
     * Map<Integer, String> payload and an int[] executor.
     */
    public ActionTask(AppCompatActivity target, Object payload, long userId, long playlistId, Object executor, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.userId = userId;
        this.playlistId = playlistId;
        this.executor = executor;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ArrayList<PairingCode> sessions = (ArrayList) payload;
                EpgMatchRepository _this = (EpgMatchRepository) target;
                for (PairingCode session : sessions) {
                    // A session is skipped when it is null, when ttlSeconds is not positive, or
                    // when its sanitized id is empty.
                    if (session != null && session.ttlSeconds > 0) {
                        String normalizedSessionId = AppUtils.sanitizeOrEmpty(session.sessionId);
                        if (TextUtils.isEmpty(normalizedSessionId)) {
                            continue;
                        }
                        int[] resultHolder = (int[]) executor;
                        // Counts add up across sessions, so the caller reads the total from
                        // resultHolder[0] after run() returns; for example, three sessions
                        // returning 1, 0 and 2 add 3.
                        resultHolder[0] += _this.db.getChaineTVDao().updateName(normalizedSessionId, userId, session.ttlSeconds, playlistId);
                    }
                }
                break;
            }
            case 1: {
                String typeStr = (String) payload;
                FilmsActivity _this = (FilmsActivity) target;
                String typeCode = com.albevo.wave_iptv.FilmsActivity.toDbContentType(typeStr);
                // Three lookups run in order: by key together with the DB type code, then by name,
                // then by original name. The first non-null result wins.
                GroupEntity allowed = _this.groupDao.findByKey(userId, (String) executor, typeCode);
                if (allowed == null) {
                    allowed = _this.groupDao.findByName(userId, (String) executor);
                }
                if (allowed == null) {
                    allowed = _this.groupDao.findByOriginalName(userId, (String) executor);
                }
                boolean isAllowed = false;
                if (allowed != null) {
                    String groupType = allowed.getType();
                    // "films" accepts a VOD group and "series" accepts a SERIE group; otherwise
                    // the type must equal the group type ignoring case. For example, typeStr
                    // "films" with group type "VOD" passes. A null typeStr throws here once a
                    // group has been found.
                    boolean typeMatches = ("films".equalsIgnoreCase(typeStr) && "VOD".equalsIgnoreCase(groupType))
                            || ("series".equalsIgnoreCase(typeStr) && "SERIE".equalsIgnoreCase(groupType))
                            || typeStr.equalsIgnoreCase(groupType);
                    if (typeMatches) {
                        Map<Long, Boolean> visibilityMap = _this.groupVisibilityDao.getVisibilityMap(playlistId);
                        Boolean visibility = visibilityMap.get(allowed.getId());
                        // A per-playlist visibility entry for the group id overrides the group's
                        // own flag; with no entry, isVisible() decides.
                        isAllowed = (visibility != null) ? visibility : allowed.isVisible();
                    }
                }
                // A visible, matching group is handed to TaskRunnable2 together with the section
                // name derived from its type. Otherwise FilmsStringRunnable receives only the type
                // string.
                if (isAllowed) {
                    Log.d("FilmsActivity", "loadInitialContent: chargement groupe explicite '" + (allowed.getCustomName() != null ? allowed.getCustomName() : allowed.getOriginalName()) + "' type=" + allowed.getType());
                    _this.runOnUiThread(new TaskRunnable2(_this, allowed, FilmsActivity.toSectionName(allowed.getType()), 7));
                } else {
                    Log.d("FilmsActivity", "loadInitialContent: groupe invalide/invisible ou type non concordant, recherche premier groupe visible pour type=" + typeStr);
                    _this.runOnUiThread(new FilmsStringRunnable(_this, typeStr, 1));
                }
                break;
            }
            case 2: {
                FilmsActivity _this = (FilmsActivity) target;
                SerieEntity serie = (SerieEntity) payload;
                EpisodeEntity episodeToPlay = null;
                // resumePos stays 0 unless an unfinished episode with saved progress is found;
                // only a positive value adds the resume extras below.
                long resumePos = 0L;
                try {
                    SerieProgressEntity progress = _this.database.getSerieProgressDao().findProgress(serie.seriesId, userId, playlistId);
                    // Series progress counts only when both the recorded season and the recorded
                    // episode are above 0.
                    if (progress != null && progress.getLastSeasonWatched() > 0 && progress.getLastEpisodeWatched() > 0) {
                        EpisodeEntity lastWatched = _this.database.getEpisodeDao().findEpisode(progress.getLastSeasonWatched(), progress.getLastEpisodeWatched(), userId, playlistId, String.valueOf(serie.seriesId));
                        if (lastWatched != null) {
                            EpisodeProgressEntity progressEpisode = _this.database.getEpisodeProgressDao().findProgress(userId, playlistId, lastWatched.id);
                            // If the last-watched episode has progress above 0 and is not marked
                            // watched, it resumes there. For example, progress 120000 with watched
                            // false gives resumePos 120000. Otherwise the episode after the
                            // recorded one is chosen.
                            if (progressEpisode != null && progressEpisode.getProgress() > 0 && !progressEpisode.isWatched()) {
                                episodeToPlay = lastWatched;
                                resumePos = progressEpisode.getProgress();
                            } else {
                                episodeToPlay = com.albevo.wave_iptv.FilmsActivity.findNextEpisode(_this.database, userId, playlistId, serie.seriesId, progress.getLastSeasonWatched(), progress.getLastEpisodeWatched());
                            }
                        }
                    }
                    // When there is no usable progress, or no next episode was found,
                    // findNextEpisode starts from season 0, episode 0.
                    if (episodeToPlay == null) {
                        episodeToPlay = com.albevo.wave_iptv.FilmsActivity.findNextEpisode(_this.database, userId, playlistId, serie.seriesId, 0, 0);
                    }
                    if (episodeToPlay != null) {
                        Intent intent = new Intent(_this, VideoPlayerActivity.class);
                        intent.putExtra("episodeId", episodeToPlay.id);
                        intent.putExtra("serieId", serie.seriesId);
                        intent.putExtra("episodeTitle", episodeToPlay.getTitle());
                        intent.putExtra("container_extension", episodeToPlay.getContainerExtension());
                        // The label joins serie.imdbId with season and episode, for example
                        // "<imdbId> - S2E5".
                        intent.putExtra("filmName", serie.imdbId + " - S" + episodeToPlay.season + "E" + episodeToPlay.episodeNum);
                        intent.putExtra("direct_episode_click", true);
                        intent.putExtra("userId", userId);
                        intent.putExtra("playlistId", playlistId);
                        // Server URL, username and password are copied from the launching intent
                        // when that intent carries them.
                        Intent fromIntent = _this.getIntent();
                        if (fromIntent != null) {
                            String sUrl = fromIntent.getStringExtra("serverUrl");
                            String uName = fromIntent.getStringExtra("username");
                            String pWord = fromIntent.getStringExtra("password");
                            if (sUrl != null) intent.putExtra("serverUrl", sUrl);
                            if (uName != null) intent.putExtra("username", uName);
                            if (pWord != null) intent.putExtra("password", pWord);
                        }
                        // Fall back to the stored credentials when the launching intent lacks any of them.
                        if (intent.getStringExtra("serverUrl") == null || intent.getStringExtra("username") == null || intent.getStringExtra("password") == null) {
                            // Stored values from helper.primary are applied only when non-empty.
                            // Each one overwrites its extra, even an extra already copied from the
                            // launching intent.
                            MultiHelper helper = MultiHelper.getInstance(_this);
                            SharedPreferences credPrefs = (SharedPreferences) helper.primary;
                            SharedPreferences profileCredPrefs = (SharedPreferences) helper.primary;
                            String sUrl = credPrefs.getString("serverUrl", "");
                            String uName = profileCredPrefs.getString("username", "");
                            String pWord = profileCredPrefs.getString("password", "");
                            if (sUrl != null && !sUrl.isEmpty()) intent.putExtra("serverUrl", sUrl);
                            if (uName != null && !uName.isEmpty()) intent.putExtra("username", uName);
                            if (pWord != null && !pWord.isEmpty()) intent.putExtra("password", pWord);
                        }
                        if (resumePos > 0) {
                            intent.putExtra("start_position", resumePos);
                            intent.putExtra("should_resume", true);
                        }
                        // The player is started on the UI thread. If no episode was found,
                        // SerieLoadTask runs with last argument 0; any exception in this block
                        // instead runs SerieLoadTask with last argument 1.
                        _this.runOnUiThread(new FilmsIntentRunnable(_this, intent, 2));
                    } else {
                        _this.runOnUiThread(new SerieLoadTask(_this, serie, userId, playlistId, 0));
                    }
                } catch (Exception e) {
                    _this.runOnUiThread(new SerieLoadTask(_this, serie, userId, playlistId, 1));
                }
                ((ExecutorService) executor).shutdown();
                break;
            }
            case 3: {
                FilmsActivity _this = (FilmsActivity) target;
                AppDatabase db = AppDatabase.getInstance(_this.getApplicationContext());
                Object item = payload;
                boolean removed = false;
                // For a film: the progress row is deleted, the MOVIE history entry for its local
                // id is updated, and its favorite flag is cleared.
                if (item instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) item;
                    String filmId = String.valueOf(film.localId);
                    db.getFilmProgressDao().deleteProgress(film.localId, userId, playlistId);
                    db.getWatchHistoryDao().updateHistory("MOVIE", filmId, userId, playlistId);
                    db.getFilmDao().setFavorite(film.localId, false);
                    removed = true;
                } else if (item instanceof SerieEntity) {
                    SerieEntity series = (SerieEntity) item;
                    String seriesId = String.valueOf(series.seriesId);
                    // Every episode of the series gets its progress reset with the same timestamp
                    // and its EPISODE history updated. After that, the series progress, the SERIE
                    // history entry and the series row are handled.
                    java.util.List<EpisodeEntity> episodes = db.getEpisodeDao().listByPlaylist(seriesId);
                    long now = System.currentTimeMillis();
                    for (EpisodeEntity episode : episodes) {
                        db.getEpisodeProgressDao().resetProgress(userId, playlistId, now, episode.id);
                        db.getWatchHistoryDao().updateHistory("EPISODE", episode.id, userId, playlistId);
                    }
                    db.getSerieProgressDao().deleteProgress(series.seriesId, userId, playlistId);
                    db.getWatchHistoryDao().updateHistory("SERIE", String.valueOf(series.seriesId), userId, playlistId);
                    db.getSerieDao().deleteOne(series.seriesId, userId, playlistId);
                    removed = true;
                }
                // A general push is requested only when a film or series was handled. Any other
                // payload type touches no table and leaves removed false.
                if (removed) {
                    GroupDaoImpl.getInstance(_this.getApplicationContext()).requestGeneralPush();
                }
                // The UI callback runs in every case and receives the removed flag, so it also
                // learns when nothing was removed.
                _this.runOnUiThread(new androidx.fragment.app.h_2(_this, removed, item, item, 2));
                ((ExecutorService) executor).shutdown();
                break;
            }
            default:
                Object valuesObj = payload;
                int[] resultObj = (int[]) executor;
                AppIntroActivity _this = (AppIntroActivity) target;
                // The payload maps a channel id to a raw tvg id. Entries with a null key or an
                // empty sanitized value are skipped.
                for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) valuesObj).entrySet()) {
                    Integer channelId = entry.getKey();
                    String tvgId = AppUtils.sanitizeOrEmpty(entry.getValue());
                    if (channelId != null && !tvgId.isEmpty()) {
                        // A failed update is logged and skipped, so one bad entry does not stop
                        // the rest. Only positive counts are added to resultObj[0].
                        try {
                            int updated = _this.appDatabase.getChaineTVDao().updateName(tvgId, userId, channelId, playlistId);
                            if (updated > 0) {
                                resultObj[0] += updated;
                            }
                        } catch (Exception error) {
                            Log.w("AppIntroActivity", "[EPG][Onboarding] Impossible de remapper tvgId pour cha\u00eene id=" + channelId, error);
                        }
                    }
                }
                break;
        }
    }
}
