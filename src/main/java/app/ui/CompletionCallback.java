package app.ui;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.function.BiConsumer;

/**
 * Ends a metadata request whatever its outcome: kind 0 clears the TMDB loading flag, kind 1 the
 * IPTV (VOD info) loading flag, so a later call may start a new request.
 */
public final class CompletionCallback implements BiConsumer {

    public final FilmDetailsActivity activity;
    public final int kind;

    public CompletionCallback(FilmDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result, Object error) {
        if (kind == 0) {
            activity.metadataLoading = false;
        } else {
            activity.detailsLoading = false;
        }
    }
}
