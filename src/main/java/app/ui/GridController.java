/*
 * Receives broadcasts for FilmsActivity and reacts according to a mode fixed at construction. Mode
 * 0 reloads content for the active playlist on the activity's executor, recreating that executor
 * when needed, or posts a no-playlist command when there is none. Mode 1 applies a film's
 * watched-state change to the view, then clears the history cache and refreshes history if the
 * drawer is open. Modes 2 to 4 refresh content only when the intent's action is a group rename
 * (modes 2 and 3) or a group reorder (mode 4). Any other mode always refreshes history.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.auth.SessionManager;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.Executors;

public final class GridController extends BroadcastReceiver {
    /**
     * Picks the branch in onReceive; values above 4 fall to the history refresh.
     */
    public final int mode;
    public final FilmsActivity activity;

    public GridController(FilmsActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context containerCard, Intent eventPayload) {
        switch (mode) {
            case 0:
                long playlistId = SessionManager.getInstance(activity).getActivePlaylistId();
        // -1 means no active playlist. FilmsCommand mode 8 is posted only if contentRecycler
        // exists, and the receiver then stops.
        if (playlistId == -1) {
            if (activity.contentRecycler != null) {
                activity.runOnUiThread(new FilmsCommand(activity, 8));
            }
            return;
        }
        
        // A null or shut-down executor is replaced on the activity by a new two-thread pool, so
        // later tasks reuse it.
        if (activity.executor == null || activity.executor.isShutdown()) {
            activity.executor = Executors.newFixedThreadPool(2);
        }
        activity.executor.execute(new FilmsCommand(activity, 9));
                break;
            case 1:
                // When a film is marked as watched or unwatched
        if (eventPayload != null && "film".equals(eventPayload.getStringExtra("contentType"))) {
            // A missing filmId extra yields -1, and the view update is then skipped. A missing
            // isWatched extra counts as watched.
            int filmId = eventPayload.getIntExtra("filmId", -1);
            boolean isWatched = eventPayload.getBooleanExtra("isWatched", true);
            if (filmId != -1) {
                // ViewUpdateTask mode 2 gets this receiver, the film id and the new state, and
                // runs on the UI thread.
                activity.runOnUiThread(new ViewUpdateTask(this, filmId, isWatched, 2));
            }
        }

        // Clear history cache and reset isCancelled
        CacheConfig.clearHistoryCache();
        // Clearing the cache and resetting isCancelled happen for every mode 1 broadcast,
        // including ones that are not about a film.
        activity.isCancelled = false;

        // History is reloaded immediately only while the drawer is open.
        if (activity.drawerLayout.isOpen()) {
            activity.refreshHistory();
        }
                break;
            case 2:
                // An intent with no action fails the equals check, so nothing is refreshed.
                String eventAction = eventPayload.getAction();

        // Check that the broadcast is for a group rename
        if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(eventAction)) {
            activity.refreshContent();
        }
                break;
            case 3:
                String transmission_state = eventPayload.getAction();

        if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(transmission_state)) {
            activity.refreshContent();
        }
                break;
            case 4:
                String broadcastAction = eventPayload.getAction();

        // Only the group-order-changed action triggers a refresh here.
        if ("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED".equals(broadcastAction)) {
            activity.refreshContent();
        }
                break;
            default:
                activity.refreshHistory();
                break;
        }
    }
}
