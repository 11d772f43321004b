package app.init;

import android.content.Context;

/** The initializer AppInitializer installs: it keeps the application context for later loading. */
public final class CheckRunnable {
    public final Context context;

    public CheckRunnable(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
