/*
 * Builds a bare SQLite database through the framework open helper, turns foreign keys on and
 * creates a few old tables by hand, with one user (1) owning one playlist (7). Single migration
 * steps, or the app's open callback, then run against it, and raw SQL checks the outcome. @Before
 * gives each test a fresh database and @After closes it.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.AppDatabaseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Schema rules of the database that the jobs rest on: migrations, triggers, cascades. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseSchemaTest {
    private SupportSQLiteOpenHelper helper;
    private SupportSQLiteDatabase db;

    @Before
    public void open() {
        // With name(null) the helper opens an in-memory database, so nothing carries over between
        // tests. The callback's empty onCreate and onUpgrade leave every table to the test.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(RuntimeEnvironment.getApplication()).name(null)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override public void onCreate(SupportSQLiteDatabase d) { }
                    @Override public void onUpgrade(SupportSQLiteDatabase d, int o, int n) { }
                }).build());
        db = helper.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON");
        // A version-27 database: one user owning a playlist with an EPG URL.
        db.execSQL("CREATE TABLE users (userId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT)");
        db.execSQL("CREATE TABLE playlists (playlistId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userOwnerId INTEGER NOT NULL, epgUrl TEXT)");
        db.execSQL("CREATE TABLE chaines_tv (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, PRIMARY KEY(id, userId, playlistId))");
        db.execSQL("INSERT INTO users (userId, name) VALUES (1, 'profil1')");
        // The EPG URL is padded with spaces so the migration's trimming shows in the moved row.
        db.execSQL("INSERT INTO playlists (playlistId, userOwnerId, epgUrl) VALUES (7, 1, '  http://127.0.0.1/xmltv.php  ')");
    }

    @After
    public void close() {
        helper.close();
    }

    /**
     * Returns the first column of the first row as a long, meant for COUNT(*) queries;
     * try-with-resources closes the cursor.
     */
    private long count(String sql) {
        try (Cursor c = db.query(sql)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void migration27to28MovesEpgUrlIntoSourcesAndCapsThemAtFive() {
        // The migration steps are reached through the Kotlin companion object's generated getters.
        AppDatabase.Companion.getMIGRATION_27_28().migrate(db);

        try (Cursor c = db.query("SELECT url, priority, enabled FROM playlist_epg_source WHERE userId = 1 AND playlistId = 7")) {
            assertTrue(c.moveToFirst());
            // The moved URL has lost its spaces and is stored with priority 1 and enabled 1.
            assertEquals("http://127.0.0.1/xmltv.php", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(1, c.getInt(2));
        }
        // Priorities 2 to 5 bring the playlist to five sources, the most allowed. The sixth insert
        // must then fail with a constraint error carrying the limit's message.
        for (int i = 2; i <= 5; i++) {
            db.execSQL("INSERT INTO playlist_epg_source (userId, playlistId, url, priority) VALUES (1, 7, ?, ?)",
                    new Object[]{"http://127.0.0.1/epg" + i, i});
        }
        try {
            db.execSQL("INSERT INTO playlist_epg_source (userId, playlistId, url, priority) VALUES (1, 7, 'http://127.0.0.1/epg6', 6)");
            fail("a sixth source must be refused");
        } catch (SQLiteConstraintException expected) {
            assertTrue(expected.getMessage().contains("max 5 epg sources per playlist"));
        }
        // Running the step again adds no second copy of the playlist's URL.
        AppDatabase.Companion.getMIGRATION_27_28().migrate(db);
        assertEquals(5, count("SELECT COUNT(*) FROM playlist_epg_source"));
    }

    @Test
    public void deletingAPlaylistRemovesItsSourcesAndChannelMaps() {
        AppDatabase.Companion.getMIGRATION_27_28().migrate(db);
        // The mapping is built by SELECT from the migrated source row, so it takes that source's
        // generated sourceId and points at channel 42 of playlist 7.
        db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId) VALUES (42, 1, 7)");
        db.execSQL("INSERT INTO epg_manual_channel_map (userId, playlistId, sourceId, sourceChannelId, localChannelId) "
                + "SELECT 1, 7, sourceId, 'tf1.fr', 42 FROM playlist_epg_source");
        assertEquals(1, count("SELECT COUNT(*) FROM epg_manual_channel_map"));

        // Only the playlist row is deleted. Zero sources and zero mappings afterwards show both
        // are removed along with the playlist.
        db.execSQL("DELETE FROM playlists WHERE playlistId = 7");

        assertEquals(0, count("SELECT COUNT(*) FROM playlist_epg_source"));
        assertEquals(0, count("SELECT COUNT(*) FROM epg_manual_channel_map"));
    }

    @Test
    public void openCallbackBuildsStagingTableThatKeepsOneCopyOfAProgramme() {
        // onOpen creates the staging table used below on this bare database.
        new AppDatabaseCallback(0).onOpen(db);
        String insert = "INSERT OR IGNORE INTO epg_staging (playlistId, channel, title, start, stop, isEmpty, durationMinutes, startPosition) "
                + "VALUES (7, 'tf1.fr', ?, '20261216120000', '20261216130000', 0, 60, 0)";
        // Both rows share playlist, channel, start and stop but differ in title. INSERT OR IGNORE
        // keeps only the first, so the table's uniqueness rule does not include the title.
        db.execSQL(insert, new Object[]{"Journal"});
        db.execSQL(insert, new Object[]{"Journal (copie)"});
        assertEquals(1, count("SELECT COUNT(*) FROM epg_staging"));
    }

    @Test
    public void migration8to9GivesGroupsTheirPlaylistOwnerAndAType() {
        // Before this step groups has no userId column. The name is quoted with backticks because
        // GROUPS is a keyword in SQLite.
        db.execSQL("CREATE TABLE `groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `type` TEXT)");
        db.execSQL("INSERT INTO `groups` (playlistId, type) VALUES (7, NULL), (7, 'LIVE')");

        // After the step both groups take userId 1 from playlist 7's owner, the NULL type becomes
        // 'VOD' and 'LIVE' is kept.
        AppDatabase.Companion.getMIGRATION_8_9().migrate(db);

        assertEquals(2, count("SELECT COUNT(*) FROM `groups` WHERE userId = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM `groups` WHERE type = 'VOD'"));
        assertEquals(1, count("SELECT COUNT(*) FROM `groups` WHERE type = 'LIVE'"));
    }
}
