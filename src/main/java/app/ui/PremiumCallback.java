package app.ui;

import android.util.Log;

import app.util.MultiScreenCallback;

/** Premium gate of a settings menu section: the blocked section stays closed either way. */
public final class PremiumCallback implements MultiScreenCallback {

    @Override
    public void onAccessGranted() {
        Log.d("SettingsActivity", "Premium section unlocked");
    }

    @Override
    public void onAccessDenied() {
        Log.d("SettingsActivity", "Premium section blocked");
    }
}
