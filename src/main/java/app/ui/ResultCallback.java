/*
 * Completion callback that takes a result string and a Throwable and acts according to its mode.
 * Modes 0 and 1 post a runnable holding the target, the error, the LoadRequest in extra and the
 * result to the main handler of a ContentMoreInfoActivity or a MyWaveFragment. Mode 2 settles a
 * CompletableFuture and drops its key from ApiClient.inFlightRequests. Any other mode removes a
 * future from a view model's pendingRequests.
 */
package app.ui;

import app.support2.LoadRequest;
import app.tmdb.ApiClient;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class ResultCallback implements BiConsumer<Object, Object> {
    public final int mode;
    public final Object target;
    /**
     * Its meaning depends on mode: a LoadRequest, a map key, or the future to remove.
     */
    public final Object extra;

    public ResultCallback(Object target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) this.target;
                contentMoreInfoActivity.mainHandler.post(new androidx.media3.exoplayer.audio.i_2(7, contentMoreInfoActivity, (Throwable) obj2, (LoadRequest) this.extra, (String) obj));
                break;
            case 1:
                MyWaveFragment myWaveFragment = (MyWaveFragment) this.target;
                // Nothing is posted once the fragment is no longer added.
                if (myWaveFragment.isAdded()) {
                    myWaveFragment.mainHandler.post(new androidx.media3.exoplayer.audio.i_2(20, myWaveFragment, (Throwable) obj2, (LoadRequest) this.extra, (String) obj));
                }
                break;
            case 2: {
                String result = (String) obj;
                Throwable th = (Throwable) obj2;
                ConcurrentHashMap<String, CompletableFuture<String>> concurrentHashMap = ApiClient.inFlightRequests;
                CompletableFuture<String> f = (CompletableFuture<String>) this.target;
                String str = (String) this.extra;
                try {
                    // A null Throwable means success, so the future gets the result; otherwise it
                    // completes exceptionally.
                    if (th == null) {
                        f.complete(result);
                    } else {
                        f.completeExceptionally(th);
                    }
                } finally {
                    // The map entry is removed in finally, so it goes even if completing the
                    // future throws.
                    concurrentHashMap.remove(str);
                }
                break;
            }
            default:
                ContentMoreInfoViewModel contentMoreInfoViewModel = (ContentMoreInfoViewModel) this.target;
                contentMoreInfoViewModel.pendingRequests.remove((CompletableFuture) this.extra);
                break;
        }
    }
}
