package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Background step of FilmsActivity.loadContent: the group list of a content type for the side
 * panel. Built with a cached list it hands a copy to the panel; built with a cache key it reads
 * the groups from the database, and FilmsLoadTask caches them and fills the panel on the main
 * thread. groupId (when positive) is the group to select.
 */
public final class FilmsLoadTask4 implements Runnable {
    public final FilmsActivity activity;
    public final List cached;
    public final String type;
    public final String cacheKey;
    public final boolean grouped;
    public final long groupId;
    public final Runnable onComplete;

    public FilmsLoadTask4(FilmsActivity activity, List cached, String type, boolean grouped, long groupId, Runnable onComplete) {
        this.activity = activity;
        this.cached = cached;
        this.type = type;
        this.cacheKey = null;
        this.grouped = grouped;
        this.groupId = groupId;
        this.onComplete = onComplete;
    }

    public FilmsLoadTask4(FilmsActivity activity, String type, String cacheKey, boolean grouped, long groupId, Runnable onComplete) {
        this.activity = activity;
        this.cached = null;
        this.type = type;
        this.cacheKey = cacheKey;
        this.grouped = grouped;
        this.groupId = groupId;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        if (groupId > 0L) activity.selectedGroupId = groupId;
        if (cached != null) {
            ArrayList copy = new ArrayList(cached);
            activity.runOnUiThread(new FilmsBatchRunnable(activity, copy, type, grouped, groupId, onComplete, 0));
            return;
        }
        long requestId = activity.requestCounter2.incrementAndGet();
        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
        ArrayList groups = new ArrayList(activity.loadGroups(db, type));
        activity.runOnUiThread(new FilmsLoadTask(activity, cacheKey, groups, type, true, requestId, onComplete));
    }
}
