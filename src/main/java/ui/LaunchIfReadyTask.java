package ui;

import com.albevo.wave_iptv.LoadingActivity;

/**
 * Kind 1: the loading screen's data (a series' images) is prepared; the next screen opens as soon
 * as the animation has finished too.
 */
public final class LaunchIfReadyTask implements Runnable {
    public final LoadingActivity activity;
    public final int kind;

    public LaunchIfReadyTask(LoadingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                activity.dataReady = true;
                activity.launchIfReady();
                break;
            default:
                activity.launchIfReady();
                break;
        }
    }
}
