package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;

/**
 * Failure of a series details load: kind 0 the episodes/progress load (the season tabs are still
 * built from what is in memory), kind 1 the provider metadata (the deferred backdrop is shown
 * instead of waiting). Returns null so the chain completes.
 */
public final class LoadErrorHandler implements Function<Throwable, Void> {
    public final SerieDetailsActivity activity;
    public final int kind;

    public LoadErrorHandler(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Void apply(Throwable error) {
        Log.e("SerieDetailsActivity", kind == 0 ? "Chargement des épisodes impossible" : "Métadonnées du fournisseur indisponibles", error);
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (kind == 0) {
                activity.setupSeasonAdapter();
            } else {
                activity.applyDeferredBackdrop();
            }
        });
        return null;
    }
}
