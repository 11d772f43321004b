/*
 * Deferred task that opens a series' details on FilmsActivity, but only if matchesFilter still
 * accepts the stored key when the task runs. Both kind values take the same steps.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class FilmsSerieRunnable implements Runnable {

    public final int kind;
    public final FilmsActivity activity;
    public final String key;
    public final SerieEntity serie;

    public FilmsSerieRunnable(FilmsActivity activity, String key, SerieEntity serie, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
        this.serie = serie;
    }

    @Override
    public final void run() {
        SerieEntity s = this.serie;
        String k = this.key;
        FilmsActivity a = this.activity;
        switch (this.kind) {
            case 0: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // The check happens at run time, not when the task is created, so a key that no
                // longer matches by then shows nothing.
                if (a.matchesFilter(k)) {
                    a.showSerieDetails(s);
                }
            }
            break;
            default: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                if (a.matchesFilter(k)) {
                    a.showSerieDetails(s);
                }
            }
            break;
        }
    }
}
