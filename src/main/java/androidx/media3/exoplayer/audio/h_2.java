/*
 * Runs one of several background jobs chosen by kind, each reading target and payload as its own
 * types and the two longs as ids. The jobs add a default EPG source and sync the EPG URL, build
 * film or series detail intents with playlist credentials, mark a global-search section loaded,
 * load and sort related films for the player, resolve a cloud-sync mapping, and by default drive
 * the search-index loop. Database work runs on the calling thread, and results reach the UI
 * through handler.post, runOnUiThread or the fragment's activity. The index loop takes pending
 * content types from SearchIndexManager and puts back the unfinished ones when paused or while an
 * update runs. On exit it always removes the playlist from indexingPlaylistIds under the manager's
 * lock.
 */
package androidx.media3.exoplayer.audio;

import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;


import app.lookup.EpgMatchRepository;
import app.lookup.PairingOptions;

import app.ui.ProfileUpdateTask;
import app.ui.FilmIntentRunnable;
import app.ui.FilmKey;
import app.ui.GlobalSearchAdapter;
import app.ui.IntentLauncher;
import app.ui.PlayerUiAction;
import app.ui.SearchEntry;
import app.ui.SortComparator;
import app.ui.UiActionRunnable;

import app.util.ContentType;
import app.util.SearchIndexManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

// Runnable shared by several call sites; kind selects which task runs.
public final class h_2 implements Runnable {
    public final int kind;

    public final Object target;

    /**
     * Meaning depends on kind: user id in kind 2 and the default branch, playlist id in kinds 3 to
     * 5 and 8, and the first request token in kind 6.
     */
    public final long primaryId;

    public final Object payload;

    /**
     * Playlist id in kind 2 and the default branch, user id in kinds 3 to 5, the second request
     * token in kind 6, and a value passed on to ProfileUpdateTask in kind 8.
     */
    public final long secondaryId;

    /**
     * The three constructors store the same five fields and differ only in parameter order and
     * types, so callers must match the order of their overload.
     */
    public h_2(Object target,
               Object payload, int kind, long primaryId, long secondaryId) {
        this.kind = kind;
        this.target = target;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.payload = payload;
    }

