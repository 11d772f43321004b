/*
 * Posts a closing progress update for the film or series import, always with the completion flag
 * set, taking the loaded count from the shared GroupItem counters.
 */
package app.onboarding;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.json.JSONArray;

/** Posts the final film or series import progress. */
public final class ContentProgressReportTask implements Runnable {
    public final GroupItem sync;
    public final JSONArray items;
    public final int mode; // 0 = films, other = series

    public ContentProgressReportTask(GroupItem sync, JSONArray items, int mode) {
        this.mode = mode;
        this.sync = sync;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                GroupItem sync = this.sync;
                int loaded = sync.filmsLoaded;
                // Taking the larger of the batch size and the loaded count keeps progress from
                // passing its maximum: 130 loaded against 120 items reports 130 of 130, while 90
                // loaded against 120 reports 90 of 120.
                int max = Math.max(items.length(), sync.filmsLoaded);
                AppIntroActivity.updateLoadingProgress(sync.activity, "films", loaded, max, true);
                return;
            }
            default: {
                GroupItem sync = this.sync;
                int loaded = sync.seriesLoaded;
                int max = Math.max(items.length(), sync.seriesLoaded);
                AppIntroActivity.updateLoadingProgress(sync.activity, "series", loaded, max, true);
                return;
            }
        }
    }
}
