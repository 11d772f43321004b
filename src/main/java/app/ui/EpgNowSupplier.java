package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * The "now on" lookup of one channel for AppRepositories: get() runs on the EPG executor; the
 * programme or the failure is then posted to the main thread, where run() hands it to
 * EpgLoadCallback (kind 0 for a programme, 1 for a failure).
 */
public final class EpgNowSupplier implements Supplier<Object>, BiConsumer<Object, Throwable>, Runnable {
    public final AppRepositories adapter;
    public final ChaineTVEntity channel;
    public final EpgLoadCallback callback;
    public final Object value;

    public EpgNowSupplier(AppRepositories adapter, ChaineTVEntity channel) {
        this(adapter, channel, null, null);
    }

    public EpgNowSupplier(AppRepositories adapter, ChaineTVEntity channel, EpgLoadCallback callback, Object value) {
        this.adapter = adapter;
        this.channel = channel;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public Object get() {
        return adapter.findCurrentProgram(channel);
    }

    @Override
    public void accept(Object program, Throwable error) {
        EpgLoadCallback target = new EpgLoadCallback(adapter, channel.name, channel, error == null ? 0 : 1);
        adapter.mainHandler.post(new EpgNowSupplier(adapter, channel, target, error == null ? program : error));
    }

    @Override
    public void run() {
        if (callback == null) return;
        try {
            callback.accept(value);
        } catch (Throwable t) {
            Log.w("GlobalSearchAdapter", "EPG line failed for " + channel.name, t);
        }
    }
}
