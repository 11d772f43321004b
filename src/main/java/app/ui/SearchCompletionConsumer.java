/*
 * Called when a global search step completes. Whatever the result or error, it posts a runnable
 * built from action 4, the playlist id, the item id and the activity onto the activity's UI
 * thread.
 */
package app.ui;

import android.app.Activity;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.BiConsumer;

public final class SearchCompletionConsumer implements BiConsumer {
    public final GlobalSearchActivity activity;
    public final long playlistId;
    public final long itemId;

    public SearchCompletionConsumer(GlobalSearchActivity globalSearchActivity, long l2, long l3) {
        this.activity = globalSearchActivity;
        this.playlistId = l2;
        this.itemId = l3;
    }

    @Override
    public final void accept(Object object, Object object2) {
        Void result = (Void)object;
        Throwable throwable = (Throwable)object2;
        int initialValue = GlobalSearchActivity.INITIAL_VALUE;
        Activity activity = this.activity;
        // runOnUiThread runs the task at once when called on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new androidx.media3.exoplayer.source.preload.i_2(4, this.playlistId, this.itemId, activity));
    }
}
