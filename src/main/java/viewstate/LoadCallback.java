package viewstate;

import android.util.Log;

import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

import app.support2.MyWaveUiState;

import java.util.Collections;
import java.util.function.BiConsumer;

/**
 * End of a My Wave build: the state is published only while its request is the latest one; a
 * failure publishes an empty, finished state.
 */
public final class LoadCallback implements BiConsumer<Object, Throwable> {
    public final MyWaveViewModel viewModel;
    public final long requestId;

    public LoadCallback(MyWaveViewModel viewModel, long requestId) {
        this.viewModel = viewModel;
        this.requestId = requestId;
    }

    @Override
    public void accept(Object state, Throwable error) {
        if (viewModel.requestCounter.get() != requestId) return;
        if (error != null || !(state instanceof MyWaveUiState)) {
            if (error != null) Log.w("MyWave", "My Wave build failed", error);
            viewModel.stateLive.postValue(new MyWaveUiState(false, Collections.emptyList(), Collections.emptyList(), viewModel.viewMode));
            return;
        }
        viewModel.stateLive.postValue(state);
    }
}
