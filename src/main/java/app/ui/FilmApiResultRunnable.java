package app.ui;

import com.albevo.wave_iptv.FilmEntity;

/**
 * A film's provider details were saved (main thread): the completed film is cached under its key,
 * the key leaves the pending requests and the results redraw.
 */
public final class FilmApiResultRunnable implements Runnable {
    public final AppRepositories repo;
    public final String key;
    public final FilmEntity film;

    public FilmApiResultRunnable(AppRepositories repo, String key, FilmEntity film) {
        this.repo = repo;
        this.key = key;
        this.film = film;
    }

    @Override
    public void run() {
        repo.entityCache.put(key, film);
        repo.completedKeys.add(key);
        repo.pendingKeys.remove(key);
        repo.refreshLoadingState();
        repo.refresh();
    }
}
