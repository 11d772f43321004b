package ui;

import com.albevo.wave_iptv.PreferencesFragment;

/** Runs when the premium prompt of the settings screen closes (kind 19): the premium state is read again. */
public final class PremiumDialogCallback implements Runnable {
    public final PreferencesFragment fragment;
    public final int kind;

    public PremiumDialogCallback(PreferencesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && fragment.syncManager != null) {
            fragment.syncManager.refresh();
        }
    }
}
