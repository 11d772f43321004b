package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Consumer;

/**
 * Answer of a favourite toggle on the series details screen (main thread): the favourite button
 * shows the new state with its animation, and the manager's state for the series is published
 * again so other screens showing it follow. Nothing is drawn once the screen is closing.
 */
public final class FavoriteToggleCallback implements Consumer<Boolean> {

    public final SerieDetailsActivity activity;
    public final int serieId;
    public final FavoritesManager manager;

    public FavoriteToggleCallback(SerieDetailsActivity activity, int serieId, FavoritesManager manager) {
        this.activity = activity;
        this.serieId = serieId;
        this.manager = manager;
    }

    @Override
    public void accept(Boolean isFavorite) {
        boolean favorite = isFavorite != null && isFavorite;
        Log.d("SerieDetailsActivity", "[FAVORI] Série " + serieId + " favorite=" + favorite);
        if (manager != null) {
            manager.setSerieFavoriteState(serieId, favorite);
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.updateFavoriteButton(favorite, true);
    }
}
