package app.ui;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.function.Supplier;

/**
 * Kind 0: reads the saved playback progress of one film for the screen's user and playlist
 * (null when the film was never played).
 */
public final class ProgressSupplier implements Supplier {

    public final FilmDetailsActivity activity;
    public final int filmId;
    public final int kind;

    public ProgressSupplier(FilmDetailsActivity activity, int filmId, int kind) {
        this.activity = activity;
        this.filmId = filmId;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        FilmDetailsActivity a = this.activity;
        return a.database.getFilmProgressDao().getProgress(filmId, a.playlistId, a.userId);
    }
}
