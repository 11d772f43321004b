package androidx.media3.exoplayer.audio;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChannelUpdatePayload;

/**
 * Task posted to the UI thread (or an executor) by several screens; kind selects the action.
 * Kinds written so far: 10 (EPG grid: the deferred channel update of a row, once the list is done
 * laying out), 11 (LoadingActivity: the series info is cached, so the series screen gets its id and
 * the data step ends), 20 (My Wave: the deferred change of a section row). The other kinds the
 * screens construct (3, 6, 7, 13, 22) come with their screens.
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public b_2(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                ((RecyclerView.Adapter) target).notifyItemChanged((Integer) arg, new ChannelUpdatePayload());
                break;
            case 11: {
                com.albevo.wave_iptv.LoadingActivity activity = (com.albevo.wave_iptv.LoadingActivity) target;
                // SerieDetailsActivity reads the series info from SeriesCache by this id.
                activity.targetIntent.putExtra("serieId", (Integer) arg);
                activity.targetIntent.putExtra("data", activity.filmArgs);
                activity.handler.post(new common.LoadingStep(activity, 2));
                break;
            }
            case 20:
                ((RecyclerView.Adapter) target).notifyItemChanged((Integer) arg);
                break;
            default:
                break;
        }
    }
}
