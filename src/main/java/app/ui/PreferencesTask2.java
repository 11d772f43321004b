/*
 * Runnable in two steps that allows a preference action only while a subscription is active. Mode
 * 0 can run on any thread and, if the fragment is still added, reposts itself in mode 1 on the UI
 * thread. Mode 1 cancels the fragment's delayed task and dismisses the pending dialog. It then
 * runs the action or shows the premium-required message.
 */
package app.ui;

import app.auth.SubscriptionManager;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferencesTask2 implements Runnable
{
    public final int mode;
    public final PreferencesFragment fragment;
    public final SubscriptionManager settings;
    public final PreferencesTask action;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PreferencesFragment fragment = this.fragment;
                // Skipping a detached fragment avoids requireActivity, which throws when no
                // activity is attached.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new PreferencesTask2(fragment, this.settings, this.action, 1));
                }
                break;
            }
            default: {
                PreferencesFragment fragment = this.fragment;
                // The delayed task is removed from the handler and cleared first, so it cannot
                // fire after this result has been handled.
                PreferencesTask delayed = fragment.delayedTask;
                if (delayed != null) {
                    fragment.mainHandler.removeCallbacks(delayed);
                    fragment.delayedTask = null;
                }
                fragment.dismissPendingDialog();
                if (this.settings.isPremiumActive()) {
                    this.action.run();
                } else {
                    fragment.showRestorePremiumRequired();
                }
                break;
            }
        }
    }

    public PreferencesTask2(PreferencesFragment fragment, SubscriptionManager settings, PreferencesTask action, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.settings = settings;
        this.action = action;
    }
}
