/*
 * Wraps a source object and an integer kind, and get() runs one of five deferred lookups chosen by
 * that kind: a content row by id, a film's saved progress, the shared session manager, a Sequence
 * turned into a Stream, or a check that work may continue. The kind set at construction decides
 * how the source is cast, so a mismatched pair throws ClassCastException when get() is called.
 */
package app.ui;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import app.auth.SessionManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import kotlin.sequences.Sequence;
import kotlin.streams.jdk8.StreamsKt;

public final class DeferredValue implements Supplier {
    public final int kind;
    public final Object source;

    public DeferredValue(Object obj, int i) {
        this.kind = i;
        this.source = obj;
    }

    @Override
    public final Object get() {
        Object obj = this.source;
        switch (this.kind) {
            case 0: {
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) obj;
                return contentMoreInfoActivity.database.contentDao().findById(contentMoreInfoActivity.contentId);
            }
            case 1: {
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) obj;
                // Returns null without querying when no film is loaded or when either the user id
                // or the playlist id is still the -1 sentinel.
                return (filmDetailsActivity.filmEntity == null || filmDetailsActivity.userId == -1 || filmDetailsActivity.playlistId == -1) ? null : filmDetailsActivity.database.filmProgressDao().getProgress(filmDetailsActivity.filmEntity.id, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
            }
            case 2: {
                SplashActivity splashActivity = (SplashActivity) obj;
                int initialState = SplashActivity.INITIAL_STATE;
                // Also stores the manager on the activity, so later code reading that field sees
                // the same instance this call returns.
                splashActivity.sessionManager = SessionManager.getInstance(splashActivity.getApplicationContext());
                return splashActivity.sessionManager;
            }
            case 3:
                return StreamsKt.asStream((Sequence) obj);
            default: {
                AtomicBoolean atomicBoolean = (AtomicBoolean) obj;
                // Every kind above 3 ends here. The result is true only when the flag is null or
                // false and the current thread is not interrupted. For example, a flag set to true
                // gives false.
                return Boolean.valueOf(!(atomicBoolean != null && atomicBoolean.get()) && !Thread.currentThread().isInterrupted());
            }
        }
    }
}
