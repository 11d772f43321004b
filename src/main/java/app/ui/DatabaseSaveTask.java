/*
 * Writes one batch of series or film rows in three steps. The mode picks the DAO. The constructor
 * captures three lists and the DAOs. run() inserts new rows, merges changed fields into rows
 * already stored, then passes the hash keys to deleteHashes. Modes 0 and 2 treat the lists as
 * SerieEntity rows, while mode 1 and every other value treat them as FilmEntity rows. The two
 * variants of each kind differ only in which fields they copy, how the sanitized value or subtitle
 * is gated, and what they log. Nothing is wrapped in a try, so an exception from any DAO call
 * stops the steps after it.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.List;

/**
 * Runnable combiné pour l'insertion de nouveaux éléments, la mise à jour d'éléments existants
 * puis le traitement des hashes de contenu, dans cet ordre.
 */
public final class DatabaseSaveTask implements Runnable {

    /**
     * Passed whole to insertAll of the DAO the mode selects, so it must hold that entity type. It
     * must also be non-null, since isEmpty is called on it.
     */
    public final List newItems;
    public final AppDatabase database;
    /**
     * Incoming rows whose values are copied onto the stored row found by their key; a row with no
     * stored match is skipped without notice.
     */
    public final List updatedEntities;
    /**
     * Keys handed to ContentHashDao.deleteHashes after the inserts and updates; an empty list
     * skips the call.
     */
    public final List hashKeys;
    public final ContentHashDao hashDao;
    /**
     * 0 and 2 select series, while 1 and any other value, for example 3 or -1, select films.
     */
    public final int mode;

    public DatabaseSaveTask(List newItems, AppDatabase database, List updatedEntities, List hashKeys, ContentHashDao hashDao, int mode) {
        this.mode = mode;
        this.newItems = newItems;
        this.database = database;
        this.updatedEntities = updatedEntities;
        this.hashKeys = hashKeys;
        this.hashDao = hashDao;
    }

