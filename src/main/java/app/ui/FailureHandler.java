package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.function.Function;

/**
 * Kind 3: a failed progress read is logged and the screen keeps its "play" button without
 * progress.
 */
public final class FailureHandler implements Function {

    public final FilmDetailsActivity activity;
    public final int kind;

    public FailureHandler(FilmDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object error) {
        Log.w("FilmDetailsActivity", "Lecture de la progression impossible", (Throwable) error);
        return null;
    }
}
