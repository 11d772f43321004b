/*
 * Serves as the Room database implementation: every DAO getter returns one object that is built
 * lazily with this database passed in, so all DAOs share the same connection and transactions.
 * clearAllTables empties all 30 tables inside one transaction with foreign-key checks deferred,
 * then checkpoints the WAL and vacuums. createOpenHelper wires a RoomOpenHelper around
 * DatabaseCallback, which calls back into dispatchCreate, dispatchOpen and
 * dispatchDestructiveMigration. dispatchOpen stores the open database, turns on foreign keys and
 * starts invalidation tracking before user callbacks run, so those callbacks see a fully set-up
 * database.
 */
package com.albevo.wave_iptv

import androidx.leanback.widget.c0_2
import app.auth.EpisodeDaoImpl
import app.channels.dao.ChaineTVDaoImpl
import app.contenthash.ContentHashDaoImpl
import app.dao.SerieDaoImpl
import app.data.dao.MultiDaoImpl
import app.lock.ActivityHost
import app.lookup.WatchHistoryDaoImpl
import app.mediator.FilmDaoImpl
import app.sync.GroupDaoImpl
import app.ui.DatabaseCallback
import app.ui.FutureHolder
import app.util.MultiHelper
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.DeviceInfoDao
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
import com.albevo.wave_iptv.dao.SearchQueryDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.dao.SettingsDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.UserStatDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class AppDatabase_Impl : AppDatabase() {
    // The integer argument selects which DAO the shared implementation class serves.
    private val _filmDao by lazy { FilmDaoImpl(this) }

    /**
     * SerieDaoImpl also backs _playlistDao with argument 4, so editing either number changes which
     * getter gets which behaviour.
     */
    private val _serieDao by lazy { SerieDaoImpl(this, 3) }

    private val _chaineTVDao by lazy { ChaineTVDaoImpl(this) }

    /**
     * Seven fields build separate MultiDaoImpl instances, differing only in their integer.
     */
    private val _epgDao by lazy { MultiDaoImpl(this, 11) }

    private val _episodeDao by lazy { EpisodeDaoImpl(this) }

    private val _userDao by lazy { c0_2(this, 12) }

    private val _playlistDao by lazy { SerieDaoImpl(this, 4) }

    private val _groupDao by lazy { GroupDaoImpl(this) }

    private val _movieFavoriteDao by lazy { MultiDaoImpl(this, 22) }

    private val _serieFavoriteDao by lazy { MultiDaoImpl(this, 24) }

    private val _chaineFavoriteDao by lazy { c0_2(this, 5) }

    private val _filmProgressDao by lazy { MultiDaoImpl(this, 21) }

    private val _serieProgressDao by lazy { MultiDaoImpl(this, 25) }

    private val _episodeProgressDao by lazy { MultiDaoImpl(this, 20) }

    private val _watchHistoryDao by lazy { WatchHistoryDaoImpl(this) }

    private val _parentalCodeDao by lazy { c0_2(this, 9) }

    /**
     * getGroupVisibilityDao returns this field, so FutureHolder has to satisfy GroupVisibilityDao
     * for the class to compile.
     */
    private val _groupVisibilityDao by lazy { FutureHolder(this) }

    private val _groupLockDao by lazy { ActivityHost(this) }

    private val _continueWatchingDao by lazy { MultiHelper(this) }

    private val _reminderDao by lazy { c0_2(this, 11) }

    private val _contentHashDao by lazy { ContentHashDaoImpl(this) }

    private val _customGroupEntryDao by lazy { c0_2(this, 6) }

    private val _playlistSyncMappingDao by lazy { MultiDaoImpl(this, 23) }

    private val _playlistEpgSourceDao by lazy { c0_2(this, 10) }

    private val _epgManualChannelMapDao by lazy { c0_2(this, 8) }

    private val _epgChannelSourceOverrideDao by lazy { c0_2(this, 7) }

    /**
     * The getter only reads the lazy field, so its first call constructs the DAO and later calls
     * return the same instance.
     */
    override fun getEpgChannelSourceOverrideDao(): EpgChannelSourceOverrideDao {
        return _epgChannelSourceOverrideDao
    }

    override fun getEPGDao(): EPGDao {
        return _epgDao
    }

    override fun getEpgManualChannelMapDao(): EpgManualChannelMapDao {
        return _epgManualChannelMapDao
    }

    override fun getEpisodeDao(): EpisodeDao {
        return _episodeDao
    }

    override fun getEpisodeProgressDao(): EpisodeProgressDao {
        return _episodeProgressDao
    }

    override fun getFilmDao(): FilmDao {
        return _filmDao
    }

    override fun getFilmProgressDao(): FilmProgressDao {
        return _filmProgressDao
    }

    override fun getGroupDao(): GroupDao {
        return _groupDao
    }

    override fun getGroupLockDao(): GroupLockDao {
        return _groupLockDao
    }

    override fun getGroupVisibilityDao(): GroupVisibilityDao {
        return _groupVisibilityDao
    }

    override fun getMovieFavoriteDao(): MovieFavoriteDao {
        return _movieFavoriteDao
    }

    override fun getParentalCodeDao(): ParentalCodeDao {
        return _parentalCodeDao
    }

    override fun getPlaylistDao(): PlaylistDao {
        return _playlistDao
    }

    override fun getPlaylistEpgSourceDao(): PlaylistEpgSourceDao {
        return _playlistEpgSourceDao
    }

    override fun getPlaylistSyncMappingDao(): PlaylistSyncMappingDao {
        return _playlistSyncMappingDao
    }

    override fun getReminderDao(): ReminderDao {
        return _reminderDao
    }

    override fun getSerieDao(): SerieDao {
        return _serieDao
    }

    override fun getSerieFavoriteDao(): SerieFavoriteDao {
        return _serieFavoriteDao
    }

    override fun getSerieProgressDao(): SerieProgressDao {
        return _serieProgressDao
    }

    override fun getUserDao(): UserDao {
        return _userDao
    }

    override fun getWatchHistoryDao(): WatchHistoryDao {
        return _watchHistoryDao
    }

    // Deletes every row of every table, then checkpoints the WAL and vacuums.
    override fun clearAllTables() {
        // Room throws here on the main thread unless main-thread queries were allowed, because the
        // deletes and VACUUM block.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // Wrapping all deletes in one transaction makes the wipe all-or-nothing: if any DELETE
            // throws, setTransactionSuccessful is skipped and endTransaction rolls every table
            // back.
            super.beginTransaction()
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            _db.execSQL("DELETE FROM `films`")
            _db.execSQL("DELETE FROM `series`")
            _db.execSQL("DELETE FROM `chaines_tv`")
            _db.execSQL("DELETE FROM `epg`")
            _db.execSQL("DELETE FROM `episodes`")
            _db.execSQL("DELETE FROM `users`")
            _db.execSQL("DELETE FROM `playlists`")
            _db.execSQL("DELETE FROM `groups`")
            _db.execSQL("DELETE FROM `movie_favorites`")
            _db.execSQL("DELETE FROM `serie_favorites`")
            _db.execSQL("DELETE FROM `chaine_favorites`")
            _db.execSQL("DELETE FROM `film_progress`")
            _db.execSQL("DELETE FROM `serie_progress`")
            _db.execSQL("DELETE FROM `episode_progress`")
            _db.execSQL("DELETE FROM `device_info`")
            _db.execSQL("DELETE FROM `watch_history`")
            _db.execSQL("DELETE FROM `search_queries`")
            _db.execSQL("DELETE FROM `settings`")
            _db.execSQL("DELETE FROM `parental_codes`")
            _db.execSQL("DELETE FROM `group_visibility`")
            _db.execSQL("DELETE FROM `group_locks`")
            _db.execSQL("DELETE FROM `continue_watching`")
            _db.execSQL("DELETE FROM `reminders`")
            _db.execSQL("DELETE FROM `user_stats`")
            _db.execSQL("DELETE FROM `content_hashes`")
            _db.execSQL("DELETE FROM `custom_group_entries`")
            _db.execSQL("DELETE FROM `playlist_sync_mapping`")
            _db.execSQL("DELETE FROM `playlist_epg_source`")
            _db.execSQL("DELETE FROM `epg_manual_channel_map`")
            _db.execSQL("DELETE FROM `epg_channel_source_override`")
            // Reached only after all 30 deletes succeed; this is the single point that lets the
            // commit happen.
            super.setTransactionSuccessful()
        } finally {
            // Commits when marked successful, otherwise rolls back; in both cases the checkpoint
            // and VACUUM below still run because they sit in finally.
            super.endTransaction()
            // A FULL checkpoint copies write-ahead-log pages into the main file; the cursor is
            // closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM fails inside a transaction, so it is skipped when an outer transaction is
            // still open after endTransaction, such as when this call is nested in a caller's
            // transaction.
            if (!_db.inTransaction()) {
                // Rebuilds the file so pages freed by the deletes are returned instead of staying
                // allocated.
                _db.execSQL("VACUUM")
            }
        }
    }

    // Invalidation tracker over all tables of the database.
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
        HashMap<String, String>(0), HashMap<String, Set<String>>(0), "films", "series", "chaines_tv", "epg", "episodes", "users",
        "playlists", "groups", "movie_favorites", "serie_favorites", "chaine_favorites", "film_progress",
        "serie_progress", "episode_progress", "device_info", "watch_history", "search_queries",
        "settings", "parental_codes", "group_visibility", "group_locks", "continue_watching",
        "reminders", "user_stats", "content_hashes", "custom_group_entries", "playlist_sync_mapping",
        "playlist_epg_source", "epg_manual_channel_map", "epg_channel_source_override")

    // Builds the SQLite open helper, validated against the schema identity hashes.
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Room compares these hashes with the one stored in the opened file; any schema change
        // needs both strings regenerated, or an existing file will not match the expected schema.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(config, DatabaseCallback(this),
            "76553fc33a7524d06aa567bbe553b760", "821938599ccbf11164688056e9386cd4")
        // The two false flags keep the file in the normal database directory and do not allow data
        // loss during corruption recovery.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
        // Using the factory from config lets the builder swap the SQLite backend without changing
        // this class.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * No auto-migrations are declared, so version upgrades get nothing from this list.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> = mutableListOf()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return hashSetOf()
    }

    /**
     * Room checks each DAO's required converters against those given to the builder; every entry
     * here is empty, so no DAO requires a converter to be registered.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = mutableMapOf()
        _typeConvertersMap[FilmDao::class.java] = emptyList()
        _typeConvertersMap[SerieDao::class.java] = emptyList()
        _typeConvertersMap[ChaineTVDao::class.java] = emptyList()
        _typeConvertersMap[EPGDao::class.java] = emptyList()
        _typeConvertersMap[EpisodeDao::class.java] = emptyList()
        _typeConvertersMap[UserDao::class.java] = emptyList()
        _typeConvertersMap[PlaylistDao::class.java] = emptyList()
        _typeConvertersMap[GroupDao::class.java] = emptyList()
        _typeConvertersMap[MovieFavoriteDao::class.java] = emptyList()
        _typeConvertersMap[SerieFavoriteDao::class.java] = emptyList()
        _typeConvertersMap[ChaineFavoriteDao::class.java] = emptyList()
        _typeConvertersMap[FilmProgressDao::class.java] = emptyList()
        _typeConvertersMap[SerieProgressDao::class.java] = emptyList()
        _typeConvertersMap[EpisodeProgressDao::class.java] = emptyList()
        _typeConvertersMap[DeviceInfoDao::class.java] = emptyList()
        _typeConvertersMap[WatchHistoryDao::class.java] = emptyList()
        _typeConvertersMap[SearchQueryDao::class.java] = emptyList()
        _typeConvertersMap[SettingsDao::class.java] = emptyList()
        _typeConvertersMap[ParentalCodeDao::class.java] = emptyList()
        _typeConvertersMap[GroupVisibilityDao::class.java] = emptyList()
        _typeConvertersMap[GroupLockDao::class.java] = emptyList()
        _typeConvertersMap[ContinueWatchingDao::class.java] = emptyList()
        _typeConvertersMap[ReminderDao::class.java] = emptyList()
        _typeConvertersMap[UserStatDao::class.java] = emptyList()
        _typeConvertersMap[ContentHashDao::class.java] = emptyList()
        _typeConvertersMap[CustomGroupEntryDao::class.java] = emptyList()
        _typeConvertersMap[PlaylistSyncMappingDao::class.java] = emptyList()
        _typeConvertersMap[PlaylistEpgSourceDao::class.java] = emptyList()
        _typeConvertersMap[EpgManualChannelMapDao::class.java] = emptyList()
        _typeConvertersMap[EpgChannelSourceOverrideDao::class.java] = emptyList()
        return _typeConvertersMap
    }

    /**
     * Expression-bodied getters behave the same as the block getters above: each returns its
     * cached lazy instance.
     */
    override fun getChaineFavoriteDao(): ChaineFavoriteDao = _chaineFavoriteDao

    override fun getChaineTVDao(): ChaineTVDao = _chaineTVDao

    override fun getContentHashDao(): ContentHashDao = _contentHashDao

    override fun getContinueWatchingDao(): ContinueWatchingDao = _continueWatchingDao

    override fun getCustomGroupEntryDao(): CustomGroupEntryDao = _customGroupEntryDao

    // Callbacks of the open helper (app.ui.DatabaseCallback), which reach the protected state of
    // RoomDatabase through here.
    fun dispatchCreate(db: SupportSQLiteDatabase) {
        // mCallbacks is null when no callbacks were added to the builder, and the safe call then
        // does nothing.
        mCallbacks?.forEach { it.onCreate(db) }
    }

    /**
     * Step order matters: the database is stored first so the tracker and callbacks can use it,
     * tracking starts next, and user onOpen hooks run last.
     */
    fun dispatchOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        // SQLite turns foreign keys off on each new connection, so they are enabled on every open;
        // this is why clearAllTables needs defer_foreign_keys.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Tracking starts before user callbacks so writes they make in onOpen still notify
        // observers.
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    /**
     * Called by the open helper after a destructive migration; it only forwards the database to
     * each registered callback.
     */
    fun dispatchDestructiveMigration(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onDestructiveMigration(db) }
    }
}
