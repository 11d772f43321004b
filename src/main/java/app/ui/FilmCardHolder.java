package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * Holder of a film or series card: indicator is the favourite mark, shown once the lookup of the
 * card's title reports it as a favourite (ResultConsumer4 modes 0 and 1).
 */
public final class FilmCardHolder extends RecyclerView.ViewHolder {
    public final View indicator;

    public FilmCardHolder(View itemView) {
        super(itemView);
        indicator = itemView.findViewById(R.id.ivFavoriteIcon);
    }
}
