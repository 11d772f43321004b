/*
 * Defines the app's Room database: the list of entities at schema version 33, the DAO accessors
 * Room generates, and short alias accessors that return the same DAOs. The companion object owns
 * one process-wide instance in INSTANCE. getInstance builds it lazily under INIT_LOCK with WAL
 * journaling, the migration chain from 6 to 33 and an AppDatabaseCallback, and builds it again
 * when isOpen reports false or the check throws. checkDatabase and cachedInstance read or replace
 * that same field. The ensure*, createEpgV2* and dropLegacyIndexes helpers run repeatable DDL
 * directly on a SupportSQLiteDatabase, outside the DAO layer.
 */
package com.albevo.wave_iptv

import android.content.Context
import android.database.Cursor
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomDatabase.JournalMode
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.ui.AppDatabaseCallback
import app.ui.AppDatabaseMigration
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.ReminderDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import com.albevo.wave_iptv.entity.*
import convert.Converters
import java.util.concurrent.Executors

/**
 * Base de données Room principale
 */
@Database(
    entities = [
        UserEntity::class,
        PlaylistEntity::class,
        ChaineTVEntity::class,
        FilmEntity::class,
        SerieEntity::class,
        EpisodeEntity::class,
        // EPG tables
        EPGEntity::class,
        EpgStagingEntity::class,
        PlaylistEpgSourceEntity::class,
        EpgManualChannelMapEntity::class,
        EpgChannelSourceOverrideEntity::class,
        // Favorites
        ChaineFavoriteEntity::class,
        // Content hashes
        ContentHashEntity::class,
        // Progress tracking tables
        FilmProgressEntity::class,
        SerieProgressEntity::class,
        EpisodeProgressEntity::class,
        // Watch history
        WatchHistoryEntity::class,
        GroupEntity::class,
        ParentalCodeEntity::class,
        GroupVisibilityEntity::class,
        GroupLockEntity::class,
        SerieFavoriteEntity::class,
        MovieFavoriteEntity::class,
        ContinueWatchingEntity::class,
        PlaylistSyncMappingEntity::class,
        ReminderEntity::class,
        CustomGroupEntryEntity::class
    ],
    version = 33,
    exportSchema = false
)
/**
 * Converters applies to every entity and DAO in this database, because it is declared at database
 * level.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    // DAOs
    abstract fun getUserDao(): UserDao
    /**
     * Room generates a body for each abstract accessor. Every DAO comes from this one database
     * object, so they all share its connection and its invalidation tracking.
     */
    abstract fun getPlaylistDao(): PlaylistDao
    abstract fun getChaineTVDao(): ChaineTVDao
    abstract fun getFilmDao(): FilmDao
    abstract fun getSerieDao(): SerieDao
    abstract fun getEpisodeDao(): EpisodeDao
    abstract fun getEPGDao(): EPGDao
    abstract fun getPlaylistEpgSourceDao(): PlaylistEpgSourceDao
    abstract fun getEpgManualChannelMapDao(): EpgManualChannelMapDao
    abstract fun getEpgChannelSourceOverrideDao(): EpgChannelSourceOverrideDao
    abstract fun getChaineFavoriteDao(): ChaineFavoriteDao
    abstract fun getContentHashDao(): ContentHashDao
    // Progress tracking DAOs
    abstract fun getFilmProgressDao(): FilmProgressDao
    abstract fun getSerieProgressDao(): SerieProgressDao
    abstract fun getEpisodeProgressDao(): EpisodeProgressDao
    abstract fun getWatchHistoryDao(): WatchHistoryDao
    abstract fun getGroupDao(): GroupDao
    abstract fun getParentalCodeDao(): ParentalCodeDao
    abstract fun getGroupVisibilityDao(): GroupVisibilityDao
    abstract fun getGroupLockDao(): GroupLockDao
    abstract fun getSerieFavoriteDao(): SerieFavoriteDao
    abstract fun getMovieFavoriteDao(): MovieFavoriteDao
    abstract fun getContinueWatchingDao(): ContinueWatchingDao
    abstract fun getPlaylistSyncMappingDao(): PlaylistSyncMappingDao

    // Reminder DAO
    abstract fun getReminderDao(): ReminderDao

    // Custom Group Entry DAO
    abstract fun getCustomGroupEntryDao(): CustomGroupEntryDao


    // Short names the callers use for the DAO accessors above.
    fun filmDao(): FilmDao = getFilmDao()
    /**
     * Several aliases resolve to the same DAO: filmDao, movieDao and contentDao all return the
     * FilmDao. A change to one DAO interface therefore reaches the callers of every alias that
     * points to it.
     */
    fun movieDao(): FilmDao = getFilmDao()
    fun channelDao(): ChaineTVDao = getChaineTVDao()
    fun chaineTVDao(): ChaineTVDao = getChaineTVDao()
    fun playlistDao(): PlaylistDao = getPlaylistDao()
    fun episodeDao(): EpisodeDao = getEpisodeDao()
    fun serieDao(): SerieDao = getSerieDao()
    fun seriesDao(): SerieDao = getSerieDao()
    fun groupDao(): GroupDao = getGroupDao()
    /**
     * categoryDao returns the GroupDao, the same object groupDao returns.
     */
    fun categoryDao(): GroupDao = getGroupDao()
    fun epgDao(): EPGDao = getEPGDao()
    fun userDao(): UserDao = getUserDao()
    fun filmProgressDao(): FilmProgressDao = getFilmProgressDao()
    fun episodeProgressDao(): EpisodeProgressDao = getEpisodeProgressDao()
    fun watchHistoryDao(): WatchHistoryDao = getWatchHistoryDao()
    fun serieFavoriteDao(): SerieFavoriteDao = getSerieFavoriteDao()
    fun movieFavoriteDao(): MovieFavoriteDao = getMovieFavoriteDao()
    fun playlistSyncMappingDao(): PlaylistSyncMappingDao = getPlaylistSyncMappingDao()
    fun parentalCodeDao(): ParentalCodeDao = getParentalCodeDao()
    fun groupVisibilityDao(): GroupVisibilityDao = getGroupVisibilityDao()
    fun groupLockDao(): GroupLockDao = getGroupLockDao()
    fun customGroupEntryDao(): CustomGroupEntryDao = getCustomGroupEntryDao()
    fun contentHashDao(): ContentHashDao = getContentHashDao()
    /** The playlists of a user for the search screen's playlist switcher (getResults). */
    fun searchDao(): PlaylistDao = getPlaylistDao()
    /** Content rows looked up by their source id (ContentMoreInfoActivity). */
    fun contentDao(): FilmDao = getFilmDao()

    /**
     * Vérifie si la base de données est ouverte
     */
    final override val isOpen: Boolean
        get() {
            // Any exception from Room's own check becomes false here. getInstance therefore treats
            // a check that throws the same way as a closed database and builds a new one.
            return try {
                super.isOpen
            } catch (e: Exception) {
                false
            }
        }

    companion object {
        /**
         * Volatile so that the unlocked null check in getInstance sees a value that another thread
         * has fully assigned after build().
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        @Volatile
        var SECONDARY_INSTANCE: AppDatabase? = null
        /**
         * The monitor around every construction and rebuild of INSTANCE in getInstance.
         * isInitializing is read and written only while this lock is held.
         */
        private val INIT_LOCK = Object()
        /**
         * True only while the first build is running. The finally in getInstance resets it even
         * when build() throws.
         */
        private var isInitializing = false
        /**
         * A separate monitor from INIT_LOCK. ensureRoomTableModificationLog holds only this one,
         * so schema checks never wait on a database build.
         */
        private val SCHEMA_LOCK = Object()

        /**
         * S'assure que la table interne utilisée par Room pour invalider les caches n'existe pas dans
         * un schéma corrompu.
         */
        @JvmStatic
        fun ensureRoomTableModificationLog(db: SupportSQLiteDatabase) {
            synchronized(SCHEMA_LOCK) {
                // Starts as true, so every path that does not prove the right shape ends in a drop
                // and recreate. That covers a query that throws, a wrong column count and a
                // missing column.
                var needCreate = true
                var cursor: Cursor? = null
                try {
                    cursor = db.query("PRAGMA table_info('room_table_modification_log')")
                    // Exactly two columns are required. A table with table_id, invalidated and one
                    // extra column has a count of 3 and is recreated.
                    if (cursor.count == 2) {
                        var hasTableId = false
                        var hasInvalidated = false
                        while (cursor.moveToNext()) {
                            val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                            // The name match ignores case, so a column named TABLE_ID or
                            // Invalidated still counts.
                            if ("table_id".equals(name, true)) {
                                hasTableId = true
                            } else if ("invalidated".equals(name, true)) {
                                hasInvalidated = true
                            }
                        }
                        if (hasTableId && hasInvalidated) {
                            needCreate = false
                        }
                    }
                } catch (e: Exception) {
                    // needCreate is still true at this point, so a table that cannot be inspected
                    // is rebuilt below.
                    Log.w("AppDatabase", "Impossible de vérifier room_table_modification_log, recréation forcée", e)
                } finally {
                    // The cursor is closed before the DROP and CREATE run on the same database.
                    cursor?.close()
                }
                if (needCreate) {
                    Log.w("AppDatabase", "Schéma room_table_modification_log incorrect - recréation pour compatibilité Room.")
                    // The drop has to come first. On its own, CREATE TABLE IF NOT EXISTS would
                    // keep an existing table of the wrong shape.
                    db.execSQL("DROP TABLE IF EXISTS room_table_modification_log")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)"
                    )
                }
            }
        }

        @JvmStatic
        fun ensureEpgStagingTable(db: SupportSQLiteDatabase) {
            try {
                // IF NOT EXISTS makes repeated calls do nothing on an existing table. When SQLite
                // foreign-key enforcement is on, deleting a playlists row cascades to its staging
                // rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_staging` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `sourceId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `startPosition` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_channel` ON `epg_staging` (`channel`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_start` ON `epg_staging` (`start`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start` ON `epg_staging` (`playlistId`, `channel`, `start`)")
                // A second row with the same playlistId, channel, start and stop breaks this
                // index. SQLite treats NULLs in a unique index as distinct, so two rows whose
                // playlistId is NULL never collide here.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start_stop` ON `epg_staging` (`playlistId`, `channel`, `start`, `stop`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la création de epg_staging", e)
                // Failures of the core DDL are logged and rethrown, so the caller sees them and
                // the column additions below never run.
                throw e
            }
            // Colonnes ajoutées après coup : l'échec signifie qu'elles existent déjà
            try {
                // A table built by the CREATE above already has both columns. These ALTERs only
                // add them to an older epg_staging table. Each ALTER has its own try, so a failure
                // on displayName still lets sourceId be attempted.
                db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `displayName` TEXT")
            } catch (_: Exception) {}
            try {
                db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `sourceId` INTEGER")
            } catch (_: Exception) {}
        }

        @JvmStatic
        fun ensurePlaylistEpgSourceTable(db: SupportSQLiteDatabase) {
            try {
                // The timestamp defaults multiply strftime('%s','now') by 1000. That gives epoch
                // milliseconds at whole-second precision, so a default value always ends in 000.
                db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_epg_source` (`sourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `url` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 1, `label` TEXT, `createdAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_priority` ON `playlist_epg_source` (`userId`, `playlistId`, `priority`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_enabled` ON `playlist_epg_source` (`userId`, `playlistId`, `enabled`)")

                // Counts the rows that already exist for the new row's userId and playlistId. With
                // five present, the sixth insert aborts with 'max 5 epg sources per playlist', so
                // each pair holds at most five sources.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS `trg_playlist_epg_source_limit_insert` BEFORE INSERT ON `playlist_epg_source` WHEN (SELECT COUNT(*) FROM `playlist_epg_source` WHERE `userId` = NEW.`userId` AND `playlistId` = NEW.`playlistId`) >= 5 BEGIN SELECT RAISE(ABORT, 'max 5 epg sources per playlist'); END")
                // Fires only when an UPDATE sets userId or playlistId. The row being updated is
                // left out of the count. Moving a source into a pair with 4 other rows succeeds; a
                // pair with 5 other rows aborts.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS `trg_playlist_epg_source_limit_update` BEFORE UPDATE OF `userId`, `playlistId` ON `playlist_epg_source` WHEN (SELECT COUNT(*) FROM `playlist_epg_source` WHERE `userId` = NEW.`userId` AND `playlistId` = NEW.`playlistId` AND `sourceId` <> OLD.`sourceId`) >= 5 BEGIN SELECT RAISE(ABORT, 'max 5 epg sources per playlist'); END")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensurePlaylistEpgSourceTable", e)
                // Rethrown after logging, so a partial creation is not treated as success.
                throw e
            }
        }

        @JvmStatic
        fun ensureEpgManualChannelMapTable(db: SupportSQLiteDatabase) {
            try {
                // The composite foreign key points at chaines_tv(id, userId, playlistId). SQLite
                // requires those parent columns to form a primary key or unique index, or enforced
                // writes fail with a foreign key mismatch. Deleting a source, playlist, user or
                // channel cascades to the mappings.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_manual_channel_map` (`mapId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `sourceChannelId` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL, `locked` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`sourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                // One source channel id maps to at most one row per user, playlist and source.
                // Retargeting a source channel means updating or replacing its existing row.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_manual_channel_map_unique_source_channel` ON `epg_manual_channel_map` (`userId`, `playlistId`, `sourceId`, `sourceChannelId`)")
                // A non-unique lookup by local channel, so one local channel can receive mappings
                // from several source channels or sources.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_userId_playlistId_localChannelId` ON `epg_manual_channel_map` (`userId`, `playlistId`, `localChannelId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureEpgManualChannelMapTable", e)
                throw e
            }
        }

        @JvmStatic
        fun ensureEpgChannelSourceOverrideTable(db: SupportSQLiteDatabase) {
            try {
                // Deleting the preferred playlist_epg_source row cascades to every override that
                // names it, when foreign-key enforcement is on.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                // Allows at most one override row per user, playlist and local channel.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureEpgChannelSourceOverrideTable", e)
                throw e
            }
        }

        // Migrations : (version source, version cible, identifiant de l'étape de migration)
        // Migration 27 -> 28 builds the multi-source EPG tables (sources, manual channel map,
        // per-channel source override) through these; each is idempotent.
        @JvmStatic
        fun createEpgV2SourceTable(db: SupportSQLiteDatabase) = ensurePlaylistEpgSourceTable(db)

        /**
         * Delegates to ensureEpgManualChannelMapTable, so this call builds epg_manual_channel_map
         * and its indexes.
         */
        @JvmStatic
        fun createEpgV2ChannelTable(db: SupportSQLiteDatabase) = ensureEpgManualChannelMapTable(db)

        /**
         * Delegates to ensureEpgChannelSourceOverrideTable, so this call builds
         * epg_channel_source_override.
         */
        @JvmStatic
        fun createEpgV2ProgramTable(db: SupportSQLiteDatabase) = ensureEpgChannelSourceOverrideTable(db)

        @JvmStatic
        fun ensureEpgV2Indexes(db: SupportSQLiteDatabase) {
            // Runs all three table helpers in full, not just the index statements. The source
            // table comes first, ahead of the two tables whose foreign keys reference it. Each
            // helper is idempotent, so calling this after the createEpgV2* functions changes
            // nothing.
            ensurePlaylistEpgSourceTable(db)
            ensureEpgManualChannelMapTable(db)
            ensureEpgChannelSourceOverrideTable(db)
        }

        /**
         * Each object covers one version step, and Room chains them: a file at version 20 runs
         * 20→21 through 32→33 in order. No step starts below 6, and the builders set no
         * destructive fallback, so Room refuses to open an older file.
         */
        val MIGRATION_6_7 = AppDatabaseMigration(6, 7, 10)
        val MIGRATION_7_8 = AppDatabaseMigration(7, 8, 7)
        val MIGRATION_8_9 = AppDatabaseMigration(8, 9, 8)
        val MIGRATION_9_10 = AppDatabaseMigration(9, 10, 9)
        val MIGRATION_10_11 = AppDatabaseMigration(10, 11, 11)
        val MIGRATION_11_12 = AppDatabaseMigration(11, 12, 12)
        val MIGRATION_12_13 = AppDatabaseMigration(12, 13, 13)
        val MIGRATION_13_14 = AppDatabaseMigration(13, 14, 14)
        val MIGRATION_14_15 = AppDatabaseMigration(14, 15, 15)
        val MIGRATION_15_16 = AppDatabaseMigration(15, 16, 16)
        val MIGRATION_16_17 = AppDatabaseMigration(16, 17, 17)
        val MIGRATION_17_18 = AppDatabaseMigration(17, 18, 18)
        val MIGRATION_18_19 = AppDatabaseMigration(18, 19, 19)
        val MIGRATION_19_20 = AppDatabaseMigration(19, 20, 20)
        val MIGRATION_20_21 = AppDatabaseMigration(20, 21, 21)
        val MIGRATION_21_22 = AppDatabaseMigration(21, 22, 22)
        val MIGRATION_22_23 = AppDatabaseMigration(22, 23, 23)
        val MIGRATION_23_24 = AppDatabaseMigration(23, 24, 24)
        val MIGRATION_24_25 = AppDatabaseMigration(24, 25, 25)
        val MIGRATION_25_26 = AppDatabaseMigration(25, 26, 26)
        val MIGRATION_26_27 = AppDatabaseMigration(26, 27, 0)
        val MIGRATION_27_28 = AppDatabaseMigration(27, 28, 1)
        val MIGRATION_28_29 = AppDatabaseMigration(28, 29, 2)
        val MIGRATION_29_30 = AppDatabaseMigration(29, 30, 3)
        val MIGRATION_30_31 = AppDatabaseMigration(30, 31, 4)
        val MIGRATION_31_32 = AppDatabaseMigration(31, 32, 5)
        val MIGRATION_32_33 = AppDatabaseMigration(32, 33, 6)

        /**
         * Obtient l'instance de la base de données (Singleton thread-safe)
         * Optimisé pour éviter les fuites de contexte et les initialisations multiples
         */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase? {
            // A lock-free fast path. The check is repeated inside INIT_LOCK, so two threads that
            // both see null still build only once.
            if (INSTANCE == null) {
                synchronized(INIT_LOCK) {
                    if (INSTANCE == null) {
                        if (isInitializing) {
                            Log.w("AppDatabase", "Tentative d'initialisation multiple de la base de données")
                            // Attendre que l'initialisation en cours se termine
                            try {
                                Thread.sleep(100)
                            } catch (e: InterruptedException) {
                                Thread.currentThread().interrupt()
                            }
                            INSTANCE?.let { return it }
                        }
                        
                        try {
                            // Set before building, so the flag covers the whole of the build.
                            isInitializing = true
                            Log.d("AppDatabase", "⚡ COLD BOOT: Initialisation DB ultra-rapide (v12)...")
                            
                            // All three build paths use the same file name, so a rebuild reopens
                            // the existing database file rather than creating a separate one.
                            val builder = Room.databaseBuilder(
                                context.applicationContext, // ✅ Contexte Application pour éviter les fuites
                                AppDatabase::class.java,
                                "iptv_database"
                            )
                            
                            // Write-Ahead Logging pour performances optimales (Standard SQLite)
                            builder.setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                            
                            // Migrations
                            builder.addMigrations(
                                MIGRATION_6_7,
                                MIGRATION_7_8,
                                MIGRATION_8_9,
                                MIGRATION_9_10,
                                MIGRATION_10_11,
                                MIGRATION_11_12,
                                MIGRATION_12_13,
                                MIGRATION_13_14,
                                MIGRATION_14_15,
                                MIGRATION_15_16,
                                MIGRATION_16_17,
                                MIGRATION_17_18,
                                MIGRATION_18_19,
                                MIGRATION_19_20,
                                MIGRATION_20_21,
                                MIGRATION_21_22,
                                MIGRATION_22_23,
                                MIGRATION_23_24,
                                MIGRATION_24_25,
                                MIGRATION_25_26,
                                MIGRATION_26_27,
                                MIGRATION_27_28,
                                MIGRATION_28_29,
                                MIGRATION_29_30,
                                MIGRATION_30_31,
                                MIGRATION_31_32,
                                MIGRATION_32_33
                            )
                            
                            // Room runs its asynchronous queries on this single thread, one after
                            // another. Only this first build sets a query executor; the two
                            // rebuilds below keep Room's default.
                            val executor = Executors.newSingleThreadExecutor()
                            builder.setQueryExecutor(executor)
                            
                            // The three build paths pass 0 here, 1 on reopen and 2 on the rebuild
                            // after an error.
                            builder.addCallback(AppDatabaseCallback(0))
                            
                            // build() does not open the file. Room opens it on first access, and
                            // migrations and open callbacks run at that point, not here.
                            INSTANCE = builder.build()
                            Log.d("AppDatabase", "Base de données initialisée/migrée avec succès (v12)")
                        } finally {
                            isInitializing = false
                        }
                    }
                }
            } else {
                try {
                    // False here means either a closed database or a check that threw (see
                    // isOpen). It is checked again under the lock, so only one waiting thread
                    // rebuilds.
                    if (!INSTANCE!!.isOpen) {
                        synchronized(INIT_LOCK) {
                            if (!INSTANCE!!.isOpen) {
                                val builder = Room.databaseBuilder(
                                    context.applicationContext,
                                    AppDatabase::class.java,
                                    "iptv_database"
                                )
                                // This reopen path sets WAL like the first build, but it does not
                                // set the single-thread query executor.
                                builder.setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                                
                                builder.addMigrations(
                                    MIGRATION_6_7,
                                    MIGRATION_7_8,
                                    MIGRATION_8_9,
                                    MIGRATION_9_10,
                                    MIGRATION_10_11,
                                    MIGRATION_11_12,
                                    MIGRATION_12_13,
                                    MIGRATION_13_14,
                                    MIGRATION_14_15,
                                    MIGRATION_15_16,
                                    MIGRATION_16_17,
                                    MIGRATION_17_18,
                                    MIGRATION_18_19,
                                    MIGRATION_19_20,
                                    MIGRATION_20_21,
                                    MIGRATION_21_22,
                                    MIGRATION_22_23,
                                    MIGRATION_23_24,
                                    MIGRATION_24_25,
                                    MIGRATION_25_26,
                                    MIGRATION_26_27,
                                    MIGRATION_27_28,
                                    MIGRATION_28_29,
                                    MIGRATION_29_30,
                                    MIGRATION_30_31,
                                    MIGRATION_31_32,
                                    MIGRATION_32_33
                                )
                                
                                builder.addCallback(AppDatabaseCallback(1))
                                
                                // Replaces the shared instance. Callers that still hold the
                                // previous AppDatabase keep that object; only later getInstance
                                // calls receive the new one.
                                INSTANCE = builder.build()
                                Log.d("AppDatabase", "✅ Base de données réouverte avec succès (v12)")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Reached when the open check or the reopen build above throws. This branch
                    // rebuilds with no second check and without setting a journal mode, so Room's
                    // default mode applies.
                    Log.e("AppDatabase", "❌ Erreur lors de la vérification/réouverture de la base de données", e)
                    synchronized(INIT_LOCK) {
                        try {
                             val builder = Room.databaseBuilder(
                                context.applicationContext,
                                AppDatabase::class.java,
                                "iptv_database"
                            )
                            builder.addMigrations(
                                    MIGRATION_6_7,
                                    MIGRATION_7_8,
                                    MIGRATION_8_9,
                                    MIGRATION_9_10,
                                    MIGRATION_10_11,
                                    MIGRATION_11_12,
                                    MIGRATION_12_13,
                                    MIGRATION_13_14,
                                    MIGRATION_14_15,
                                    MIGRATION_15_16,
                                    MIGRATION_16_17,
                                    MIGRATION_17_18,
                                    MIGRATION_18_19,
                                    MIGRATION_19_20,
                                    MIGRATION_20_21,
                                    MIGRATION_21_22,
                                    MIGRATION_22_23,
                                    MIGRATION_23_24,
                                    MIGRATION_24_25,
                                    MIGRATION_25_26,
                                    MIGRATION_26_27,
                                    MIGRATION_27_28,
                                    MIGRATION_28_29,
                                    MIGRATION_29_30,
                                    MIGRATION_30_31,
                                    MIGRATION_31_32,
                                    MIGRATION_32_33
                                )
                            builder.addCallback(AppDatabaseCallback(2))
                            INSTANCE = builder.build()
                            Log.d("AppDatabase", "✅ Base de données recréée après erreur (v12)")
                        } catch (e2: Exception) {
                            // If the rebuild fails, INSTANCE keeps its previous value, and that
                            // value is returned below.
                            Log.e("AppDatabase", "❌ Échec de la recréation de la base de données après erreur", e2)
                        }
                    }
                }
            }
            // The return type is nullable. A failure in the first build has no catch, so it
            // propagates as an exception instead of returning null.
            return INSTANCE
        }

        /**
         * Vérifie l'état de la base de données et la réouvre si nécessaire
         * @param context Le contexte de l'application
         * @return true si la base de données est ouverte, false sinon
         */
        @JvmStatic
        fun checkDatabase(context: Context?): Boolean {
            // A null context returns false without touching the shared instance.
            if (context == null) return false
            
            return try {
                val db = getInstance(context)
                // If the first call returns a database that reports closed, the second getInstance
                // call takes the reopen path, because INSTANCE is now non-null. A null result from
                // the first call yields false.
                if (db?.isOpen == true) {
                    true
                } else {
                    db?.let { getInstance(context)?.isOpen == true } ?: false
                }
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la vérification/réouverture de la base de données", e)
                // Exceptions from getInstance, including a failed first build, end up here as
                // false rather than reaching the caller.
                false
            }
        }


        /**
         * Supprime définitivement les anciens index hors schéma encore présents dans certaines sauvegardes.
         */
        @JvmStatic
        fun dropLegacyIndexes(db: SupportSQLiteDatabase) {
            // Each DROP has its own try, so one failure is logged and the other drops still run.
            // IF EXISTS makes an index that is already gone a no-op.
            try {
                db.execSQL("DROP INDEX IF EXISTS `index_reminders_userId_playlistId`")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index reminders_userId_playlistId", e)
            }
            try {
                db.execSQL("DROP INDEX IF EXISTS `index_content_hashes_user_id_playlist_id`")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index content_hashes_user_id_playlist_id", e)
            }
            try {
                db.execSQL("DROP INDEX IF EXISTS `index_custom_group_entries_playlistId`")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index custom_group_entries_playlistId", e)
            }
        }

        /** The shared instance getInstance hands out; set it to publish one opened elsewhere. */
        @JvmStatic
        var cachedInstance: AppDatabase?
            get() = INSTANCE
            set(value) {
                // Writes INSTANCE directly without taking INIT_LOCK. The next getInstance call
                // returns this value, still subject to its isOpen check. Setting null makes the
                // next call build a new database.
                INSTANCE = value
            }
    }
}
