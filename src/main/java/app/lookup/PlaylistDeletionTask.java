/*
 * Deletes everything tied to one playlist in three timed phases and writes each phase's elapsed
 * milliseconds into the first slot of hashTimings, deleteTimings and durationTimings. Phase one
 * clears film, serie and channel content hashes, reminders and epg_staging rows. Phase two clears
 * EPG programs, episodes, films, series and channels. Phase three removes the playlist row; if
 * that playlist was the active one, it selects the user's first remaining playlist and stores its
 * id in resultPlaylistId[0]. The DAOs and the database all come from fields of the
 * WatchHistoryDaoImpl and are cast to their types here.
 */
package app.lookup;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Deletes all data of a playlist, selects another playlist of the user when the deleted one was
 * active, and records the time spent in each phase.
 */
public final class PlaylistDeletionTask implements Runnable {
    public final WatchHistoryDaoImpl database;
    public final long userId;
    public final long playlistId;
    public final long[] hashTimings;
    public final long[] deleteTimings;
    public final long activePlaylistId;
    /**
     * Written only when the active playlist was deleted and another one remains; otherwise the
     * caller's own value stays in slot 0.
     */
    public final long[] resultPlaylistId;
    public final long[] durationTimings;

    public PlaylistDeletionTask(WatchHistoryDaoImpl database, long userId, long playlistId, long[] hashTimings, long[] deleteTimings, long activePlaylistId, long[] resultPlaylistId, long[] durationTimings) {
        this.database = database;
        this.userId = userId;
        this.playlistId = playlistId;
        this.hashTimings = hashTimings;
        this.deleteTimings = deleteTimings;
        this.activePlaylistId = activePlaylistId;
        this.resultPlaylistId = resultPlaylistId;
        this.durationTimings = durationTimings;
    }

    @Override
    public final void run() {
        // The writable database is used only for the raw epg_staging statement; every other delete
        // goes through a DAO.
        androidx.sqlite.db.SupportSQLiteDatabase db = database.database.getOpenHelper().getWritableDatabase();
        long t0 = android.os.SystemClock.elapsedRealtime();
        ((ContentHashDao) database.updateProgressStatement).deleteHashesByKey(userId, playlistId, "film");
        ((ContentHashDao) database.updateProgressStatement).deleteHashesByKey(userId, playlistId, "serie");
        ((ContentHashDao) database.updateProgressStatement).deleteHashesByKey(userId, playlistId, "channel");
        ((ReminderDao) database.deleteHistoryStatement).deleteReminder(userId, playlistId);
        androidx.sqlite.db.SupportSQLiteStatement epgStaging = null;
        // A failure here is logged, not thrown, so the later phases still run. The statement is
        // closed in finally even when compiling or executing fails.
        try {
            epgStaging = db.compileStatement("DELETE FROM \"epg_staging\" WHERE \"playlistId\" = ?");
            epgStaging.bindLong(1, playlistId);
            epgStaging.executeUpdateDelete();
        } catch (Exception e) {
            android.util.Log.w("PlaylistDeletion", "Unable to delete rows from epg_staging for playlistId=" + playlistId, e);
        } finally {
            WatchHistoryDaoImpl.closeQuietly(epgStaging);
        }
        long t1 = android.os.SystemClock.elapsedRealtime();
        // elapsedRealtime keeps counting across wall-clock changes, so the difference is a true
        // duration; for example, t0 = 1000 and t1 = 1250 give 250 ms.
        hashTimings[0] = t1 - t0;
        long t2 = android.os.SystemClock.elapsedRealtime();
        ((EPGDao) database.updatePositionStatement).deleteProgramsForPlaylist(playlistId);
        ((EpisodeDao) database.countHistoryStatement).deleteByFilm(userId, playlistId);
        ((FilmDao) database.deleteByPlaylistStatement).deleteByPlaylist(userId, playlistId);
        ((SerieDao) database.updateHistoryStatement).deleteByProfile(userId, playlistId);
        ((ChaineTVDao) database.updateAdapter).deleteByPlaylist(userId, playlistId);
        long t3 = android.os.SystemClock.elapsedRealtime();
        deleteTimings[0] = t3 - t2;
        long t4 = android.os.SystemClock.elapsedRealtime();
        ((PlaylistDao) database.insertAdapter).deletePlaylist(playlistId);
        // The playlist is deleted before the remaining ones are listed, so the deleted playlist
        // cannot be picked as its own replacement.
        if (activePlaylistId == playlistId) {
            java.util.ArrayList<PlaylistEntity> remaining = ((PlaylistDao) database.insertAdapter).getPlaylistsForUser(userId);
            if (!remaining.isEmpty()) {
                // The replacement is the first entry in the order getPlaylistsForUser returns.
                PlaylistEntity replacement = remaining.get(0);
                ((PlaylistDao) database.insertAdapter).updateSelection(userId, replacement.getPlaylistId());
                resultPlaylistId[0] = replacement.getPlaylistId();
            }
        }
        long t5 = android.os.SystemClock.elapsedRealtime();
        durationTimings[0] = t5 - t4;
    }
}
