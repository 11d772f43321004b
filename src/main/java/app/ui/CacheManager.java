package app.ui;

/**
 * Drops the films screen's shared caches (content lists, positions, group counts), so the next
 * load reads the database again.
 */
public final class CacheManager {

    private CacheManager() {
    }

    public static void clearCaches() {
        CacheConfig.clear();
        SessionManager.primaryStale = true;
        SessionManager.secondaryStale = true;
    }
}
