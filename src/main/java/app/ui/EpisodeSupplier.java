/*
 * Runs the episode DAO's batch insert on a one-element list and returns the same episode object,
 * so it fits wherever a Supplier is expected.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;

import java.util.ArrayList;
import java.util.function.Supplier;

/** Kind 2: inserts one episode and hands it back. */
public final class EpisodeSupplier implements Supplier<EpisodeEntity> {
    public final AppDatabase database;
    public final EpisodeEntity episode;
    public final int kind;

    public EpisodeSupplier(AppDatabase database, EpisodeEntity episode, int kind) {
        this.database = database;
        this.episode = episode;
        this.kind = kind;
    }

    @Override
    public EpisodeEntity get() {
        ArrayList<EpisodeEntity> list = new ArrayList<>();
        list.add(episode);
        // Any exception from the insert propagates out of get to whatever runs the supplier.
        database.getEpisodeDao().insertAll(list);
        return episode;
    }
}
