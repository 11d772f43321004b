/*
 * Refreshes one view of M3ULoadingActivity, reached by casting host.b: kind 0 refreshes stepView
 * and any other kind updates progressView.
 */
package app.ui;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class LoadingStepRunnable implements Runnable {

    public final int kind;
    public final androidx.viewpager2.adapter.b_2 host;

    public LoadingStepRunnable(androidx.viewpager2.adapter.b_2 host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        // Both paths cast host.b to M3ULoadingActivity, so any other type throws
        // ClassCastException.
        switch (kind) {
            case 0: {
                ((M3ULoadingActivity) host.b).stepView.refresh();
                return;
            }
            default: {
                ((M3ULoadingActivity) host.b).progressView.update();
                return;
            }
        }
    }
}
