package app.ui;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.AppDatabase;

/**
 * Brings the tables kept outside the Room schema (EPG staging, EPG sources and their channel maps)
 * and the invalidation log up to date each time the database is created or opened. The variant
 * tells which path of AppDatabase.getInstance built the database: 0 first start, 1 reopen,
 * 2 rebuild after an error.
 */
public final class AppDatabaseCallback extends RoomDatabase.Callback {
    public final int variant;

    public AppDatabaseCallback(int variant) {
        this.variant = variant;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        ensureSchema(db);
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        ensureSchema(db);
    }

    private void ensureSchema(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Vérification du schéma (variant " + variant + ")");
        AppDatabase.ensureRoomTableModificationLog(db);
        AppDatabase.ensureEpgStagingTable(db);
        AppDatabase.ensurePlaylistEpgSourceTable(db);
        AppDatabase.ensureEpgManualChannelMapTable(db);
        AppDatabase.ensureEpgChannelSourceOverrideTable(db);
        AppDatabase.dropLegacyIndexes(db);
    }
}
