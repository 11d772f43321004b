package app.ui;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Series favourite changes seen by the series details screen (kind 6): a change of this series
 * updates its favourite button.
 */
public final class FavoriteObserver implements Observer<Object> {
    public final SerieDetailsActivity activity;
    public final int kind;

    public FavoriteObserver(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (!(value instanceof IndexedFlag) || activity.serieInfo == null) return;
        IndexedFlag flag = (IndexedFlag) value;
        if (flag.index == activity.serieInfo.seriesId) {
            activity.setupFavoriteButton(flag.enabled, true);
        }
    }
}
