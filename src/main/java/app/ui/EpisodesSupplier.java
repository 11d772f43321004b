package app.ui;

import java.util.function.Supplier;

/** Kind 1: the episodes of a series by season, read from the series cache (off the main thread). */
public final class EpisodesSupplier implements Supplier<Object> {
    public final SeriesCache cache;
    public final int seriesId;
    public final int kind;

    public EpisodesSupplier(SeriesCache cache, int seriesId, int kind) {
        this.cache = cache;
        this.seriesId = seriesId;
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 1:
            default:
                return cache.getEpisodesMap(seriesId);
        }
    }
}
