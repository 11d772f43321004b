package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Delayed opening of the films screen's group panel (held in FilmsActivity.delayedRunnable so it
 * can be cancelled).
 */
public final class PanelExpandRunnable implements Runnable {
    public final FilmsActivity activity;

    public PanelExpandRunnable(FilmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.delayedRunnable = null;
        if (!activity.isFinishing()) activity.showGroupsDrawer();
    }
}
