/*
 * Carries out one step of the details screen picked by kind, working only through the activity's
 * fields and methods. Slow work, such as formatting the date or reading the stored film, runs on
 * the thread that calls run, and its result is handed to runOnUiThread. Each posted block first
 * checks that the activity is neither finishing nor destroyed. The stored-film step fills only
 * what the current film lacks, then lets applyFilmData decide which images to load again.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;

import app.util.DateFormatter;

/**
 * Background and main-thread steps of the film details screen, chosen by kind. 1: the release
 * date is formatted off the main thread and shown. 2: the synopsis is shown. 3: the playlist
 * credentials are read from the database. 4: the postponed enter transition is forced to start.
 * 5: the credentials arrived, the IPTV details are asked for. 7: the synopsis goes back to its
 * top. 13, 14: without an API client, the stored film is read again and its fields shown.
 */
public final class FilmDetailsTask implements Runnable {

    public final FilmDetailsActivity activity;
    /**
     * Any kind without a case of its own, 13 and 14 among them, takes the stored-film path under
     * default.
     */
    public final int kind;

    public FilmDetailsTask(FilmDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmDetailsActivity a = this.activity;
        switch (kind) {
            case 1: {
                // The date is formatted before posting, so the main thread only sets the text.
                String text = DateFormatter.formatDate(a.releaseDate);
                a.runOnUiThread(() -> {
                    if (a.isFinishing() || a.isDestroyed() || a.releaseDateView == null) return;
                    a.releaseDateView.setText(text);
                    a.releaseDateView.setVisibility(View.VISIBLE);
                });
                return;
            }
            case 2: {
                // summary is read when run executes, so a later change to it does not reach the
                // posted block.
                String text = a.summary;
                a.runOnUiThread(() -> {
                    if (a.isFinishing() || a.isDestroyed() || a.summaryView == null) return;
                    a.summaryView.setText(text);
                    a.summaryView.setVisibility(View.VISIBLE);
                });
                return;
            }
            case 3:
                try {
                    a.loadPlaylistCredentialsFromDb();
                } finally {
                    // Runs even when the load throws, so the flag is cleared and a later
                    // credentials request can start; the exception still leaves run.
                    a.fetchingCredentials.set(false);
                }
                return;
            case 4:
                a.startEnterTransitionOnce();
                return;
            case 5:
                if (!a.isFinishing() && !a.isDestroyed() && !a.quickLayout) a.fetchMetadataFromApi();
                return;
            case 7:
                if (a.summaryView != null) a.summaryView.scrollTo(0, 0);
                return;
            default: {
                FilmEntity current = a.filmEntity;
                // Without a current film or a database there is nothing to merge, so the step ends
                // quietly.
                if (current == null || a.database == null) return;
                FilmEntity stored;
                try {
                    stored = a.database.getFilmDao().findById(current.localId);
                } catch (Exception e) {
                    Log.w("FilmDetailsActivity", "Lecture du film en base impossible", e);
                    return;
                }
                if (stored == null) return;
                a.runOnUiThread(() -> {
                    // filmEntity is read again on the main thread, since it may have been replaced
                    // while the database was read.
                    if (a.isFinishing() || a.isDestroyed() || a.filmEntity == null) return;
                    FilmEntity film = a.filmEntity;
                    // A stored value is taken only where the current film's field is blank.
                    // Example: a film with a plot but no director keeps its plot and takes the
                    // stored director.
                    if (FilmDetailsActivity.isBlank(film.plot)) film.plot = stored.plot;
                    if (FilmDetailsActivity.isBlank(film.director)) film.director = stored.director;
                    if (FilmDetailsActivity.isBlank(film.cast)) film.cast = stored.cast;
                    if (FilmDetailsActivity.isBlank(film.genre)) film.genre = stored.genre;
                    if (FilmDetailsActivity.isBlank(film.duration)) film.duration = stored.duration;
                    if (FilmDetailsActivity.isBlank(film.releaseDate)) film.releaseDate = stored.releaseDate;
                    if (FilmDetailsActivity.isBlank(film.coverUrl)) film.coverUrl = stored.coverUrl;
                    if (FilmDetailsActivity.isBlank(film.backdropUrl)) film.backdropUrl = stored.backdropUrl;
                    FilmLayoutState state = a.applyFilmData(film);
                    a.displayFilmDetails();
                    // The cover is loaded again only when applyFilmData reports that its URL
                    // changed.
                    if (state.coverChanged) a.loadPosterImage(true, a.posterDrawable);
                    // The background needs both a changed URL and a non-empty fallbackImageUrl.
                    if (state.backgroundChanged && !TextUtils.isEmpty(a.fallbackImageUrl)) a.loadPoster(a.fallbackImageUrl);
                });
            }
        }
    }
}
