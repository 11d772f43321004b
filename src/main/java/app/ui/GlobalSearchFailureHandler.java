/*
 * Error callback for one film's API request: it casts the incoming value to Throwable and logs it
 * with the film's name and key. It then removes filmKey from the repository's pendingRequests,
 * asks the repository to refresh its loading state, and returns null.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;

import java.util.function.Function;

/** Logs a failed API call for a film and drops its pending entry. */
public final class GlobalSearchFailureHandler implements Function {
    public final AppRepositories adapter;
    public final FilmEntity film;
    public final String filmKey;

    public GlobalSearchFailureHandler(AppRepositories adapter, FilmEntity film, String filmKey) {
        this.adapter = adapter;
        this.film = film;
        this.filmKey = filmKey;
    }

    @Override
    public Object apply(Object o) {
        Throwable throwable = (Throwable) o;
        Log.e("GlobalSearchAdapter", "Échec de l'appel API pour le film " + film.name + " (" + filmKey + ")", throwable);
        adapter.pendingRequests.remove(filmKey);
        adapter.refreshLoadingState();
        return null;
    }
}