    @Override
    public void run() {
        ContentHashDao hashDao = this.hashDao;
        List toDelete = this.hashKeys;
        List updatedItems = this.updatedEntities;
        AppDatabase db = this.database;
        List insertGroup = this.newItems;

        switch (mode) {
            case 0: {
                int defaultFlags = UpdateService.DEFAULT_FLAGS;
                // Insertion
                if (!insertGroup.isEmpty()) {
                    db.getSerieDao().insertAll(insertGroup);
                    Log.v("UpdateService", "[Séries] Lot sauvegardé: " + insertGroup.size() + " nouvelles séries");
                }

                // Mise à jour des séries existantes
                for (SerieEntity updated : (List<SerieEntity>) updatedItems) {
                    // The stored row is found by seriesId, playlistId and addedAt. Only the listed
                    // fields are overwritten, so its key and every unlisted field keep their
                    // stored values.
                    SerieEntity existing = db.getSerieDao().findOne(updated.seriesId, updated.playlistId, updated.addedAt);
                    if (existing != null) {
                        existing.title = updated.title;
                        existing.genre = updated.genre;
                        existing.tvgId = updated.tvgId;
                        existing.plot = updated.plot;
                        existing.trailerUrl = updated.trailerUrl;
                        existing.lastWatchedAt = updated.lastWatchedAt;
                        existing.seasonCount = updated.seasonCount;
                        // The setter runs only for a non-empty value that differs, so an empty
                        // incoming value never clears a stored one. For example, "x" over a stored
                        // "x" is skipped, but "y" replaces it.
                        if (!TextUtils.isEmpty(updated.sanitizedValue) && !TextUtils.equals(updated.sanitizedValue, existing.sanitizedValue)) {
                            existing.setSanitizedValue(updated.sanitizedValue);
                        }
                        db.getSerieDao().update(existing);
                    }
                }

                // Hashes de contenu
                if (!toDelete.isEmpty()) {
                    hashDao.deleteHashes(toDelete);
                }
                break;
            }
            case 1: {
                int defaultFlags = UpdateService.DEFAULT_FLAGS;
                if (!insertGroup.isEmpty()) {
                    db.getFilmDao().insertAll(insertGroup);
                    Log.v("UpdateService", "[Films] Lot sauvegardé: " + insertGroup.size() + " nouveaux films");
                }
                for (FilmEntity updated : (List<FilmEntity>) updatedItems) {
                    // Films are matched by localId, lastPosition and durationMs, and the merged
                    // row is written back through insert rather than update.
                    FilmEntity existing = db.getFilmDao().findByIdAndPlaylist(updated.localId, updated.lastPosition, updated.durationMs);
                    if (existing != null) {
                        existing.title = updated.title;
                        existing.plot = updated.plot;
                        existing.backdropUrl = updated.backdropUrl;
                        existing.director = updated.director;
                        existing.url = updated.url;
                        existing.playlistKey = updated.playlistKey;
                        existing.position = updated.position;
                        existing.filePath = updated.filePath;
                        // Same gate as for series: an empty subtitle keeps the stored one, and an
                        // equal one skips the setter.
                        if (!TextUtils.isEmpty(updated.subtitle) && !TextUtils.equals(updated.subtitle, existing.subtitle)) {
                            existing.setSubtitle(updated.subtitle);
                        }
                        db.getFilmDao().insert(existing);
                    }
                }
                if (!toDelete.isEmpty()) {
                    hashDao.deleteHashes(toDelete);
                }
                break;
            }
            // Series variant that also copies imdbId but not plot. It calls setSanitizedValue for
            // any non-empty value, even one equal to the stored value.
            case 2:
            if (!insertGroup.isEmpty()) {
                    db.getSerieDao().insertAll(insertGroup);
                    Log.v("UpdateServiceLogic", "[Séries] Lot sauvegardé: " + insertGroup.size() + " nouvelles séries");
                }

                // Mise à jour des séries existantes
                for (SerieEntity updated : (List<SerieEntity>) updatedItems) {
                    SerieEntity existing = db.getSerieDao().findOne(updated.seriesId, updated.playlistId, updated.addedAt);
                    if (existing != null) {
                        existing.title = updated.title;
                        existing.imdbId = updated.imdbId;
                        existing.genre = updated.genre;
                        existing.tvgId = updated.tvgId;
                        existing.trailerUrl = updated.trailerUrl;
                        existing.lastWatchedAt = updated.lastWatchedAt;
                        existing.seasonCount = updated.seasonCount;
                        if (updated.sanitizedValue != null && !updated.sanitizedValue.isEmpty()) {
                            existing.setSanitizedValue(updated.sanitizedValue);
                        }
                        db.getSerieDao().update(existing);
                    }
                }

                // Hashes de contenu
                if (!toDelete.isEmpty()) {
                    hashDao.deleteHashes(toDelete);
                    // Unlike mode 0, this variant also logs how many hash keys were passed.
                    Log.v("UpdateServiceLogic", "[Séries] " + toDelete.size() + " hashes mis à jour");
                }
                break;
            // Film variant that matches mode 1, except that any non-empty subtitle is set even
            // when unchanged and logs go to the UpdateServiceLogic tag.
            default:
                if (!insertGroup.isEmpty()) {
                    db.getFilmDao().insertAll(insertGroup);
                    Log.v("UpdateServiceLogic", "[Films] Lot sauvegardé: " + insertGroup.size() + " nouveaux films");
                }

                for (FilmEntity updated : (List<FilmEntity>) updatedItems) {
                    FilmEntity existing = db.getFilmDao().findByIdAndPlaylist(updated.localId, updated.lastPosition, updated.durationMs);
                    if (existing != null) {
                        existing.title = updated.title;
                        existing.plot = updated.plot;
                        existing.backdropUrl = updated.backdropUrl;
                        existing.director = updated.director;
                        existing.url = updated.url;
                        existing.playlistKey = updated.playlistKey;
                        existing.position = updated.position;
                        existing.filePath = updated.filePath;
                        if (updated.subtitle != null && !updated.subtitle.isEmpty()) {
                            existing.setSubtitle(updated.subtitle);
                        }
                        db.getFilmDao().insert(existing);
                    }
                }

                if (!toDelete.isEmpty()) {
                    hashDao.deleteHashes(toDelete);
                    Log.v("UpdateServiceLogic", "[Films] " + toDelete.size() + " hashes mis à jour");
                }
                break;
        }
    }
}
