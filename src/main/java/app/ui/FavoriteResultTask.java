package app.ui;

import android.widget.Toast;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/**
 * UI side of a favourite toggle on the films screen (FavoriteToggleTask 0), once the row is
 * written. Kind 5 a film, kind 6 a series: the item takes the new state, its card is redrawn and a
 * toast names it; an item leaving the favourites while they are shown reloads the group.
 */
public final class FavoriteResultTask implements Runnable {
    public final FilmsActivity activity;
    public final boolean favorite;
    public final Object item;
    public final int kind;

    public FavoriteResultTask(FilmsActivity activity, boolean favorite, Object item, int kind) {
        this.activity = activity;
        this.favorite = favorite;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String title;
        int position = -1;
        FilmsAdapter adapter = activity.filmsAdapter;
        switch (kind) {
            case 5: {
                FilmEntity film = (FilmEntity) item;
                film.favorite = favorite;
                title = film.title;
                if (adapter != null) {
                    position = adapter.findPosition(film.localId, false);
                }
                break;
            }
            default: {
                SerieEntity serie = (SerieEntity) item;
                serie.favorite = favorite;
                title = serie.title;
                if (adapter != null) {
                    position = adapter.findPosition(serie.seriesId, true);
                }
                break;
            }
        }
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(position);
        }
        AppUtils.makeToast(activity, activity.getString(favorite ? R.string.item_added_to_favorites
                : R.string.item_removed_from_favorites, title), Toast.LENGTH_SHORT).show();
        if (!favorite && activity.isFavoritesView) {
            activity.loadGroupContent();
        }
    }
}
