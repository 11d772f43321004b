/*
 * Implements several Room DAOs in one class. The insert SQL is chosen once by kind, but binding
 * follows the entity's runtime class. Every read goes through read with a row mapper, and every
 * single-statement write goes through write inside its own transaction. The secondary constructor
 * builds a kind-26 instance that works as a sync client rather than a DAO. It pulls playlists
 * through a Firebase callable and writes them on a private single thread, and it pushes a snapshot
 * built off that same thread.
 */
package app.data.dao

import android.content.Context
import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.contenthash.CleanupStatement
import app.contenthash.UserDataStatement
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.FilmProgressEntity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import com.albevo.wave_iptv.entity.SerieProgressEntity
import convert.Converters

/**
 * One class for several small DAOs, told apart by [kind]: 20 episode progress, 21 film progress,
 * 22 movie favourites, 23 playlist sync mapping, 24 series favourites, 25 series progress, 11 EPG programmes.
 * Methods that two of these DAOs share (deleteByPlaylist, isFavorite ...) branch on the kind.
 * Favourites are soft-deleted (isDeleted = 1, dirty = 1) so cloud sync can push the removal.
 */
class MultiDaoImpl(@JvmField val database: AppDatabase_Impl, @JvmField val kind: Int) :
    EPGDao, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, PlaylistSyncMappingDao, SerieFavoriteDao, SerieProgressDao {

    /**
     * SharedSQLiteStatement caches the statement built from createQuery, so kind has to be fixed
     * before the first insert. Any kind not listed here, 11 and 26 included, gets the
     * serie_progress statement.
     */
    private val insertAdapter: EntityInsertionAdapter<Any> = object : EntityInsertionAdapter<Any>(database) {
        override fun createQuery(): String = when (kind) {
            20 -> "INSERT OR REPLACE INTO `episode_progress` (`userId`,`playlistId`,`episodeId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?)"
            21 -> "INSERT OR REPLACE INTO `film_progress` (`userId`,`playlistId`,`filmId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)"
            22 -> "INSERT OR REPLACE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)"
            23 -> "INSERT OR REPLACE INTO `playlist_sync_mapping` (`playlistId`,`remotePlaylistUuid`,`userId`,`lastSyncedAt`,`lastRevision`) VALUES (?,?,?,?,?)"
            24 -> "INSERT OR REPLACE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)"
            else -> "INSERT OR REPLACE INTO `serie_progress` (`userId`,`playlistId`,`serieId`,`lastSeasonWatched`,`lastEpisodeWatched`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)"
        }

        // Dispatches on the entity's class, not on kind, so an entity passed to a DAO of another
        // kind is bound against that kind's INSERT. Each branch's column order has to match the
        // INSERT of its own table above.
        override fun bind(statement: SupportSQLiteStatement, entity: Any) {
            when (entity) {
                is EpisodeProgressEntity -> {
                    statement.bindLong(1, entity.userId)
                    statement.bindLong(2, entity.playlistId)
                    // episodeId is nullable text, so it goes through text rather than bindString.
                    text(statement, 3, entity.episodeId)
                    statement.bindLong(4, entity.progress)
                    statement.bindLong(5, entity.duration)
                    statement.bindLong(6, if (entity.isWatched) 1L else 0L)
                    // A null result of Converters.toMillis is bound as SQL NULL by number.
                    number(statement, 7, Converters.toMillis(entity.lastWatchedDate))
                    statement.bindLong(8, entity.updatedAt)
                    statement.bindLong(9, if (entity.isDeleted) 1L else 0L)
                    statement.bindLong(10, if (entity.dirty) 1L else 0L)
                }
                is FilmProgressEntity -> {
                    statement.bindLong(1, entity.userId)
                    statement.bindLong(2, entity.playlistId)
                    statement.bindLong(3, entity.filmId.toLong())
                    statement.bindLong(4, entity.progress)
                    statement.bindLong(5, entity.duration)
                    statement.bindLong(6, if (entity.isWatched) 1L else 0L)
                    number(statement, 7, Converters.toMillis(entity.lastWatchedDate))
                }
                is MovieFavoriteEntity -> {
                    statement.bindLong(1, entity.userId)
                    statement.bindLong(2, entity.playlistId)
                    statement.bindLong(3, entity.movieId.toLong())
                    number(statement, 4, Converters.toMillis(entity.addedDate))
                    statement.bindLong(5, entity.updatedAt)
                    statement.bindLong(6, if (entity.isDeleted) 1L else 0L)
                    statement.bindLong(7, if (entity.dirty) 1L else 0L)
                }
                is PlaylistSyncMappingEntity -> {
                    statement.bindLong(1, entity.playlistId)
                    text(statement, 2, entity.remotePlaylistUuid)
                    statement.bindLong(3, entity.userId)
                    // lastSyncedAt is a nullable Long, so number binds NULL when it is unset.
                    number(statement, 4, entity.lastSyncedAt)
                    statement.bindLong(5, entity.lastRevision)
                }
                is SerieFavoriteEntity -> {
                    statement.bindLong(1, entity.userId)
                    statement.bindLong(2, entity.playlistId)
                    statement.bindLong(3, entity.serieId.toLong())
                    number(statement, 4, Converters.toMillis(entity.addedDate))
                    statement.bindLong(5, entity.updatedAt)
                    statement.bindLong(6, if (entity.isDeleted) 1L else 0L)
                    statement.bindLong(7, if (entity.dirty) 1L else 0L)
                }
                is SerieProgressEntity -> {
                    statement.bindLong(1, entity.userId)
                    statement.bindLong(2, entity.playlistId)
                    statement.bindLong(3, entity.serieId.toLong())
                    statement.bindLong(4, entity.lastSeasonWatched.toLong())
                    statement.bindLong(5, entity.lastEpisodeWatched.toLong())
                    statement.bindLong(6, if (entity.isWatched) 1L else 0L)
                    number(statement, 7, Converters.toMillis(entity.lastWatchedDate))
                }
            }
        }
    }

    /**
     * bindString and bindLong take only non-null values, so both helpers route null through
     * bindNull.
     */
    private fun text(statement: SupportSQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }

    private fun number(statement: SupportSQLiteStatement, index: Int, value: Long?) {
        if (value == null) statement.bindNull(index) else statement.bindLong(index, value)
    }

    // --- shared helpers -------------------------------------------------------------------------

    private fun insert(entity: Any) {
        // Room rejects blocking database calls inside a suspending transaction. The insert then
        // commits in its own transaction. Because the SQL is INSERT OR REPLACE, a row clashing
        // with an existing key replaces it, which is why the save and upsert methods all map here.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** Runs a write with the bound values, in order; SQL without a shared statement is compiled here. */
    private fun write(shared: SharedSQLiteStatement?, sql: String?, vararg args: Any?) {
        database.assertNotSuspendingTransaction()
        // A shared statement is taken from its pool. Otherwise sql must be non-null, or !! throws
        // NullPointerException before anything is bound.
        val statement = shared?.acquire() ?: database.compileStatement(sql!!)
        // Arguments bind from index 1 in call order. Booleans become 1 or 0, and any other
        // non-String value goes through Number.toLong, so a non-numeric object throws
        // ClassCastException.
        args.forEachIndexed { i, value ->
            when (value) {
                null -> statement.bindNull(i + 1)
                is String -> statement.bindString(i + 1, value)
                is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
                else -> statement.bindLong(i + 1, (value as Number).toLong())
            }
        }
        // The outer finally returns a pooled statement, or closes one compiled here, even when the
        // update or transaction throws.
        try {
            database.beginTransaction()
            try {
                // The affected-row count is dropped, so callers cannot tell whether any row
                // matched.
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            if (shared != null) shared.release(statement) else statement.close()
        }
    }

    /**
     * The query object comes from Room's pool, sized to the argument count. Unlike write there is
     * no Boolean branch, so only null, String and numbers may be passed. Rows are mapped in cursor
     * order.
     */
    private fun <T> read(sql: String, args: Array<Any?>, row: (Cursor) -> T): ArrayList<T> {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, value ->
            when (value) {
                null -> statement.bindNull(i + 1)
                is String -> statement.bindString(i + 1, value)
                else -> statement.bindLong(i + 1, (value as Number).toLong())
            }
        }
        database.assertNotSuspendingTransaction()
        // Plain query with no cancellation signal and no cursor copy.
        val cursor = query(database, statement, false, null)
        try {
            val result = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(row(cursor))
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Columns are looked up by name, so SELECT * works whatever the column order. A column missing
     * from the result makes getColumnIndexOrThrow throw.
     */
    private fun date(cursor: Cursor, column: String) =
        getColumnIndexOrThrow(cursor, column).let { if (cursor.isNull(it)) null else Converters.toDate(cursor.getLong(it)) }

    /**
     * Stored flags are integers; any non-zero value reads as true.
     */
    private fun flag(cursor: Cursor, column: String) = cursor.getInt(getColumnIndexOrThrow(cursor, column)) != 0

    private fun long(cursor: Cursor, column: String) = cursor.getLong(getColumnIndexOrThrow(cursor, column))

    private fun int(cursor: Cursor, column: String) = cursor.getInt(getColumnIndexOrThrow(cursor, column))

    private fun string(cursor: Cursor, column: String): String? =
        getColumnIndexOrThrow(cursor, column).let { if (cursor.isNull(it)) null else cursor.getString(it) }

    /**
     * The row mappers mirror the binders in insertAdapter column for column, so a column added to
     * a table needs a change in both places.
     */
    private fun episodeProgress(c: Cursor) = EpisodeProgressEntity().apply {
        userId = long(c, "userId"); playlistId = long(c, "playlistId"); episodeId = string(c, "episodeId")
        progress = long(c, "progress"); duration = long(c, "duration"); isWatched = flag(c, "isWatched")
        lastWatchedDate = date(c, "lastWatchedDate"); updatedAt = long(c, "updatedAt")
        isDeleted = flag(c, "isDeleted"); dirty = flag(c, "dirty")
    }

    private fun filmProgress(c: Cursor) = FilmProgressEntity().apply {
        userId = long(c, "userId"); playlistId = long(c, "playlistId"); filmId = int(c, "filmId")
        progress = long(c, "progress"); duration = long(c, "duration"); isWatched = flag(c, "isWatched")
        lastWatchedDate = date(c, "lastWatchedDate")
    }

    private fun serieProgress(c: Cursor) = SerieProgressEntity().apply {
        userId = long(c, "userId"); playlistId = long(c, "playlistId"); serieId = int(c, "serieId")
        lastSeasonWatched = int(c, "lastSeasonWatched"); lastEpisodeWatched = int(c, "lastEpisodeWatched")
        isWatched = flag(c, "isWatched"); lastWatchedDate = date(c, "lastWatchedDate")
    }

    private fun movieFavorite(c: Cursor) = MovieFavoriteEntity().apply {
        userId = long(c, "userId"); playlistId = long(c, "playlistId"); movieId = int(c, "movieId")
        addedDate = date(c, "addedDate"); updatedAt = long(c, "updatedAt"); isDeleted = flag(c, "isDeleted"); dirty = flag(c, "dirty")
    }

    private fun serieFavorite(c: Cursor) = SerieFavoriteEntity().apply {
        userId = long(c, "userId"); playlistId = long(c, "playlistId"); serieId = int(c, "serieId")
        addedDate = date(c, "addedDate"); updatedAt = long(c, "updatedAt"); isDeleted = flag(c, "isDeleted"); dirty = flag(c, "dirty")
    }

    private fun syncMapping(c: Cursor) = PlaylistSyncMappingEntity().apply {
        playlistId = long(c, "playlistId"); remotePlaylistUuid = string(c, "remotePlaylistUuid"); userId = long(c, "userId")
        // Read with an explicit null check, because long() would turn NULL into 0.
        lastSyncedAt = getColumnIndexOrThrow(c, "lastSyncedAt").let { if (c.isNull(it)) null else c.getLong(it) }
        lastRevision = long(c, "lastRevision")
    }

    /**
     * Only kind 22 selects the movie table and key; every other kind, 24 included, uses
     * serie_favorites and serieId.
     */
    private val favoriteTable get() = if (kind == 22) "movie_favorites" else "serie_favorites"
    private val favoriteKey get() = if (kind == 22) "movieId" else "serieId"

    /**
     * Returns the favourites not marked deleted, newest addedDate first. The mapper is picked by
     * kind, so the list holds MovieFavoriteEntity for 22 and SerieFavoriteEntity otherwise. The
     * SQL binds userId before playlistId, whatever the parameter order.
     */
    private fun favorites(playlistId: Long, userId: Long): ArrayList<*> = read(
        "SELECT * FROM $favoriteTable WHERE userId = ? AND playlistId = ? AND isDeleted = 0 ORDER BY addedDate DESC",
        arrayOf(userId, playlistId)
    ) { if (kind == 22) movieFavorite(it) else serieFavorite(it) }

    /**
     * Arguments go as userId, playlistId, id to the shared statement chosen by kind, 22 or not.
     */
    private fun softDeleteFavorite(id: Int, playlistId: Long, userId: Long) {
        if (kind == 22) write(CleanupStatement(database, 21), null, userId, playlistId, id)
        else write(UserDataStatement(database, 12), null, userId, playlistId, id)
    }

    // --- progress ---------------------------------------------------------------------------

    override fun updateProgress(id: Long, playlistId: Long, userId: Long, lastSeen: String) =
        write(CleanupStatement(database, 2), null, id, userId, playlistId, lastSeen)

    /**
     * This read and every episode_progress read below leave out rows with isDeleted set.
     */
    override fun getProgressList(userId: Long, playlistId: Long): ArrayList<EpisodeProgressEntity> =
        read("SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND isDeleted = 0", arrayOf(userId, playlistId), ::episodeProgress)

    /**
     * Several interface names map to one query: the same list as getProgressList.
     */
    override fun getAllProgress(userId: Long, playlistId: Long): ArrayList<EpisodeProgressEntity> = getProgressList(userId, playlistId)

    /**
     * The parameters come in as (playlistId, userId, episodeId) but are bound as userId,
     * playlistId, episodeId to match the WHERE clause.
     */
    override fun getProgress(playlistId: Long, userId: Long, episodeId: String): EpisodeProgressEntity? =
        read("SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ? AND isDeleted = 0 LIMIT 1",
            arrayOf(userId, playlistId, episodeId), ::episodeProgress).firstOrNull()

    override fun findProgress(playlistId: Long, userId: Long, episodeKey: String): EpisodeProgressEntity? =
        getProgress(playlistId, userId, episodeKey)

    /**
     * The join to episodes filters by series through e.serie_id. The newest lastWatchedDate comes
     * first, and SQLite sorts NULL dates last in DESC order, so firstOrNull in findLatestProgress
     * is the most recently watched episode with a date.
     */
    override fun getProgressHistory(playlistId: Long, userId: Long, seriesKey: String): ArrayList<EpisodeProgressEntity> =
        read("SELECT p.* FROM episode_progress p JOIN episodes e ON e.id = p.episodeId WHERE p.userId = ? AND p.playlistId = ? AND e.serie_id = ? AND p.isDeleted = 0 ORDER BY p.lastWatchedDate DESC",
            arrayOf(userId, playlistId, seriesKey), ::episodeProgress)

    override fun getAllProgressForSerie(userId: Long, playlistId: Long, seriesKey: String): ArrayList<EpisodeProgressEntity> =
        getProgressHistory(playlistId, userId, seriesKey)

    override fun findLatestProgress(playlistId: Long, userId: Long, seriesKey: String): EpisodeProgressEntity? =
        getProgressHistory(playlistId, userId, seriesKey).firstOrNull()

    override fun resetProgress(userId: Long, playlistId: Long, updatedAt: Long, episodeId: String) =
        write(CleanupStatement(database, 4), null, updatedAt, userId, playlistId, episodeId)

    /**
     * Every save and upsert overload is INSERT OR REPLACE. The overload picks the binding branch
     * by class, while the SQL comes from kind, so the entity type and this DAO's kind must agree.
     */
    override fun saveProgress(progress: EpisodeProgressEntity) = insert(progress)

    override fun upsertEpisodeProgress(progress: EpisodeProgressEntity) = insert(progress)

    override fun saveProgress(progress: FilmProgressEntity) = insert(progress)

    override fun upsert(progress: FilmProgressEntity) = insert(progress)

    /**
     * The film and series progress inserts write no isDeleted column, so these reads have no
     * deleted filter.
     */
    override fun getProgress(movieId: Int, playlistId: Long, userId: Long): FilmProgressEntity? =
        read("SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ? LIMIT 1",
            arrayOf(userId, playlistId, movieId), ::filmProgress).firstOrNull()

    override fun saveProgress(progress: SerieProgressEntity) = insert(progress)

    override fun upsertSerieProgress(progress: SerieProgressEntity) = insert(progress)

    override fun findProgress(seriesId: Int, playlistId: Long, userId: Long): SerieProgressEntity? =
        read("SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ? LIMIT 1",
            arrayOf(userId, playlistId, seriesId), ::serieProgress).firstOrNull()

    override fun getSerieProgress(seriesId: Int, playlistId: Long, userId: Long): SerieProgressEntity? =
        findProgress(seriesId, playlistId, userId)

    /** Film (21) and series (25) progress rows of one title. */
    override fun deleteProgress(movieId: Int, playlistId: Long, userId: Long) {
        // Any kind other than 21 takes the series branch. Both statements get userId, playlistId
        // and then the title id.
        if (kind == 21) write(CleanupStatement(database, 8), null, userId, playlistId, movieId)
        else write(UserDataStatement(database, 16), null, userId, playlistId, movieId)
    }

    /** All rows of one playlist in this DAO's table. */
    override fun deleteByPlaylist(playlistId: Long) {
        // Kinds other than 20, 21 and 23 reach the else branch and delete from serie_progress.
        when (kind) {
            20 -> write(null, "DELETE FROM episode_progress WHERE playlistId = ?", playlistId)
            21 -> write(null, "DELETE FROM film_progress WHERE playlistId = ?", playlistId)
            23 -> write(UserDataStatement(database, 3), null, playlistId)
            else -> write(null, "DELETE FROM serie_progress WHERE playlistId = ?", playlistId)
        }
    }

    // --- favourites ---------------------------------------------------------------------------

    override fun getFavoritesForUser(userId: Long, playlistId: Long): ArrayList<*> = favorites(playlistId, userId)

    /**
     * All six favourite getters return the same list from favorites. getFavoritesForUser and
     * getFavoriteMovies take userId first, the rest take playlistId first, and each passes them on
     * in favorites' order.
     */
    override fun getAllFavorites(playlistId: Long, userId: Long): ArrayList<*> = favorites(playlistId, userId)

    override fun getFavoritesByPlaylistAndUser(playlistId: Long, userId: Long): ArrayList<*> = favorites(playlistId, userId)

    override fun getFavorites(playlistId: Long, userId: Long): ArrayList<*> = favorites(playlistId, userId)

    override fun getRecentFavorites(playlistId: Long, userId: Long): ArrayList<*> = favorites(playlistId, userId)

    override fun getFavoriteMovies(userId: Long, playlistId: Long): ArrayList<*> = favorites(playlistId, userId)

    /** The favourite films (movie favourites) or series themselves, as the films screen lists them. */
    override fun getFavoriteItems(userId: Long, playlistId: Long): ArrayList<*> =
        if (kind == 22) database.getFilmDao().listFavorites(playlistId, userId)
        else database.getSerieDao().findByQuery(androidx.sqlite.db.SimpleSQLiteQuery(
            "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0) ORDER BY nom",
            arrayOf<Any>(userId, playlistId, userId, playlistId)))

    /**
     * All three removals go through softDeleteFavorite. removeFavorite and delete receive userId
     * before playlistId and reorder them for it.
     */
    override fun deleteFavorite(movieId: Int, playlistId: Long, userId: Long) = softDeleteFavorite(movieId, playlistId, userId)

    override fun removeFavorite(movieId: Int, userId: Long, playlistId: Long) = softDeleteFavorite(movieId, playlistId, userId)

    override fun delete(seriesId: Int, userId: Long, playlistId: Long) = softDeleteFavorite(seriesId, playlistId, userId)

    /**
     * The per-profile overload of deleteByPlaylist. It runs the favourite statement chosen by kind
     * with userId and then playlistId, leaving other profiles' rows in the playlist alone.
     */
    override fun deleteByPlaylist(playlistId: Long, userId: Long) {
        if (kind == 22) write(CleanupStatement(database, 22), null, userId, playlistId)
        else write(UserDataStatement(database, 13), null, userId, playlistId)
    }

    /**
     * EXISTS always yields exactly one row of 0 or 1. Deleted favourites do not count, and the
     * false fallback covers only an empty result.
     */
    override fun isFavorite(movieId: Int, playlistId: Long, userId: Long): Boolean =
        read("SELECT EXISTS(SELECT 1 FROM $favoriteTable WHERE userId = ? AND playlistId = ? AND $favoriteKey = ? AND isDeleted = 0)",
            arrayOf(userId, playlistId, movieId)) { it.getInt(0) != 0 }.firstOrNull() ?: false

    /**
     * Typed lookups that ignore kind: findFavorite always reads movie_favorites and
     * findSerieFavorite always reads serie_favorites.
     */
    override fun findFavorite(movieId: Int, playlistId: Long, userId: Long): MovieFavoriteEntity? =
        read("SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? AND isDeleted = 0 LIMIT 1",
            arrayOf(userId, playlistId, movieId), ::movieFavorite).firstOrNull()

    override fun findSerieFavorite(seriesId: Int, playlistId: Long, userId: Long): SerieFavoriteEntity? =
        read("SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? AND isDeleted = 0 LIMIT 1",
            arrayOf(userId, playlistId, seriesId), ::serieFavorite).firstOrNull()

    /**
     * When a favourite with isDeleted false matches the key of a soft-deleted row, INSERT OR
     * REPLACE swaps in the whole new row and the favourite is live again.
     */
    override fun insertFavorite(favorite: MovieFavoriteEntity) = insert(favorite)

    override fun insertFavorite(favorite: SerieFavoriteEntity) = insert(favorite)

    override fun upsert(favorite: SerieFavoriteEntity) = insert(favorite)

    // --- playlist sync mapping --------------------------------------------------------------------

    override fun findByRemoteId(remotePlaylistId: String): PlaylistSyncMappingEntity? =
        read("SELECT * FROM playlist_sync_mapping WHERE remotePlaylistUuid = ? LIMIT 1", arrayOf(remotePlaylistId), ::syncMapping).firstOrNull()

    /**
     * All mappings of one user, in no set order.
     */
    override fun getMappings(userId: Long): ArrayList<PlaylistSyncMappingEntity> =
        read("SELECT * FROM playlist_sync_mapping WHERE userId = ?", arrayOf(userId), ::syncMapping)

    /**
     * insertMapping and upsert share the same INSERT OR REPLACE, so a mapping with an existing key
     * overwrites that row.
     */
    override fun insertMapping(mapping: PlaylistSyncMappingEntity) = insert(mapping)

    override fun upsert(mapping: PlaylistSyncMappingEntity) = insert(mapping)

    /**
     * Looked up by local playlist id; when several rows match, LIMIT 1 returns whichever SQLite
     * yields first.
     */
    override fun findByPlaylist(localPlaylistId: Long): PlaylistSyncMappingEntity? =
        read("SELECT * FROM playlist_sync_mapping WHERE playlistId = ? LIMIT 1", arrayOf(localPlaylistId), ::syncMapping).firstOrNull()

    override fun getMappingForPlaylist(localPlaylistId: Long): PlaylistSyncMappingEntity? = findByPlaylist(localPlaylistId)

    /**
     * Overwrites every field of the row keyed by playlistId. A null uuid or lastSyncedAt is
     * written as NULL through write's null branch, and no new row is created when none matches.
     */
    override fun updateMapping(mapping: PlaylistSyncMappingEntity) =
        write(null, "UPDATE playlist_sync_mapping SET remotePlaylistUuid = ?, userId = ?, lastSyncedAt = ?, lastRevision = ? WHERE playlistId = ?",
            mapping.remotePlaylistUuid, mapping.userId, mapping.lastSyncedAt, mapping.lastRevision, mapping.playlistId)

    // --- EPG (kind 11) ------------------------------------------------------------------------
    // start/stop are stored as text; a long time argument is compared with them as SQLite does.

    private fun program(c: Cursor) = EPGEntity().apply {
        // playlistId and sourceId are nullable longs read with explicit null checks. The columns
        // channel, displayName and desc fill the fields epgChannelId, channelName and description.
        id = long(c, "id")
        playlistId = getColumnIndexOrThrow(c, "playlistId").let { if (c.isNull(it)) null else c.getLong(it) }
        sourceId = getColumnIndexOrThrow(c, "sourceId").let { if (c.isNull(it)) null else c.getLong(it) }
        epgChannelId = string(c, "channel"); channelName = string(c, "displayName"); title = string(c, "title")
        description = string(c, "desc"); icon = string(c, "icon"); start = string(c, "start"); stop = string(c, "stop")
        empty = flag(c, "isEmpty"); durationMinutes = int(c, "durationMinutes"); startPosition = int(c, "startPosition")
    }

    /**
     * where is pasted into the SQL as it stands, and args bind to its ? marks in order, so each
     * caller passes exactly one value per mark.
     */
    private fun programs(where: String, vararg args: Any?): ArrayList<EPGEntity> =
        read("SELECT * FROM epg WHERE $where", arrayOf(*args), ::program)

    /**
     * One mark per element: three ids give "?,?,?". An empty list gives IN (), which SQLite
     * accepts and which matches nothing.
     */
    private fun marks(values: List<*>) = values.joinToString(",") { "?" }

    /**
     * The test start <= t < stop picks the programme airing at currentTime; if programmes overlap,
     * the later start wins.
     */
    override fun getCurrentProgram(playlistId: Long, channelId: String, currentTime: String): EPGEntity? =
        programs("playlistId = ? AND channel = ? AND start <= ? AND stop > ? ORDER BY start DESC LIMIT 1",
            playlistId, channelId, currentTime, currentTime).firstOrNull()

    override fun getProgramAt(playlistId: Long, channelId: String, currentTime: String): EPGEntity? =
        getCurrentProgram(playlistId, channelId, currentTime)

    // Latest programme of one channel of a playlist, the channel matched by its EPG id or its name.
    override fun findEpgEntity(channelId: Long, channelName: String?, sourceTag: String?): EPGEntity? =
        programs("playlistId = ? AND (channel = ? OR displayName = ?) ORDER BY start DESC LIMIT 1",
            channelId, sourceTag, channelName).firstOrNull()

    /**
     * Overlap test: a programme counts when it ends after startTime and begins before endTime.
     * Values bind as playlistId, each channel id, startTime, endTime, following the marks;
     * channels [a, b] give IN (?,?) and five bound values.
     */
    override fun getProgramsForChannelsInRange(playlistId: Long, channelIds: ArrayList<*>, startTime: String, endTime: String): ArrayList<EPGEntity> =
        programs("playlistId = ? AND channel IN (${marks(channelIds)}) AND stop > ? AND start < ? ORDER BY channel, start",
            playlistId, *channelIds.toTypedArray(), startTime, endTime)

    /**
     * Programmes airing at now on each listed channel, ordered by channel, with one per channel
     * unless programmes overlap.
     */
    override fun getProgramsForChannelIds(playlistId: Long, channelIds: ArrayList<*>, now: String): ArrayList<EPGEntity> =
        programs("playlistId = ? AND channel IN (${marks(channelIds)}) AND start <= ? AND stop > ? ORDER BY channel",
            playlistId, *channelIds.toTypedArray(), now, now)

    /**
     * The LiveData re-runs the query whenever Room's invalidation tracker sees a write to epg;
     * false means the query is not run in a transaction. Unlike the other range reads, it has no
     * playlist filter.
     */
    override fun getProgramRange(channelId: String, startTime: String, t: Long, endTime: Long): LiveData<List<EPGEntity>> =
        database.invalidationTracker.createLiveData(arrayOf("epg"), false) {
            programs("channel = ? AND stop > ? AND start >= ? AND start < ? ORDER BY start", channelId, startTime, t, endTime)
        }

    override fun deleteProgramsForChannel(playlistId: Long, channelId: String) =
        write(null, "DELETE FROM epg WHERE playlistId = ? AND channel = ?", playlistId, channelId)

    /**
     * Spans all playlists: programmes whose start lies in the half-open range [startTime,
     * endTime).
     */
    override fun getProgramsBetween(startTime: Long, endTime: Long): ArrayList<EPGEntity> =
        programs("start >= ? AND start < ? ORDER BY start", startTime, endTime)

    /**
     * Uses the same half-open range as getProgramsBetween, so the count equals that list's size.
     * COUNT(*) always returns one row, so first() cannot fail.
     */
    override fun countProgramsBetween(startTime: Long, endTime: Long): Int =
        read("SELECT COUNT(*) FROM epg WHERE start >= ? AND start < ?", arrayOf(startTime, endTime)) { it.getInt(0) }.first()

    override fun countProgramsForPlaylist(playlistId: Long): Int =
        read("SELECT COUNT(*) FROM epg WHERE playlistId = ?", arrayOf(playlistId)) { it.getInt(0) }.first()

    /**
     * Keyset paging: each call returns up to 2000 rows with id above afterId in ascending order,
     * so passing the last id returned continues from the previous page.
     */
    override fun getProgramsForIndex(playlistId: Long, afterId: Long): ArrayList<app.ui.EpgRow> =
        read("SELECT id, playlistId, title, `desc`, channel FROM epg WHERE playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", arrayOf(playlistId, afterId, 2000)) { c ->
            app.ui.EpgRow().apply {
                // Columns are read by position, following the SELECT list order.
                id = c.getLong(0); this.playlistId = if (c.isNull(1)) null else c.getLong(1)
                title = c.getString(2); description = c.getString(3); channel = c.getString(4)
            }
        }

    /**
     * The caller's SQL must return every column the program mapper looks up, or
     * getColumnIndexOrThrow throws. use closes the cursor on every path.
     */
    override fun rawQuery(query: SimpleSQLiteQuery): ArrayList<EPGEntity> {
        database.assertNotSuspendingTransaction()
        query(database, query, false, null).use { cursor ->
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) result.add(program(cursor))
            return result
        }
    }

    /**
     * column is pasted into the SQL, and the callers below pass only fixed column names. The
     * search text is bound and wrapped in % for a substring LIKE, which SQLite matches
     * case-insensitively for ASCII by default. With limit 50 and offset 100, the third page of 50
     * comes back.
     */
    private fun page(column: String, playlistId: Long, now: Long, channelIds: List<*>, text: String, limit: Int, offset: Int) =
        programs("playlistId = ? AND stop > ? AND channel IN (${marks(channelIds)}) AND $column LIKE '%' || ? || '%' ORDER BY start LIMIT ? OFFSET ?",
            playlistId, now, *channelIds.toTypedArray(), text, limit, offset)

    override fun getProgramsPage(playlistId: Long, now: Long, channelIds: List<*>, normalizedQuery: String, limit: Int, offset: Int): ArrayList<EPGEntity> =
        page("title", playlistId, now, channelIds, normalizedQuery, limit, offset)

    override fun getProgramsPageForChannels(playlistId: Long, nowMillis: Long, channelIds: List<*>, query: String, limit: Int, offset: Int): ArrayList<EPGEntity> =
        page("`desc`", playlistId, nowMillis, channelIds, query, limit, offset)

    override fun getProgramsPageAlt(playlistId: Long, nowMillis: Long, channelIds: List<*>, query: String, limit: Int, offset: Int): ArrayList<EPGEntity> =
        page("displayName", playlistId, nowMillis, channelIds, query, limit, offset)

    /**
     * now is text here, while page takes a long; both are compared against the text stop column.
     */
    override fun getProgramsByTitle(playlistId: Long, channelId: String, now: String, query: String): ArrayList<EPGEntity> =
        programs("playlistId = ? AND channel = ? AND stop > ? AND title LIKE '%' || ? || '%' ORDER BY start", playlistId, channelId, now, query)

    override fun getProgramsByDescription(playlistId: Long, channelId: String, now: String, query: String): ArrayList<EPGEntity> =
        programs("playlistId = ? AND channel = ? AND stop > ? AND `desc` LIKE '%' || ? || '%' ORDER BY start", playlistId, channelId, now, query)

    /**
     * An exact displayName match, with no LIKE.
     */
    override fun getProgramsByName(playlistId: Long, name: String): ArrayList<EPGEntity> =
        programs("playlistId = ? AND displayName = ? ORDER BY start", playlistId, name)

    override fun getAllProgramsForPlaylist(playlistId: Long): ArrayList<EPGEntity> =
        programs("playlistId = ? ORDER BY channel, start", playlistId)

    override fun deleteProgramsForPlaylist(playlistId: Long) =
        write(null, "DELETE FROM epg WHERE playlistId = ?", playlistId)

    /**
     * Programmes that ended by timeMillis on the channel given as category, newest first, paged by
     * limit and offset.
     */
    override fun getProgramWindowBefore(limit: Int, offset: Int, timeMillis: Long, category: String): ArrayList<EPGEntity> =
        programs("stop <= ? AND channel = ? ORDER BY start DESC LIMIT ? OFFSET ?", timeMillis, category, limit, offset)

    override fun getProgramWindowAfter(limit: Int, offset: Int, timeMillis: Long, category: String): ArrayList<EPGEntity> =
        programs("start >= ? AND channel = ? ORDER BY start LIMIT ? OFFSET ?", timeMillis, category, limit, offset)

    /**
     * Programmes airing at timeMillis on the channel given as category.
     */
    override fun getProgramWindow(limit: Int, offset: Int, timeMillis: Long, category: String): ArrayList<EPGEntity> =
        programs("start <= ? AND stop > ? AND channel = ? ORDER BY start LIMIT ? OFFSET ?", timeMillis, timeMillis, category, limit, offset)

    /**
     * The guide channels of a playlist, each once per source, with a display name: what
     * EpgMatchRepository's lookup index is built from (its caller passes the playlist id).
     */
    override fun getProgramsForChannel(channelId: Long): ArrayList<app.ui.SettingsEntry> =
        read("SELECT channel, MAX(displayName), sourceId FROM epg WHERE playlistId = ? GROUP BY channel, sourceId", arrayOf(channelId)) {
            // MAX(displayName) picks one name per (channel, sourceId) group and is null only when
            // every row of the group has none. Rows with a NULL sourceId form a group of their
            // own.
            app.ui.SettingsEntry().apply {
                this.channelId = it.getString(0)
                displayName = it.getString(1)
                sourceId = if (it.isNull(2)) null else it.getLong(2)
            }
        }

    // --- cloud playlist sync client (kind 26) -------------------------------------------------

    /** Kind 26: the cloud playlist sync client over the app database; pulls and pushes run here. */
    constructor(context: Context) : this(AppDatabase.getInstance(context.applicationContext) as AppDatabase_Impl, 26) {
        // The application context keeps no Activity alive. The three fields below are set only by
        // this constructor, so they stay null on DAO instances.
        appContext = context.applicationContext
        syncDaos = app.storage.SyncDaoHolder(database.playlistSyncMappingDao())
        secondary = payloadSource()
    }

    /** DAOs the sync client writes through (kind 26); null for the DAO kinds. */
    @JvmField
    var syncDaos: Any? = null

    /** Application context of the cloud sync client (kind 26); null for the DAO kinds. */
    @JvmField
    var appContext: Context? = null

    /**
     * Examples: 12 gives 12, " 42 " gives 42, "abc" gives -1 and null gives -1. A Double such as
     * 3.9 is truncated to 3 by toLong.
     */
    companion object {
        /** A JSON map key or number as a playlist id: numbers as they are, text parsed, else -1. */
        @JvmStatic
        fun asLong(value: Any?): Long = when (value) {
            is Number -> value.toLong()
            is String -> value.trim().toLongOrNull() ?: -1L
            else -> -1L
        }

        /** A JSON value as text; null stays null. */
        @JvmStatic
        fun asString(value: Any?): String? = value?.toString()
    }

    /**
     * Asks the backend for the remote playlist [remoteUuid] of this account (all rows, or only the
     * changed ones with [dirtyOnly]). A blank session is sent without sessionId.
     */
    @Suppress("UNCHECKED_CAST")
    fun pullPlaylists(userId: Long, sessionId: String?, remoteUuid: String?, dirtyOnly: Boolean): com.google.android.gms.tasks.Task<Any> {
        // dirtyOnly and userId are always sent; sessionId and remotePlaylistUuid are sent only
        // when non-blank.
        val payload = HashMap<String, Any?>()
        payload["userId"] = userId
        if (!sessionId.isNullOrBlank()) payload["sessionId"] = sessionId
        if (!remoteUuid.isNullOrBlank()) payload["remotePlaylistUuid"] = remoteUuid
        payload["dirtyOnly"] = dirtyOnly
        // applyPull runs on syncExecutor, not on the caller's thread. If the callable failed,
        // pulled.result throws and the returned task fails with that error.
        return com.google.firebase.functions.FirebaseFunctions.getInstance().getHttpsCallable("pullPlaylists").call(payload)
            .continueWith(syncExecutor) { pulled -> applyPull(userId, pulled.result.data) } as com.google.android.gms.tasks.Task<Any>
    }

    /** Sync thread of the kind-26 client: payloads are built and pulled playlists written here. */
    private val syncExecutor by lazy { java.util.concurrent.Executors.newSingleThreadExecutor() }

    /**
     * Writes pulled playlists for [userId]: each remote playlist is the local one mapped to its uuid,
     * or a new playlist of the user (then mapped); its favourites are written (deleted ones as
     * deleted). Answers the local id of the last playlist, -1 when none came.
     */
    private fun applyPull(userId: Long, data: Any?): Long {
        // check throws IllegalStateException, failing the task, when userId is -1.
        check(userId != -1L) { "No active user for import" }
        val mappings = database.playlistSyncMappingDao()
        var localId = -1L
        // Missing data, a non-map result or no playlists list gives an empty loop and a result of
        // -1. Each element must be a map with a String remoteUuid, otherwise the cast throws and
        // the whole pull fails.
        for (item in ((data as? Map<*, *>)?.get("playlists") as? List<*>).orEmpty()) {
            val remote = item as Map<*, *>
            val uuid = remote["remoteUuid"] as String
            // An existing mapping wins, and that playlist is left unchanged by the remote fields.
            // Only an unknown uuid creates a playlist, which is then mapped so the next pull finds
            // it.
            localId = mappings.findByRemoteId(uuid)?.playlistId ?: com.albevo.wave_iptv.entity.PlaylistEntity().let { playlist ->
                playlist.userOwnerId = userId
                playlist.name = asString(remote["name"])
                playlist.type = asString(remote["type"])
                playlist.serverUrl = asString(remote["serverUrl"])
                playlist.username = asString(remote["username"])
                playlist.password = asString(remote["password"])
                playlist.epgUrl = asString(remote["epgUrl"])
                // addedDate is the local import time, not a remote value.
                playlist.addedDate = java.util.Date()
                val id = database.playlistDao().insertPlaylist(playlist)
                mappings.upsert(PlaylistSyncMappingEntity(id, uuid, userId))
                id
            }
            // Favourites are written with localId through INSERT OR REPLACE, and an unknown
            // contentType is skipped.
            for (entry in (remote["favorites"] as? List<*>).orEmpty()) {
                val favorite = entry as Map<*, *>
                // A missing or unparseable contentId becomes -1 through asLong.
                val contentId = asLong(favorite["contentId"]).toInt()
                // Only the boolean true marks a favourite deleted; the string "true" or a missing
                // value leaves it live.
                val deleted = favorite["deleted"] == true
                when (favorite["contentType"]) {
                    "movie" -> database.movieFavoriteDao().insertFavorite(MovieFavoriteEntity(userId, localId, contentId).also { it.isDeleted = deleted })
                    "series" -> database.serieFavoriteDao().insertFavorite(SerieFavoriteEntity(userId, localId, contentId).also { it.isDeleted = deleted })
                    "tv" -> database.getChaineFavoriteDao().insertFavorite(com.albevo.wave_iptv.entity.ChaineFavoriteEntity(userId, localId, contentId).also { it.isDeleted = deleted })
                }
            }
        }
        // localId is overwritten for each playlist, so when several are pulled the last one's id
        // is returned.
        return localId
    }

    /** Ids of the profile's favourites in the playlist: films for kind 22, series otherwise. */
    override fun getFavoriteIds(userId: Long, playlistId: Long): ArrayList<Int> {
        // The ids keep the favourites' newest-first order. The cast matches because favorites
        // picks its mapper by the same kind test.
        val ids = ArrayList<Int>()
        for (favorite in getFavoritesForUser(userId, playlistId)) {
            if (kind == 22) ids.add((favorite as MovieFavoriteEntity).movieId)
            else ids.add((favorite as SerieFavoriteEntity).serieId)
        }
        return ids
    }

    /**
     * Sends the local playlist [playlistId] of this account to the backend (all rows, or only the
     * changed ones with [dirtyOnly]). A blank session is sent without sessionId.
     */
    @Suppress("UNCHECKED_CAST")
    fun pushPlaylists2(sessionId: String?, userId: Long, playlistId: Long, dirtyOnly: Boolean): com.google.android.gms.tasks.Task<Any> =
        com.google.android.gms.tasks.Tasks.call(syncExecutor, app.sync.PayloadBuilder(this, userId, playlistId, dirtyOnly) as java.util.concurrent.Callable<Any>)
            .continueWithTask { built ->
        val payload = HashMap<String, Any?>()
        // Runs after PayloadBuilder has finished on syncExecutor.
        payload["userId"] = userId
        if (!sessionId.isNullOrBlank()) payload["sessionId"] = sessionId
        payload["localPlaylistId"] = playlistId
        payload["dirtyOnly"] = dirtyOnly
        // The snapshot goes as plain maps and lists, the only values a callable carries.
        val gson = com.google.gson.Gson()
        // built.result throws if the build failed, so the task fails before the backend is called.
        // The Gson round trip yields lists and maps whose numbers arrive as Double.
        payload["playlists"] = gson.fromJson(gson.toJson((built.result as app.sync.PlaylistSyncPayload).playlists), List::class.java)
        // The callable's Task feeds continueWithTask, and its result is then handled by
        // PlaylistSyncCallable on syncExecutor.
        com.google.firebase.functions.FirebaseFunctions.getInstance().getHttpsCallable("pushPlaylists").call(payload)
            }.continueWith(syncExecutor) { pushed -> app.sync.PlaylistSyncCallable(this, pushed, userId).call() }

    /**
     * Kind 26: where PayloadBuilder reads a playlist's push snapshot. Its holder is the snapshot
     * collector (a MultiHelper with the episode DAO), whose primary is the DAO hub: a FilmDaoImpl
     * holding the playlist, sync-mapping, EPG-source, progress, history and favourite DAOs.
     * Null for the DAO kinds.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Called only from the kind-26 constructor. Every DAO here is taken from the same database
     * instance, and two FilmDaoImpl layers are built: the hub, and the returned builder holding
     * the MultiHelper.
     */
    private fun payloadSource(): app.mediator.FilmDaoImpl {
        val hub = app.mediator.FilmDaoImpl(database)
        hub.holder = database.playlistDao()
        hub.syncMappingDao = database.playlistSyncMappingDao()
        hub.epgMatchRepository = app.lookup.EpgMatchRepository(database)
        hub.episodeProgressDao = database.episodeProgressDao()
        hub.watchHistoryDao = database.watchHistoryDao()
        hub.chaineFavoriteDao = database.getChaineFavoriteDao()
        hub.serieFavoriteDao = database.serieFavoriteDao()
        hub.movieFavoriteDao = database.movieFavoriteDao()
        val snapshots = app.util.MultiHelper(hub, null, 26)
        snapshots.episodeDao = database.episodeDao()
        val builder = app.mediator.FilmDaoImpl(database)
        builder.holder = snapshots
        return builder
    }
}
