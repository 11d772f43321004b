package repository;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background loads of the more-info screen (details, cast, similar titles, trailer, reviews,
 * ratings) run on this repository's executor; the view model shuts it down when cleared.
 */
public final class ContentRepository {
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    public ContentRepository(Application application) {
    }
}
