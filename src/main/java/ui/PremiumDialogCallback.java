package ui;

import app.util.MultiScreenCallback;

import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Premium gate of the settings screen (kind 19). Granted: the account is premium after all, so
 * the premium state is read again. Denied: the screen stays locked. Closed: the state is read again
 * (a subscription may have been bought from the prompt).
 */
public final class PremiumDialogCallback implements MultiScreenCallback {
    public final PreferencesFragment fragment;
    public final int kind;

    public PremiumDialogCallback(PreferencesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onAccessGranted() {
        refreshState();
    }

    @Override
    public void onAccessDenied() {
        fragment.premiumUnlocked = false;
    }

    @Override
    public void onDialogClosed() {
        refreshState();
    }

    private void refreshState() {
        if (fragment.isAdded() && fragment.syncManager != null) {
            fragment.syncManager.refresh();
        }
    }
}
