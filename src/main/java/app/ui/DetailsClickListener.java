package app.ui;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Clicks of the series details screen; kind picks the view. 0-2 episode spotlight description,
 * its scroll area and "read more" open the full description, 3 the summary restarts its scroll,
 * 4 favourite toggles, 5 trailer plays, 6 "more info" opens the content info screen.
 */
public final class DetailsClickListener implements View.OnClickListener {
    public final SerieDetailsActivity activity;
    public final int kind;

    public DetailsClickListener(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SerieDetailsActivity a = activity;
        SerieEntity serie = a.serieInfo;
        switch (kind) {
            case 0:
            case 1:
            case 2:
                a.showEpisodeSpotlightDialog();
                break;
            case 3:
                if (a.summaryView != null) a.summaryView.restartScroll();
                break;
            case 4:
                if (serie == null || a.userId == -1L || a.playlistId == -1L) return;
                FavoritesManager favorites = FavoritesManager.getInstance(a);
                favorites.checkSerieFavorite(serie.seriesId, isFavorite -> {
                    boolean favorite = isFavorite == null || !isFavorite;
                    // The favourites table row is written (4) or removed (1), as the other screens do.
                    favorites.executor.execute(new FavoriteUpdateTask(favorites, serie.seriesId, favorite ? 4 : 1));
                    a.runOnUiThread(() -> a.setupFavoriteButton(favorite, true));
                });
                break;
            case 5:
                if (serie != null) a.playTrailer(serie.trailerUrl);
                break;
            case 6:
            default: {
                if (serie == null) return;
                Intent intent = new Intent();
                intent.setClassName(a, "com.albevo.wave_iptv.ContentMoreInfoActivity");
                intent.putExtra("contentType", "serie");
                intent.putExtra("seriesId", serie.seriesId);
                intent.putExtra("tmdbId", serie.tmdbId);
                intent.putExtra("title", serie.title);
                a.startActivity(intent);
                break;
            }
        }
    }
}
