package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Background reload of the films screen (kind 26, refreshContent): the film and series group
 * lists are read again into the screen's cache, then the current content type loads again on the
 * main thread.
 */
public final class FallbackFocusRunnable implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FallbackFocusRunnable(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
            activity.cache.put("films", activity.loadGroups(db, "films"));
            activity.cache.put("series", activity.loadGroups(db, "series"));
        } catch (Exception e) {
            Log.e("FilmsActivity", "refreshContent: lecture des groupes impossible", e);
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed() || activity.isCancelled) return;
            String type = activity.contentType;
            activity.loadInitialContent("favoris".equals(type) || "historique".equals(type) ? null : type);
        });
    }
}
