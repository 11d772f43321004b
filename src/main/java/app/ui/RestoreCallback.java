package app.ui;

import com.albevo.wave_iptv.PreferencesFragment;

import app.auth.SubscriptionManager;

/**
 * Kind 0: the entitlement restore before a backup restore finished. The timeout and the loading
 * dialog go; a premium user goes on to the restore task, anyone else gets the premium prompt.
 */
public final class RestoreCallback implements Runnable {
    public final PreferencesFragment fragment;
    public final SubscriptionManager manager;
    public final Runnable task;
    public final int kind;

    public RestoreCallback(PreferencesFragment fragment, SubscriptionManager manager, Runnable task, int kind) {
        this.fragment = fragment;
        this.manager = manager;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        PreferencesTask timeout = fragment.delayedTask;
        if (timeout != null) {
            fragment.mainHandler.removeCallbacks(timeout);
            fragment.delayedTask = null;
        }
        fragment.dismissPendingDialog();
        if (!fragment.isAdded()) {
            return;
        }
        if (manager.isPremiumActive()) {
            task.run();
        } else {
            fragment.showRestorePremiumRequired();
        }
    }
}
