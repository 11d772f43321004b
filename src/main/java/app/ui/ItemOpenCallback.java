package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;

import app.support2.LoadRequest;

/**
 * Opens what My Wave hands it: a My Wave entry goes through openContent (unavailable popup,
 * direct open or chooser), a chosen playlist row (film or series) opens directly.
 */
public final class ItemOpenCallback implements ResultCallback3 {
    public final MyWaveFragment fragment;

    public ItemOpenCallback(MyWaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        if (result == null || !fragment.isAdded()) return;
        if (result instanceof LoadRequest) {
            fragment.openContent((LoadRequest) result);
        } else {
            fragment.openEntity(result);
        }
    }
}
