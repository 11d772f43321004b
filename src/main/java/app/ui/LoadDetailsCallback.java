package app.ui;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.function.BiConsumer;

import app.support2.LoadRequest;

/**
 * Completion of {@link LoadDetailsSupplier}. It may run on the executor thread, so kind 0 hands the
 * trailer key (or the failure) to the main thread, where the trailer opens or the "not available"
 * message shows (the same step as the screen's own trailer button).
 */
public final class LoadDetailsCallback implements BiConsumer<String, Throwable> {
    public final int kind;
    public final ContentMoreInfoActivity activity;
    public final LoadRequest request;

    public LoadDetailsCallback(ContentMoreInfoActivity activity, LoadRequest request, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void accept(String trailerKey, Throwable error) {
        switch (this.kind) {
            default:
                activity.mainHandler.post(new androidx.media3.exoplayer.audio.i_2(7, activity, error, request, trailerKey));
                break;
        }
    }
}