    public h_2(Object target, String payload,
               long primaryId, long secondaryId, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    public h_2(BaseActivity activity, long primaryId,
               Parcelable payload, long secondaryId, int kind) {
        this.kind = kind;
        this.target = activity;
        this.primaryId = primaryId;
        this.payload = payload;
        this.secondaryId = secondaryId;
    }

    @Override
    public final void run() {
        // Each kind casts target and payload to its own types. A kind built with the wrong objects
        // fails with ClassCastException. Kinds 0 and 1 (library internals, no project caller) dropped.
        switch (this.kind) {
            case 2: {
                EpgMatchRepository repository = (EpgMatchRepository) this.target;
                long userId = this.primaryId;
                long playlistId = this.secondaryId;
                // A new source is inserted only when the playlist has no enabled source. It gets
                // priority 1, with url taken from requestedBy and label from sourceDeviceId.
                // syncEpgUrl runs in both cases.
                ArrayList enabledSources = repository.epgSourceDao.getEnabledSources(userId, playlistId);
                long currentTimeMillis = System.currentTimeMillis();
                if (enabledSources.isEmpty()) {
                    PlaylistEpgSourceEntity playlistEpgSourceEntity = new PlaylistEpgSourceEntity();
                    playlistEpgSourceEntity.userId = userId;
                    playlistEpgSourceEntity.playlistId = playlistId;
                    PairingOptions pairingOptions = (PairingOptions) this.payload;
                    playlistEpgSourceEntity.url = pairingOptions.requestedBy;
                    playlistEpgSourceEntity.priority = 1;
                    playlistEpgSourceEntity.enabled = true;
                    playlistEpgSourceEntity.label = pairingOptions.sourceDeviceId;
                    playlistEpgSourceEntity.createdAt = currentTimeMillis;
                    playlistEpgSourceEntity.updatedAt = currentTimeMillis;
                    repository.epgSourceDao.insertSource(playlistEpgSourceEntity);
                }
                repository.syncEpgUrl(userId, playlistId);
                return;
            }
            case 3:
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) this.target;
                PlaylistEntity playlist = contentMoreInfoActivity.database.getPlaylistDao().getPlaylist(this.primaryId);
                Intent intent = new Intent(contentMoreInfoActivity, FilmDetailsActivity.class);
                FilmEntity filmEntity = (FilmEntity) this.payload;
                intent.putExtra("selected_film", (Parcelable) filmEntity);
                intent.putExtra("filmId", filmEntity.localId);
                intent.putExtra("userId", this.secondaryId);
                intent.putExtra("playlistId", this.primaryId);
                intent.putExtra("tmdb_id", filmEntity.tmdbId); // the film's stored TMDB id (a subtitle below takes its place)
                // A null, empty or whitespace-only subtitle leaves tmdb_id as set above and adds
                // no tmdbId. Otherwise both keys carry the subtitle.
                if (filmEntity.subtitle != null && !filmEntity.subtitle.trim().isEmpty()) {
                    intent.putExtra("tmdbId", filmEntity.subtitle);
                    intent.putExtra("tmdb_id", filmEntity.subtitle);
                }
                // Server URL and credentials are added only when the playlist row exists and its
                // type is exactly "id"; a null playlist just skips them.
                if (playlist != null && "id".equals(playlist.getType())) {
                    intent.putExtra("serverUrl", playlist.getServerUrl());
                    intent.putExtra("username", playlist.getUsername());
                    intent.putExtra("password", playlist.getPassword());
                }
                // The intent is posted to the activity's handler, so this kind needs that handler
                // to be non-null; code 0 here marks the film path and 1 the series path in kind 4.
                contentMoreInfoActivity.handler.post(new IntentLauncher(contentMoreInfoActivity, intent, 0));
                return;
            case 4:
                ContentMoreInfoActivity contentMoreInfoActivity2 = (ContentMoreInfoActivity) this.target;
                PlaylistEntity playlist2 = contentMoreInfoActivity2.database.getPlaylistDao().getPlaylist(this.primaryId);
                Intent intent2 = new Intent(contentMoreInfoActivity2, SerieDetailsActivity.class);
                SerieEntity serieEntity = (SerieEntity) this.payload;
                intent2.putExtra("selected_serie", serieEntity);
                intent2.putExtra("serieIdInt", serieEntity.seriesId);
                intent2.putExtra("userId", this.secondaryId);
                intent2.putExtra("playlistId", this.primaryId);
                // Unlike the film path, no tmdb_id is set unless sanitizedValue is non-blank.
                if (serieEntity.sanitizedValue != null && !serieEntity.sanitizedValue.trim().isEmpty()) {
                    intent2.putExtra("tmdbId", serieEntity.sanitizedValue);
                    intent2.putExtra("tmdb_id", serieEntity.sanitizedValue);
                }
                if (playlist2 != null && "id".equals(playlist2.getType())) {
                    intent2.putExtra("serverUrl", playlist2.getServerUrl());
                    intent2.putExtra("username", playlist2.getUsername());
                    intent2.putExtra("password", playlist2.getPassword());
                }
                contentMoreInfoActivity2.handler.post(new IntentLauncher(contentMoreInfoActivity2, intent2, 1));
                return;
            // Builds the same film intent as kind 3 but without any tmdb keys, and hands both film
            // and intent to FilmIntentRunnable on the UI thread.
            case 5:
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                PlaylistEntity playlist3 = filmsActivity.database.getPlaylistDao().getPlaylist(this.primaryId);
                Intent intent3 = new Intent(filmsActivity, FilmDetailsActivity.class);
                FilmEntity filmEntity2 = (FilmEntity) this.payload;
                intent3.putExtra("selected_film", (Parcelable) filmEntity2);
                intent3.putExtra("filmId", filmEntity2.localId);
                intent3.putExtra("userId", this.secondaryId);
                intent3.putExtra("playlistId", this.primaryId);
                if (playlist3 != null && "id".equals(playlist3.getType())) {
                    intent3.putExtra("serverUrl", playlist3.getServerUrl());
                    intent3.putExtra("username", playlist3.getUsername());
                    intent3.putExtra("password", playlist3.getPassword());
                }
                filmsActivity.runOnUiThread(new FilmIntentRunnable(filmsActivity, filmEntity2, intent3, 6));
                return;
            case 6:
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) this.target;
                // Results of a request that is no longer current are dropped. A missing section or
                // a null adapter leaves the display untouched after the flag is set.
                if (globalSearchActivity.isCurrentRequest(this.primaryId, this.secondaryId)) {
                    SearchEntry searchEntry = (SearchEntry) globalSearchActivity.sectionsByKey.get((FilmKey) this.payload);
                    if (searchEntry != null) {
                        searchEntry.loaded = true;
                        GlobalSearchAdapter globalSearchAdapter = globalSearchActivity.actorsAdapter;
                        if (globalSearchAdapter != null) {
                            globalSearchAdapter.refreshSection((FilmKey) this.payload);
                        }
                    }
                }
                return;
            case 7:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                try {
                    AppDatabase db = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    String categoryId = (String) this.payload;
                    ArrayList relatedFilms;
                    // The playlist-scoped query needs both ids; if either is -1, the category-only
                    // query is used, which the log warns can mix playlists.
                    if (this.primaryId != -1 && this.secondaryId != -1) {
                        relatedFilms = db.getFilmDao().getFilmsByPlaylistAndCategory(this.primaryId, this.secondaryId, categoryId);
                    } else {
                        Log.w("VideoPlayerActivity", "[RelatedContent] Session IDs invalides, fallback getFilmsByCategoryId(categoryId) (risque mélange playlists)");
                        relatedFilms = db.getFilmDao().getFilmsByCategoryId(categoryId);
                    }
                    // Sorted on this thread with SortComparator(1) before the list is handed to
                    // UiActionRunnable.
                    Collections.sort(relatedFilms, new SortComparator(1));
                    videoPlayerActivity.runOnUiThread(new UiActionRunnable(videoPlayerActivity, relatedFilms, 19));
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "[RelatedContent] Erreur lors du chargement des films connexes", e);
                    // Any failure, including a payload that is not a String, posts PlayerUiAction
                    // code 2 instead of a list.
                    videoPlayerActivity.runOnUiThread(new PlayerUiAction(videoPlayerActivity, 2));
                    return;
                }
            case 8:
                CloudSyncFragment cloudSyncFragment = (CloudSyncFragment) this.target;
                // The mapping is looked up only for a real playlist id; with no mapping,
                // remoteUuid stays null and is still forwarded.
                PlaylistSyncMappingEntity findByPlaylist = this.primaryId != -1 ? ((PlaylistSyncMappingDao) cloudSyncFragment.cloudSyncClient.payload).findByPlaylist(this.primaryId) : null;
                String remoteUuid = findByPlaylist != null ? findByPlaylist.remotePlaylistUuid : null;
                // requireActivity throws when the fragment is not attached, so the result is
                // discarded in that case.
                if (cloudSyncFragment.isAdded()) {
                    cloudSyncFragment.requireActivity().runOnUiThread(new ProfileUpdateTask(cloudSyncFragment, this.secondaryId, (String) this.payload, remoteUuid, 7, false));
                    return;
                }
                return;
            default: {
                // Indexes the pending content types of the playlist until none remain or indexing is blocked or paused.
                SearchIndexManager searchIndexManager = (SearchIndexManager) this.target;
                long userId = this.primaryId;
                long playlistId = this.secondaryId;
                String reason = (String) this.payload;
                try {
                    try {
                        indexLoop:
                        while (true) {
                            // Each pass re-checks cancel and pause first, so a pass queued after
                            // an early inner break ends here.
                            if (searchIndexManager.isCancelled(playlistId)) {
                                Log.d("SearchIndexManager", "Indexation FTS annulee playlist=" + playlistId + " reason=blocked");
                                break;
                            }
                            if (searchIndexManager.isStopped()) {
                                Log.d("SearchIndexManager", "Indexation FTS en pause playlist=" + playlistId + " reason=" + reason);
                                break;
                            }
                            EnumSet scopes = searchIndexManager.takeScopes(playlistId);
                            // Nothing left to index ends the job normally.
                            if (scopes == null || scopes.isEmpty()) {
                                break;
                            }
                            // A pause that arrives between the check above and takeScopes puts the
                            // taken types back, so none are lost.
                            if (searchIndexManager.isStopped()) {
                                searchIndexManager.addScopes(playlistId, scopes);
                                Log.d("SearchIndexManager", "Indexation FTS differee playlist=" + playlistId + " reason=paused");
                                break;
                            }
                            // While the "is_updating" flag in IPTVPrefs is set, the types are put
                            // back and the loop sleeps 4000 ms before retrying. An interrupt
                            // restores the thread's flag and ends the job.
                            if (!searchIndexManager.appContext.getSharedPreferences("IPTVPrefs", 0).getBoolean("is_updating", false)) {
                                Log.d("SearchIndexManager", "Indexation FTS démarrée playlist=" + playlistId + " types=" + scopes + " reason=" + reason);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // Copied to a list so a stop partway through can re-queue with
                                // addScopesFrom, passing the list and the index of the type not
                                // yet done.
                                ArrayList pendingTypes = new ArrayList(scopes);
                                for (int index = 0; index < pendingTypes.size(); index++) {
                                    ContentType contentType = (ContentType) pendingTypes.get(index);
                                    if (searchIndexManager.isCancelled(playlistId)) {
                                        Log.d("SearchIndexManager", "Indexation FTS stoppee playlist=" + playlistId + " type=" + contentType + " reason=blocked");
                                        break;
                                    }
                                    if (searchIndexManager.isStopped()) {
                                        searchIndexManager.addScopesFrom(playlistId, pendingTypes, index);
                                        Log.d("SearchIndexManager", "Indexation FTS differee playlist=" + playlistId + " type=" + contentType + " reason=paused");
                                        break;
                                    }
                                    // An update starting mid-pass re-queues the rest and breaks
                                    // the inner loop. The outer loop then takes them back and
                                    // reaches the sleep branch.
                                    if (searchIndexManager.appContext.getSharedPreferences("IPTVPrefs", 0).getBoolean("is_updating", false)) {
                                        searchIndexManager.addScopesFrom(playlistId, pendingTypes, index);
                                        break;
                                    }
                                    // Example with types [A, B, C]: A succeeds and is marked
                                    // ready. B fails while neither cancelled nor paused, so B is
                                    // marked not ready, re-queued from index 1, and break
                                    // indexLoop ends the whole job. C is not tried.
                                    if (searchIndexManager.indexPlaylistData(userId, playlistId, contentType)) {
                                        searchIndexManager.setReadyFlag(playlistId, contentType, true);
                                    } else if (searchIndexManager.isCancelled(playlistId)) {
                                        Log.d("SearchIndexManager", "Indexation FTS abandonnee playlist=" + playlistId + " type=" + contentType + " reason=blocked");
                                        break;
                                    } else if (!searchIndexManager.isStopped()) {
                                        searchIndexManager.setReadyFlag(playlistId, contentType, false);
                                        searchIndexManager.addScopesFrom(playlistId, pendingTypes, index);
                                        Log.d("SearchIndexManager", "Indexation FTS interrompue, reprise différée playlist=" + playlistId + " type=" + contentType);
                                        break indexLoop;
                                    } else {
                                        searchIndexManager.addScopesFrom(playlistId, pendingTypes, index);
                                        Log.d("SearchIndexManager", "Indexation FTS differee playlist=" + playlistId + " type=" + contentType + " reason=paused");
                                        break;
                                    }
                                }
                                // Logged after every pass, including passes the inner loop left
                                // early.
                                Log.d("SearchIndexManager", "Indexation FTS terminée playlist=" + playlistId + " en " + (SystemClock.elapsedRealtime() - elapsedRealtime) + "ms");
                            } else {
                                Log.d("SearchIndexManager", "Indexation reportée (mise à jour en cours) playlist=" + playlistId);
                                searchIndexManager.addScopes(playlistId, scopes);
                                try {
                                    Thread.sleep(4000L);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop; types already taken and not re-queued stay
                        // out of the queue.
                        Log.e("SearchIndexManager", "Indexation FTS interrompue playlist=" + playlistId, e);
                    }
                } finally {
                    // Runs on every exit path, including exceptions and break indexLoop, and takes
                    // the same lock other users of indexingPlaylistIds are expected to hold.
                    synchronized (searchIndexManager.lock) {
                        searchIndexManager.indexingPlaylistIds.remove(playlistId);
                    }
                }
                return;
            }
        }
    }
}
