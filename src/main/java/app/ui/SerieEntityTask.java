package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Background save of a series the details screen enriched (kind 6): its row is updated in the
 * database.
 */
public final class SerieEntityTask implements Runnable {
    public final SerieDetailsActivity activity;
    public final SerieEntity serie;
    public final int kind;

    public SerieEntityTask(SerieDetailsActivity activity, SerieEntity serie, int kind) {
        this.activity = activity;
        this.serie = serie;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (serie == null || activity.database == null) return;
        try {
            activity.database.getSerieDao().update(serie);
        } catch (Exception e) {
            Log.w("SerieDetailsActivity", "persistSerieUpdate: erreur update DB", e);
        }
    }
}
