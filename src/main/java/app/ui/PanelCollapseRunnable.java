package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Delayed auto-hide of the films screen's group panel (held in FilmsActivity.hideRunnable so it
 * can be cancelled).
 */
public final class PanelCollapseRunnable implements Runnable {
    public final FilmsActivity activity;

    public PanelCollapseRunnable(FilmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideRunnable = null;
        if (!activity.isFinishing()) activity.collapsePanel();
    }
}
