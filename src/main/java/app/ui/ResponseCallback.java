/*
 * BiConsumer taking a result and a throwable, with mode fixed by whichever constructor was used.
 * Mode 0 hands a Metadata result for a MyWaveFragment over to the fragment's main handler. Mode 1
 * logs the outcome of a series-info request for a SerieDetailsActivity. It also clears the
 * activity's pending-future record when that request failed or was cancelled.
 */
package app.ui;

import app.lookup.Metadata;
import app.support2.LoadRequest;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.json.JSONObject;

public final class ResponseCallback implements BiConsumer
{
    /**
     * Mode is 0 from the fragment constructor and 1 from the activity one. target and extra are
     * cast according to mode, so they must match it.
     */
    public final int mode;
	public final Object target;
    public final Object extra;
    public final long requestId;

    @Override
	public final void accept(Object p0, Object p1) {
        switch (this.mode) {
            case 0:
            {
                Metadata metadata = (Metadata) p0;
                Throwable throwable = (Throwable) p1;
                MyWaveFragment fragment = (MyWaveFragment) this.target;
                // Both the result and the failure go to the main handler unchanged, inside a
                // BackgroundTaskRunnable with mode 1; nothing is handled on the calling thread.
                fragment.mainHandler.post(new BackgroundTaskRunnable(
                        fragment, (LoadRequest) this.extra, this.requestId, metadata, throwable, 1));
                return;
            }
            default: {
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;
                long requestId = this.requestId;
                CompletableFuture future = (CompletableFuture) this.extra;
                JSONObject response = (JSONObject) p0;
                Throwable throwable = (Throwable) p1;

                // A failure is logged with its throwable. Otherwise only which parts are present
                // is logged; for example, a response with info but no episodes gives
                // hasResponse=true, hasInfo=true, hasEpisodes=false.
                if (throwable != null) {
                    SerieDetailsActivity.logApiFailure("provider.series_info", throwable, requestId);
                } else {
                    SerieDetailsActivity.logApiOk(
                            requestId,
                            "provider.series_info",
                            "hasResponse=" + (response != null)
                                    + ", hasInfo=" + (response != null && response.opt("info") != null)
                                    + ", hasEpisodes=" + (response != null && response.opt("episodes") != null));
                }

                // The record is cleared only while it still points at this future and that future
                // failed or was cancelled. A newer request or a successful one keeps its entry,
                // and futureLock serializes this with other users of the two fields.
                synchronized (activity.futureLock) {
                    if (activity.pendingSeriesInfoFuture == future && (future.isCompletedExceptionally() || future.isCancelled())) {
                        activity.pendingSeriesInfoFuture = null;
                        activity.futureSeriesId = -1;
                    }
                }
            }
        }
    }

    /**
     * Instantiates a new response callback.
     *
     * @param fragment the fragment
     * @param request the request
     * @param requestId the request id
     */
    public ResponseCallback(MyWaveFragment fragment, LoadRequest request, long requestId) {
        super();
        this.mode = 0;
        this.target = fragment;
        this.extra = request;
        this.requestId = requestId;
    }

    public ResponseCallback(SerieDetailsActivity activity, long requestId, CompletableFuture future) {
        super();
        this.mode = 1;
        this.target = activity;
        this.requestId = requestId;
        this.extra = future;
    }
}
