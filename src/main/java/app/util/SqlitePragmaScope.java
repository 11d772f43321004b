/*
 * Switches a SQLite database to faster, less durable settings and restores them on close, so it
 * can wrap a block in try-with-resources. applyPragmas first reads the current synchronous,
 * temp_store and cache_size values. It then overrides all three and returns a scope that holds the
 * old values.
 */
package app.util;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Applique des PRAGMA SQLite orientés performance et restaure les valeurs précédentes à la fermeture.
 */
public final class SqlitePragmaScope implements AutoCloseable {
    public final SupportSQLiteDatabase database;
    public final int synchronous;
    public final int tempStore;
    public final int cacheSize;

    public SqlitePragmaScope(SupportSQLiteDatabase database, int synchronous, int tempStore, int cacheSize) {
        this.database = database;
        this.synchronous = synchronous;
        this.tempStore = tempStore;
        this.cacheSize = cacheSize;
    }

    @Override
    public final void close() {
        // Writes back the three values captured before the change, in the same order, as plain
        // integers.
        AppUtils.executeStatement(database, "PRAGMA synchronous = " + synchronous);
        AppUtils.executeStatement(database, "PRAGMA temp_store = " + tempStore);
        AppUtils.executeStatement(database, "PRAGMA cache_size = " + cacheSize);
    }

    public static SqlitePragmaScope applyPragmas(SupportSQLiteDatabase database) {
        int currentSync = AppUtils.queryInt(database, "PRAGMA synchronous", 2);
        int currentTemp = AppUtils.queryInt(database, "PRAGMA temp_store", 0);
        int currentCache = AppUtils.queryInt(database, "PRAGMA cache_size", -2000);
        AppUtils.executeStatement(database, "PRAGMA synchronous = OFF");
        AppUtils.executeStatement(database, "PRAGMA temp_store = MEMORY");
        // A negative cache_size is in KiB for SQLite, so this asks for roughly 120 MB of page
        // cache.
        AppUtils.executeStatement(database, "PRAGMA cache_size = -120000");
        return new SqlitePragmaScope(database, currentSync, currentTemp, currentCache);
    }
}
