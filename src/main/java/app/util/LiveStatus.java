package app.util;

import android.content.Context;

/**
 * Where "now" falls in a programme, with the programme times moved by the EPG time-zone setting
 * (AppUtils.extendWithMinutes). Null from create/of when the times are unknown.
 */
public final class LiveStatus {

    public final long start;
    public final long end;
    /** The programme is running now. */
    public final boolean isOnAir;
    /** A progress bar is shown only for a running programme. */
    public final boolean showProgress;
    /** Elapsed share of the programme, 0..100. */
    public final int progress;

    private LiveStatus(long start, long end, long now) {
        this.start = start;
        this.end = end;
        this.isOnAir = now >= start && now < end;
        this.showProgress = isOnAir;
        this.progress = isOnAir ? (int) ((now - start) * 100L / (end - start)) : (now >= end ? 100 : 0);
    }

    public static LiveStatus create(Context context, long startMillis, long endMillis) {
        if (context == null || startMillis <= 0L || endMillis <= startMillis) {
            return null;
        }
        return new LiveStatus(AppUtils.extendWithMinutes(context, startMillis),
                AppUtils.extendWithMinutes(context, endMillis), System.currentTimeMillis());
    }

    public static LiveStatus of(Context context, long startMillis, long endMillis) {
        return create(context, startMillis, endMillis);
    }

    public boolean isActive() {
        return isOnAir;
    }

    public boolean isValid() {
        return end > start;
    }
}
