package app.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.history.FilmHistoryAdapter;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;

/**
 * Receives the favourite state of the popup's film or series and fills the favourite row (icon,
 * label, click). Kinds: 0 film / 1 series of a {@link FilmsAdapter}, 2 film / 3 series of a
 * {@link FilmHistoryAdapter}.
 */
public final class FavoriteStateCallback implements Consumer<Boolean> {
    public final Object adapter;
    public final ImageView favoriteIcon;
    public final TextView favoriteLabel;
    public final LinearLayout favoriteRow;
    public final Object entity;
    public final Object item;
    public final int kind;

    public FavoriteStateCallback(Object adapter, ImageView favoriteIcon, TextView favoriteLabel,
                                 LinearLayout favoriteRow, Object entity, Object item, int kind) {
        this.adapter = adapter;
        this.favoriteIcon = favoriteIcon;
        this.favoriteLabel = favoriteLabel;
        this.favoriteRow = favoriteRow;
        this.entity = entity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean result) {
        final boolean isFav = result != null && result;
        final Context context;
        switch (kind) {
            case 0:
            case 1:
                context = ((FilmsAdapter) adapter).context;
                break;
            default:
                context = ((FilmHistoryAdapter) adapter).context;
                break;
        }
        favoriteIcon.setImageResource(isFav ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        favoriteLabel.setText(context.getString(isFav
                ? R.string.text_retirer_des_favoris
                : R.string.text_ajouter_aux_favoris));
        favoriteRow.setEnabled(true);
        // A click writes the opposite state for the active user and playlist, then closes the popup.
        favoriteRow.setOnClickListener(v -> {
            FavoritesManager manager = FavoritesManager.getInstance(context);
            // The row is stored (FavoriteUpdateTask: 0/5 removes/adds a film, 1/4 a series), as
            // My Wave's popup stores it; the state follows from the stored row.
            if (kind == 0 || kind == 2) {
                manager.executor.execute(new FavoriteUpdateTask(manager, ((FilmEntity) entity).localId, isFav ? 0 : 5));
            } else {
                manager.executor.execute(new FavoriteUpdateTask(manager, ((SerieEntity) entity).seriesId, isFav ? 1 : 4));
            }
            if (kind == 0 || kind == 1) {
                ((FilmsAdapter) adapter).dismissPopup();
            } else {
                ((FilmHistoryAdapter) adapter).dismissPopup();
            }
        });
    }
}
