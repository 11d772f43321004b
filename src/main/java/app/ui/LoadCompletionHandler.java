package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

/**
 * End of a series details metadata request, success or not: kind 0 the TMDB details (the fetch
 * is no longer in flight), kind 1 the provider metadata (the "more info" button follows what is
 * known now).
 */
public final class LoadCompletionHandler implements BiConsumer<Object, Throwable> {
    public final SerieDetailsActivity activity;
    public final int kind;

    public LoadCompletionHandler(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object result, Throwable error) {
        activity.runOnUiThread(() -> {
            if (kind == 0) activity.tmdbFetchInFlight = false;
            if (!activity.isFinishing() && !activity.isDestroyed()) activity.updateMoreInfoVisibility();
        });
    }
}
