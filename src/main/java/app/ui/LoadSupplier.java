/*
 * Runs one of two background reads for the series details screen and returns it as a plain Object
 * the caller must cast. Kind 0 hands off to the activity's synchronous episode loader; any other
 * kind reads the series' progress rows from the Room database and builds a map keyed by episode
 * id.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Background loads of the series details screen: kind 0 the episodes per season (cache, then
 * provider), kind 1 the watch progress of the series' episodes by episode id.
 */
public final class LoadSupplier implements Supplier<Object> {
    public final SerieDetailsActivity activity;
    public final int kind;

    public LoadSupplier(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object get() {
        SerieDetailsActivity a = activity;
        // Only kind 0 loads episodes; every other kind falls through to the progress read.
        if (kind == 0) {
            return a.loadEpisodesFromCacheOrApiSync(a.serieId, false);
        }
        // ConcurrentHashMap rejects null keys and values, so rows without an episode id must be
        // skipped below.
        ConcurrentHashMap<String, EpisodeProgressEntity> progress = new ConcurrentHashMap<>();
        AppDatabase db = AppDatabase.getInstance(a.getApplicationContext());
        List<EpisodeProgressEntity> rows = db.getEpisodeProgressDao()
                .getAllProgressForSerie(a.userId, a.playlistId, String.valueOf(a.serieId));
        // A null result leaves the map empty rather than failing.
        if (rows != null) {
            for (EpisodeProgressEntity row : rows) {
                // If two rows share an episode id, the later one replaces the earlier.
                if (row != null && row.episodeId != null) progress.put(row.episodeId, row);
            }
        }
        return progress;
    }
}
