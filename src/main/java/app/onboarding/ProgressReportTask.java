/*
 * Posts a loader count to the activity's loading progress: mode 0 reports series and any other
 * mode reports films.
 */
package app.onboarding;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class ProgressReportTask implements Runnable {
    public final BooleanFlag loader;
    public final int mode;

    public ProgressReportTask(BooleanFlag booleanFlag, int i) {
        this.mode = i;
        this.loader = booleanFlag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BooleanFlag loader = this.loader;
                int seriesCount = loader.seriesCount;
                // delta is the count clamped at zero, while the raw count is passed as is. For
                // example, a seriesCount of -1 gives count -1 and delta 0.
                int delta = Math.max(0, seriesCount);
                AppIntroActivity.updateLoadingProgress(loader.activity, "series", seriesCount, delta, true);
                return;
            default:
                BooleanFlag loader2 = this.loader;
                int filmCount = loader2.filmCount;
                int delta2 = Math.max(0, filmCount);
                AppIntroActivity.updateLoadingProgress(loader2.activity, "films", filmCount, delta2, true);
                return;
        }
    }
}
