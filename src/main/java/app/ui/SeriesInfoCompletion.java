package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/**
 * End of the provider's series_info request of the series details screen: the call is logged
 * with its duration, and a failed request is forgotten so the next consumer asks again.
 */
public final class SeriesInfoCompletion implements BiConsumer<Object, Throwable> {
    public final SerieDetailsActivity activity;
    public final long startMs;
    public final CompletableFuture future;

    public SeriesInfoCompletion(SerieDetailsActivity activity, long startMs, CompletableFuture future) {
        this.activity = activity;
        this.startMs = startMs;
        this.future = future;
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (error != null) {
            SerieDetailsActivity.logApiFailure("provider.series_info", error, startMs);
            synchronized (activity.futureLock) {
                if (activity.pendingSeriesInfoFuture == future) activity.pendingSeriesInfoFuture = null;
            }
            return;
        }
        SerieDetailsActivity.logApiOk(startMs, "provider.series_info", result != null ? "ok" : "empty");
    }
}
