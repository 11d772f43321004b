package com.albevo.wave_iptv;

import org.robolectric.Robolectric;

/**
 * Test support: creates the manifest's content providers as Android does when the app's process starts, before any
 * screen; Robolectric leaves them out. androidx.startup's InitializationProvider runs the initialisers named in its
 * meta-data: WorkManagerInitializer initialises WorkManager, which the scheduled and manual content updates use.
 * WorkManager and androidx.startup keep process-wide instances: those of an earlier test (its app, its files) go first.
 */
public final class ManifestProviders {
    private ManifestProviders() {
    }

    public static void start() throws Exception {
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        forget(androidx.startup.AppInitializer.class, "sInstance");
        // Android names the app's process after its package; Robolectric leaves that name unset when the application
        // tag holds meta-data (the image module), and WorkManager then runs no work, taking this for another process.
        android.content.pm.ApplicationInfo app = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo();
        app.processName = app.packageName;
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
    }

    private static void forget(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
