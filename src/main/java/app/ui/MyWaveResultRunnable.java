package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;

import app.support2.LoadRequest;

/**
 * Delivers a finished load to the callback if it still belongs to the fragment's current request.
 * Uses the fallback when there was an error or no result.
 */
public final class MyWaveResultRunnable implements Runnable {

    public final MyWaveFragment fragment;
    public final long requestId;
    public final Throwable error;
    public final LoadRequest result;
    public final LoadRequest fallback;
    public final ChoiceConsumer callback;

    public MyWaveResultRunnable(MyWaveFragment fragment, long requestId, Throwable error, LoadRequest result, LoadRequest fallback, ChoiceConsumer callback) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.error = error;
        this.result = result;
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MyWaveFragment fragment = this.fragment;
        // A result for an older request is dropped without touching fragment state, so only the
        // latest request can end loading.
        if (this.requestId != fragment.trailerTaskToken) {
            return;
        }
        // Loading state is reset even if the fragment is detached. Only the callback depends on
        // isAdded.
        fragment.trailerLoad = null;
        fragment.setHeroBusy(false);
        if (fragment.isAdded()) {
            // The fallback is used on error or on a null result. The callback gets null if the
            // fallback is null too.
            LoadRequest picked = this.error != null ? this.fallback : this.result;
            if (picked == null) {
                picked = this.fallback;
            }
            this.callback.accept(picked);
        }
    }
}
