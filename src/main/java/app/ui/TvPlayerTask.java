/*
 * Deferred call into the TV player activity. It forwards two booleans, in the same order, to
 * applyDeferredState for action 0 or to applyDeferredRefresh for any other action.
 */
package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Actions différées sur VideoPlayerActivity_TV avec deux indicateurs.
 */
public final class TvPlayerTask implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final boolean flag1;
    public final boolean flag2;
    public final int action;

    public TvPlayerTask(VideoPlayerActivity_TV activity, boolean flag1, boolean flag2, int action) {
        this.action = action;
        this.activity = activity;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public void run() {
        // The flags are fixed at construction, so the posted call uses the values from when it was
        // created, not later ones.
        VideoPlayerActivity_TV activity = this.activity;
        boolean flag2 = this.flag2;
        boolean flag1 = this.flag1;
        switch (action) {
            case 0:
                int[] hiddenIds1 = VideoPlayerActivity_TV.hiddenControlIds;
                activity.applyDeferredState(flag1, flag2);
                break;
            default:
                int[] hiddenIds2 = VideoPlayerActivity_TV.hiddenControlIds;
                activity.applyDeferredRefresh(flag1, flag2);
        }

    }
}
