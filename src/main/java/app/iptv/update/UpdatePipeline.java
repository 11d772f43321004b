package app.iptv.update;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;

import app.util.AppUtils;

import java.util.ArrayList;

/**
 * EPG step of a playlist update: the database and the playlist the guide is written for. Batches
 * of programmes go straight to the epg table; channel tvg ids are remapped through the channel
 * DAO by the update's workers.
 */
public final class UpdatePipeline {

    public final AppDatabase database;
    public final long playlistId;

    public UpdatePipeline(AppDatabase database, long playlistId) {
        this.database = database;
        this.playlistId = playlistId;
    }

    /**
     * Inserts one batch of programmes (in a non-exclusive transaction, so readers of the guide
     * are not blocked) and returns how many were written.
     */
    public int insertEpgBatch(ArrayList batch) {
        if (batch == null || batch.isEmpty()) {
            return 0;
        }
        ArrayList<EPGEntity> programmes = new ArrayList<>();
        for (Object item : batch) {
            if (item instanceof EPGEntity) {
                EPGEntity programme = (EPGEntity) item;
                if (programme.playlistId == null) {
                    programme.playlistId = playlistId;
                }
                programmes.add(programme);
            }
        }
        if (programmes.isEmpty()) {
            return 0;
        }
        AppUtils.insertEpgBatch(database, programmes, false, true);
        return programmes.size();
    }
}
