/*
 * Runs a deferred refresh on AppRepositories. Kind 0 only calls refresh(); any other kind first
 * decrements pendingCount and clears the refreshing flag, and then calls refresh().
 */
package app.ui;

public final class DeferredRefreshRunnable implements Runnable {
    public final int kind;
    public final AppRepositories target;

    public DeferredRefreshRunnable(AppRepositories target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {

                this.target.refresh();
                break;
            }
            default: {
                AppRepositories outer = this.target;
                final AppRepositories outerCopy = outer;
                // The counter and flag are reset before refresh() is called, so that call sees the
                // updated values.
                outerCopy.pendingCount--;
                outerCopy.refreshing = false;
                outerCopy.refresh();
                break;
            }
        }
    }
}
