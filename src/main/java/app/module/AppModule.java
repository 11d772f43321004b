package app.module;

import android.content.Context;

/** The application context the dependency graph hands to the objects it builds. */
public final class AppModule {
    public final Context context;

    public AppModule(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
