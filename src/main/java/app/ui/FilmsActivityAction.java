package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Deferred action of the films screen. Kind 14: LEFT out of the group panel closes it and gives
 * the focus back to the side menu.
 */
public final class FilmsActivityAction implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsActivityAction(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 14:
            default:
                activity.collapsePanel();
                activity.openMenu();
                break;
        }
    }
}
