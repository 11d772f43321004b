package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

/**
 * Main-thread half of FilmsLoadTask4 for a cached group list: the side panel shows it as it is
 * (not checked against the request counter, since it did not come from the database).
 */
public final class FilmsBatchRunnable implements Runnable {
    public final FilmsActivity activity;
    public final ArrayList groups;
    public final String type;
    public final boolean grouped;
    public final long groupId;
    public final Runnable onComplete;
    public final int kind;

    public FilmsBatchRunnable(FilmsActivity activity, ArrayList groups, String type, boolean grouped,
                              long groupId, Runnable onComplete, int kind) {
        this.activity = activity;
        this.groups = groups;
        this.type = type;
        this.grouped = grouped;
        this.groupId = groupId;
        this.onComplete = onComplete;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.updateGroupAdapter(groups, type, false, activity.requestCounter2.get(), onComplete);
    }
}
