package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Starts a screen from the main thread: kind 0 a film's details, kind 1 a series' details (both
 * from the "more info" screen). Nothing starts once the activity is finishing.
 */
public final class IntentLauncher implements Runnable {
    public final Activity activity;
    public final Intent intent;
    public final int kind;

    public IntentLauncher(Activity activity, Intent intent, int kind) {
        this.activity = activity;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("IntentLauncher", "Impossible d'ouvrir l'écran (kind " + kind + ")", e);
        }
    }
}
