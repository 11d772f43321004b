/*
 * Receives a list of search results and hands it, together with requestId and replacePrevious, to
 * an ActivityTask run through runOnUiThread, because views may only be touched on the main thread.
 * The incoming object must be a List, or the cast fails.
 */
package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.List;
import java.util.function.Consumer;

/**
 * Consumer that hands the results of a global search back to the UI thread.
 */
public final class GlobalSearchResultConsumer implements Consumer {

    public final GlobalSearchActivity activity;
    public final long requestId;
    public final boolean replacePrevious;

    public GlobalSearchResultConsumer(GlobalSearchActivity activity,
                                      long requestId, boolean replacePrevious) {
        this.activity = activity;
        this.requestId = requestId;
        this.replacePrevious = replacePrevious;
    }

    @Override
    public void accept(Object o) {
        List results = (List) o;
        activity.runOnUiThread(
                new ActivityTask(activity, requestId, replacePrevious, results, 3)
        );
    }
}
