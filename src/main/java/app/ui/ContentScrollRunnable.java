/*
 * Runs one of two deferred actions against a ContentMoreInfoActivity, chosen by kind: kind 0
 * performs a postponed content load, and any other kind scrolls the list back to the top.
 */
package app.ui;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

/**
 * Runnable pour 2 types de tâches :
 *  0 = chargement différé du contenu
 *  sinon = retour en haut de la liste
 */
public final class ContentScrollRunnable implements Runnable {
    public final int kind;
    public final ContentMoreInfoActivity activity;

    public ContentScrollRunnable(ContentMoreInfoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ContentMoreInfoActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The pending flag is cleared before the lifecycle check, so a later request can
                // schedule a new load even when this one is skipped because the activity is
                // finishing or destroyed.
                activity.pendingLoad = false;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.loadContent();
                }
                break;
            default:
                if (activity.recyclerView != null) {
                    if (activity.layoutManager != null) {
                        activity.layoutManager.scrollToTop(activity.recyclerView, 0);
                    } else {
                        activity.recyclerView.scrollToPosition(0);
                    }
                }
                break;
        }
    }
}
