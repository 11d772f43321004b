package com.albevo.wave_iptv;

import app.auth.ActiveUserResolver;
import app.auth.SessionManager;
import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, but the app's process-wide singletons (the Room database,
 * the session, the active-user resolver) would still hold an earlier test's: tests that start from the app's
 * data clear them first.
 */
final class SingletonReset {
    private SingletonReset() {}

    static void clear() throws Exception {
        clear(SessionManager.class, "instance");
        clear(ActiveUserResolver.class, "instance");
        clear(AppDatabase.class, "INSTANCE");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
