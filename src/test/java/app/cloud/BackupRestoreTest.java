/*
 * Runs BackupWorker and AppUtils.restoreBackup against a real SQLite file named iptv_database in
 * Robolectric's sandbox and checks which tables and preferences come back. The first test
 * round-trips users rows and an IPTVPrefs setting through a zip backup, the second feeds
 * hand-written JSON, and the last two expect an IOException for files that are not backups. Each
 * test opens the database through db() and closes it before the code under test runs.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import app.common.BackupSummary;
import app.util.AppUtils;
import com.albevo.wave_iptv.workers.BackupWorker;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupRestoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Opens the file under the name the app code uses, creating its folder first because SQLite
     * cannot create a database in a missing directory.
     */
    private SQLiteDatabase db() {
        File f = ctx.getDatabasePath("iptv_database");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        // IF NOT EXISTS lets db() be called several times in one test without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS users (userId INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS films (id INTEGER PRIMARY KEY)");
        return db;
    }

    private static long count(SQLiteDatabase db, String table) {
        // COUNT(*) always yields one row, so moveToFirst succeeds even for an empty table;
        // try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The worker writes a backup file, restoring it brings the rows back. */
    @Test
    public void backupWorkerWritesFileAndRestoreBringsDataBack() throws Exception {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO users (userId, name) VALUES (1, 'Anna'), (2, 'Ben')");
        db.execSQL("INSERT INTO films (id) VALUES (7)");
        // The test's connection is closed before the worker opens the same file.
        db.close();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("history_max_count", 25).commit();

        // WorkerParameters built by hand: a random id, empty input Data, no tags, and
        // Runnable::run as the executor, so submitted work runs on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        ListenableWorker.Result result = new BackupWorker(ctx, params).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        // get(0) relies on the worker's file being the first entry listBackupFiles returns.
        File backup = AppUtils.listBackupFiles(ctx).get(0);
        assertTrue(backup.getName().endsWith(".zip"));

        db = db();
        // Only users is emptied and the preferences are cleared, so the restore has to bring back
        // two users rows and history_max_count 25 while films keeps its one row.
        db.execSQL("DELETE FROM users");
        db.close();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().clear().commit();

        BackupSummary summary = AppUtils.restoreBackup(ctx, Uri.fromFile(backup));
        // tableCount 1 and rowCount 2 mean the restore counted only users and its two rows; the
        // films row with id 7 was not part of it.
        assertEquals(1, summary.tableCount);
        assertEquals(2, summary.rowCount);
        db = db();
        assertEquals(2, count(db, "users"));
        assertEquals("downloaded content is not part of a backup", 1, count(db, "films"));
        db.close();
        assertEquals(25, ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("history_max_count", 0));
    }

    /** A plain JSON backup naming a table outside the backup set leaves that table alone. */
    @Test
    public void restoreIgnoresTablesOutsideTheBackupSet() throws Exception {
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO films (id) VALUES (7)");
        db.close();
        // The JSON lists films as empty and users with one row; afterwards films still holds its
        // one row, users holds one, and the summary reports userId 5 and playlistId 3 from the
        // top-level fields.
        File json = new File(ctx.getCacheDir(), "b.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write("{\"tables\":{\"films\":[],\"users\":[{\"userId\":5,\"name\":\"Cy\"}]},\"userId\":5,\"playlistId\":3}".getBytes("UTF-8"));
        }
        BackupSummary summary = AppUtils.restoreBackup(ctx, Uri.fromFile(json));
        assertEquals(5L, summary.userId);
        assertEquals(3L, summary.playlistId);
        db = db();
        assertEquals(1, count(db, "films"));
        assertEquals(1, count(db, "users"));
        db.close();
    }

    /**
     * Plain text that is not JSON has to make restoreBackup throw IOException; expected fails the
     * test if the call returns normally.
     */
    @Test(expected = java.io.IOException.class)
    public void restoreRefusesAFileThatIsNoBackup() throws Exception {
        File bad = new File(ctx.getCacheDir(), "bad.json");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a backup".getBytes("UTF-8"));
        }
        AppUtils.restoreBackup(ctx, Uri.fromFile(bad));
    }

    /** A JSON file holding neither tables nor settings is no backup: refused (the screen says Restore failed). */
    @Test(expected = java.io.IOException.class)
    public void restoreRefusesAJsonFileWithoutBackupData() throws Exception {
        File other = new File(ctx.getCacheDir(), "update.json");
        try (FileOutputStream out = new FileOutputStream(other)) {
            // Valid JSON with neither tables nor settings must also be refused with IOException
            // rather than restoring nothing.
            out.write("{\"versionCode\":203,\"versionName\":\"2.0.3\"}".getBytes("UTF-8"));
        }
        AppUtils.restoreBackup(ctx, Uri.fromFile(other));
    }
}
