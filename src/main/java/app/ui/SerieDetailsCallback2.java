/*
 * BiConsumer that ignores both of its arguments. It posts a SerieDetailsTask2 in mode 3 for the
 * stored position onto the activity's main handler, so the follow-up runs on that handler's thread
 * whatever the outcome.
 */
package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

public final class SerieDetailsCallback2 implements BiConsumer
{
    public final SerieDetailsActivity activity;
    public final int position;

    @Override
	public final void accept(Object p0, Object p1) {
            SerieDetailsActivity activity = this.activity;
            activity.mainHandler.post(new SerieDetailsTask2(activity, this.position, 3));
    }

    /**
     * Instantiates a new serie details callback.
     *
     * @param activity the activity
     * @param position the position
     */
    public SerieDetailsCallback2(SerieDetailsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }
}
