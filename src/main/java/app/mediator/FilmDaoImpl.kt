/*
 * Room-backed DAO for the films table. Every read goes through films or count, which bind
 * arguments by position with bindValue into a pooled RoomSQLiteQuery, run it on the caller's
 * thread and release it in a finally block. Full rows come back through film, which maps each
 * column by name and fills a few mirror fields from the same values. Writes take three routes:
 * insertAll through an INSERT OR REPLACE adapter, write for ad-hoc DELETE statements, and shared
 * for numbered statements held in PlaylistStatement objects cached per id, each wrapped in its own
 * transaction. The nullable DAO fields at the end are only holders; nothing in this class reads
 * them.
 */
package app.mediator

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.ui.PlaylistStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.FilmEntity

/**
 * The film DAO over the `films` table (key id, userId, playlistId). Rows are read and written with
 * every column; favourites and progress of the user live in movie_favorites / film_progress.
 */
class FilmDaoImpl(@JvmField val database: AppDatabase_Impl) : FilmDao {

    /**
     * INSERT OR REPLACE: a film whose key already exists overwrites the stored row with every
     * column, so update, which calls insert, rewrites the whole row rather than the changed
     * fields.
     */
    private val insertAdapter = object : EntityInsertionAdapter<FilmEntity>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `films` (`id`,`userId`,`playlistId`,`idGroupe`,`nom`,`urlStream`,`logoUrl`,`description`,`note`,`groupe`,`category_id`,`type`,`tvgId`,`qualite`,`langue`,`annee`,`backdropUrl`,`realisateur`,`acteurs`,`genres`,`duree`,`dateSortie`,`trailerUrl`,`dateAjout`,`extension`,`film_progress`,`film_duration`,`is_watched`,`group_order`,`tmdb_id`,`groupId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: FilmEntity) {
            // Values follow the column order of the INSERT above, and binding is 1-based, hence i
            // + 1; a new column must be added at the same position in both places.
            val values = arrayOf<Any?>(entity.id, entity.userId, entity.playlistId, entity.idGroupe, entity.name,
                entity.streamUrl, entity.logoUrl, entity.plot, entity.rating, entity.groupName, entity.categoryId,
                entity.type, entity.tvgId, entity.quality, entity.language, entity.year, entity.backdropUrl,
                entity.director, entity.cast, entity.genre, entity.duration, entity.releaseDate, entity.trailer,
                entity.addedTimestamp, entity.containerExtension, entity.progressMs, entity.progressDurationMs,
                entity.isWatched, entity.groupOrder, entity.tmdbId, entity.groupId)
            values.forEachIndexed { i, value -> bindValue(statement, i + 1, value) }
        }
    }

    private fun bindValue(statement: SupportSQLiteProgram, index: Int, value: Any?) {
        // A null becomes SQL NULL and a Boolean becomes 1 or 0; anything else must be a Number and
        // is bound as its long value, so a fractional number loses its fraction and a value of
        // another type throws ClassCastException.
        when (value) {
            null -> statement.bindNull(index)
            is String -> statement.bindString(index, value)
            is Boolean -> statement.bindLong(index, if (value) 1L else 0L)
            else -> statement.bindLong(index, (value as Number).toLong())
        }
    }

    /**
     * id, userId and playlistId must be non-null (the !! throws otherwise); nullable numeric
     * columns fall back to 0 or false and nullable text stays null. getColumnIndexOrThrow fails if
     * a cursor lacks a films column, so only SELECT * or f.* queries fit.
     */
    private fun film(c: Cursor) = FilmEntity().apply {
        fun text(column: String): String? = getColumnIndexOrThrow(c, column).let { if (c.isNull(it)) null else c.getString(it) }
        fun number(column: String): Long? = getColumnIndexOrThrow(c, column).let { if (c.isNull(it)) null else c.getLong(it) }
        id = number("id")!!.toInt(); localId = id; userId = number("userId")!!; playlistId = number("playlistId")!!
        lastPosition = userId; durationMs = playlistId
        idGroupe = number("idGroupe")?.toInt() ?: 0; name = text("nom"); title = name; streamUrl = text("urlStream"); url = streamUrl
        logoUrl = text("logoUrl"); coverUrl = logoUrl; plot = text("description"); rating = text("note"); score = rating
        groupName = text("groupe"); categoryId = text("category_id"); type = text("type"); tvgId = text("tvgId")
        quality = text("qualite"); language = text("langue"); year = number("annee")?.toInt(); backdropUrl = text("backdropUrl")
        director = text("realisateur"); cast = text("acteurs"); genre = text("genres"); duration = text("duree")
        releaseDate = text("dateSortie"); trailer = text("trailerUrl"); addedTimestamp = number("dateAjout") ?: 0L; addedAt = addedTimestamp
        containerExtension = text("extension"); filePath = containerExtension; progressMs = number("film_progress") ?: 0L; progressDurationMs = number("film_duration") ?: 0L
        isWatched = (number("is_watched") ?: 0L) != 0L; groupOrder = number("group_order")?.toInt() ?: 0; position = groupOrder
        tmdbId = text("tmdb_id"); groupId = number("groupId")
    }

    /**
     * Must not run while a suspending Room transaction is open; use closes the cursor even when
     * mapping throws. Rows keep cursor order, so the SQL's ORDER BY decides the list order.
     */
    private fun run(statement: SupportSQLiteQuery): ArrayList<FilmEntity> {
        database.assertNotSuspendingTransaction()
        query(database, statement, false, null).use { cursor ->
            val result = ArrayList<FilmEntity>(cursor.count)
            while (cursor.moveToNext()) result.add(film(cursor))
            return result
        }
    }

    private fun acquire(sql: String, args: Array<out Any?>): RoomSQLiteQuery {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, value -> bindValue(statement, i + 1, value) }
        return statement
    }

    /**
     * where is pasted into the SQL text, so only constant clauses belong there; values always go
     * through ? placeholders bound in order. The pooled statement is released even if the query
     * fails.
     */
    private fun films(where: String, vararg args: Any?): ArrayList<FilmEntity> {
        val statement = acquire("SELECT * FROM films WHERE $where", args)
        try {
            return run(statement)
        } finally {
            statement.release()
        }
    }

    /**
     * Returns the first column of the first row as an int, or 0 when the query yields no row.
     */
    private fun count(sql: String, vararg args: Any?): Int {
        val statement = acquire(sql, args)
        database.assertNotSuspendingTransaction()
        try {
            query(database, statement, false, null).use { return if (it.moveToFirst()) it.getInt(0) else 0 }
        } finally {
            statement.release()
        }
    }

    /**
     * All values are bound before the transaction opens; the statement is closed after the
     * transaction ends, on success or failure.
     */
    private fun write(sql: String, vararg args: Any?) {
        database.assertNotSuspendingTransaction()
        val statement = database.compileStatement(sql)
        args.forEachIndexed { i, value -> bindValue(statement, i + 1, value) }
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            statement.close()
        }
    }

    /**
     * One PlaylistStatement per query id, created on first use and kept for the DAO's lifetime.
     */
    private val statements = HashMap<Int, PlaylistStatement>()

    /** Runs one of the shared films statements of PlaylistStatement (21..28) with the values in bind order. */
    private fun shared(queryId: Int, vararg args: Any?) {
        // getOrPut runs under the map's lock, so two threads asking for the same id get the same
        // PlaylistStatement; the statement taken from it is handed back in the outer finally,
        // after the transaction has ended.
        val shared = synchronized(statements) { statements.getOrPut(queryId) { PlaylistStatement(database, queryId) } }
        database.assertNotSuspendingTransaction()
        val statement = shared.acquire()
        args.forEachIndexed { i, value -> bindValue(statement, i + 1, value) }
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * One ? per element, comma-separated: a list of three gives ?,?,? and adds three bound
     * parameters to the statement.
     */
    private fun marks(values: List<*>) = values.joinToString(",") { "?" }

    /**
     * A film counts as a favourite while movie_favorites holds a row for the same film id, user
     * and playlist with isDeleted = 0; rows marked deleted do not count.
     */
    private val favorite = "EXISTS (SELECT 1 FROM movie_favorites f WHERE f.movieId = films.id AND f.userId = films.userId AND f.playlistId = films.playlistId AND f.isDeleted = 0)"

    override fun insert(film: FilmEntity) = insertAll(listOf(film))

    /**
     * The whole list is written in one transaction, so either every film lands or none does.
     */
    override fun insertAll(films: List<FilmEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(films)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun update(film: FilmEntity) = insert(film)

    /**
     * Sorted by group_order first; films with equal group_order are listed by nom.
     */
    override fun listByPlaylist(playlistId: Long) = films("playlistId = ? ORDER BY group_order, nom", playlistId)

    override fun listByGroup(groupId: Long, playlistId: Long) = films("groupId = ? AND playlistId = ? ORDER BY nom", groupId, playlistId)

    /**
     * The caller's query runs as given; it must select every films column for film to map the
     * rows.
     */
    override fun listByFilter(query: SimpleSQLiteQuery) = run(query)

    override fun getFilmsForIndex(userId: Long, playlistId: Long, afterId: Long): ArrayList<app.ui.ItemInfo> {
        // Keyset paging: rows come in id order, at most 2000 per call, after afterId, so passing
        // the last id of one page gives the next. Columns are read by position, so the SELECT list
        // order must stay as it is.
        val statement = acquire("SELECT id, userId, playlistId, groupId, nom, description, acteurs FROM films WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", arrayOf(userId, playlistId, afterId, 2000))
        database.assertNotSuspendingTransaction()
        try {
            query(database, statement, false, null).use { c ->
                val result = ArrayList<app.ui.ItemInfo>(c.count)
                while (c.moveToNext()) result.add(app.ui.ItemInfo().apply {
                    sortOrder = c.getLong(0); timestamp = c.getLong(1); durationMs = c.getLong(2)
                    releaseYear = if (c.isNull(3)) null else c.getLong(3)
                    title = c.getString(4); category = c.getString(5); imageUrl = c.getString(6)
                })
                return result
            }
        } finally {
            statement.release()
        }
    }

    override fun listFavoritesByPlaylist(groupId: Long, playlistId: Long) =
        films("groupId = ? AND playlistId = ? AND $favorite ORDER BY nom", groupId, playlistId)

    override fun listFavoritesByPlaylist(playlistId: Long) = films("playlistId = ? AND $favorite ORDER BY nom", playlistId)

    /** Callers pass the owner first: DELETE FROM films WHERE userId = ? AND playlistId = ?. */
    override fun deleteByPlaylist(playlistId: Long, userId: Long) = shared(22, playlistId, userId)

    override fun countByPlaylist(playlistId: Long, userId: Long) =
        count("SELECT COUNT(*) FROM films WHERE playlistId = ? AND userId = ?", playlistId, userId)

    override fun countWatched(playlistId: Long, userId: Long) =
        count("SELECT COUNT(*) FROM films WHERE playlistId = ? AND userId = ? AND is_watched = 1", playlistId, userId)

    override fun countUnwatched(playlistId: Long, userId: Long) =
        count("SELECT COUNT(*) FROM films WHERE playlistId = ? AND userId = ? AND is_watched = 0", playlistId, userId)

    override fun countByFlag(playlistId: Long, userId: Long) =
        count("SELECT COUNT(*) FROM films WHERE playlistId = ? AND userId = ? AND $favorite", playlistId, userId)

    /**
     * Films whose dateAjout lies after nowMs are left out; newest first.
     */
    override fun listBySort(playlistId: Long, userId: Long, nowMs: Long) =
        films("playlistId = ? AND userId = ? AND dateAjout <= ? ORDER BY dateAjout DESC", playlistId, userId, nowMs)

    override fun listByOrder(playlistId: Long, userId: Long, groupId: Long) =
        films("playlistId = ? AND userId = ? AND groupId = ? ORDER BY group_order, nom", playlistId, userId, groupId)

    override fun listRecentlyAdded(limit: Int, userId: Long, playlistId: Long) =
        films("userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", userId, playlistId, limit)

    /**
     * The playlist id is bound first, then one value per id in list order, matching the
     * placeholders that marks creates.
     */
    override fun listByIds(playlistId: Long, ids: ArrayList<Long>) =
        films("playlistId = ? AND id IN (${marks(ids)})", playlistId, *ids.toTypedArray())

    /**
     * LIMIT 1 with no ORDER BY returns whichever matching row SQLite finds first when several
     * playlists share the id; null when none does.
     */
    override fun findById(filmId: Int) = films("id = ? LIMIT 1", filmId).firstOrNull()

    override fun countByGroup(playlistId: Long, groupId: Long) =
        count("SELECT COUNT(*) FROM films WHERE playlistId = ? AND groupId = ?", playlistId, groupId)

    /**
     * In progress means film_progress above 0 while is_watched is still 0; newest added first.
     */
    override fun listRecent(playlistId: Long, userId: Long) =
        films("playlistId = ? AND userId = ? AND film_progress > 0 AND is_watched = 0 ORDER BY dateAjout DESC", playlistId, userId)

    override fun listFavorites(playlistId: Long, userId: Long) =
        films("playlistId = ? AND userId = ? AND $favorite ORDER BY nom", playlistId, userId)

    override fun listWatched(playlistId: Long, userId: Long) =
        films("playlistId = ? AND userId = ? AND is_watched = 1 ORDER BY nom", playlistId, userId)

    override fun listUnwatched(playlistId: Long, userId: Long) =
        films("playlistId = ? AND userId = ? AND is_watched = 0 ORDER BY nom", playlistId, userId)

    /** Sets the watched flag (the player calls it when a film has been played to its end). */
    override fun setFavorite(id: Int, favorite: Boolean) = shared(25, favorite, id)

    /**
     * The id placeholders come first in the SQL, so the ids are bound before userId and
     * playlistId.
     */
    override fun deleteByIds(ids: List<Long>, userId: Long, playlistId: Long) =
        write("DELETE FROM films WHERE id IN (${marks(ids)}) AND userId = ? AND playlistId = ?", *ids.toTypedArray(), userId, playlistId)

    /**
     * Unlike listRecent this keeps watched films and orders by the stored progress value, largest
     * first.
     */
    override fun listLastWatched(playlistId: Long, userId: Long) =
        films("playlistId = ? AND userId = ? AND film_progress > 0 ORDER BY film_progress DESC", playlistId, userId)

    /**
     * The text is wrapped in % on both sides so it matches anywhere in nom; % or _ in the text
     * still act as LIKE wildcards, and SQLite's LIKE ignores ASCII case.
     */
    override fun listBySearch(query: String, userId: Long, groupId: Int, playlistId: Long) =
        films("nom LIKE '%' || ? || '%' AND userId = ? AND groupId = ? AND playlistId = ? ORDER BY nom", query, userId, groupId, playlistId)

    override fun listForYouMovies(limit: Int, userId: Long, playlistId: Long) =
        films("userId = ? AND playlistId = ? AND is_watched = 0 ORDER BY note DESC LIMIT ?", userId, playlistId, limit)

    override fun findByIdAndPlaylist(filmId: Int, playlistId: Long, groupId: Long) =
        films("id = ? AND playlistId = ? AND userId = ? LIMIT 1", filmId, playlistId, groupId).firstOrNull()

    override fun listByGroupAndUrl(groupId: Long, playlistId: Long, url: String) =
        films("groupId = ? AND playlistId = ? AND urlStream = ?", groupId, playlistId, url)

    /** Bound as userId, playlistId (the statement's order). */
    override fun clearWatched(playlistId: Long, userId: Long) = shared(28, playlistId, userId)

    /** Stores the film's duration (the player's second write). */
    override fun markWatched(id: Int, timestamp: Long) = shared(24, timestamp, id)

    /** Stores the playback position (the player's first write). */
    override fun updateGroup(id: Int, groupId: Long) = shared(23, groupId, id)

    override fun listByPlaylistAndGroup(playlistId: Long, groupName: String) =
        films("playlistId = ? AND groupe = ? ORDER BY group_order, nom", playlistId, groupName)

    /**
     * playlistId arrives as an Int here, which bindValue widens to a long like any other number.
     */
    override fun listByGenre(playlistId: Int, genre: String, limit: Long) =
        films("playlistId = ? AND genres LIKE '%' || ? || '%' LIMIT ?", playlistId, genre, limit)

    /**
     * EXISTS yields 1 or 0, so count returns that directly.
     */
    override fun existsByUrl(streamId: String) = count("SELECT EXISTS(SELECT 1 FROM films WHERE urlStream = ?)", streamId) != 0

    override fun listByPlaylistAndName(playlistId: Long, name: String) = films("playlistId = ? AND nom = ?", playlistId, name)

    /**
     * Prefix match on nom across all users and playlists, ordered by name.
     */
    override fun listByTitleStart(prefix: String) = films("nom LIKE ? || '%' ORDER BY nom", prefix)

    override fun listByTitle(title: String) = films("nom = ?", title)

    override fun listByTitleAndPlaylist(userId: Long, playlistId: Long, title: String) =
        films("userId = ? AND playlistId = ? AND nom = ?", userId, playlistId, title)

    override fun listByIdList(ids: List<Long>, userId: Long, playlistId: Long) =
        films("id IN (${marks(ids)}) AND userId = ? AND playlistId = ?", *ids.toTypedArray(), userId, playlistId)

    /**
     * Matches on tmdb_id, read as text, so the keys are bound as strings.
     */
    override fun listByIdsFiltered(userId: Long, playlistId: Long, keys: ArrayList<String>) =
        films("userId = ? AND playlistId = ? AND tmdb_id IN (${marks(keys)})", userId, playlistId, *keys.toTypedArray())

    override fun listPageFiltered(userId: Long, groupId: Long, playlistId: Long, limit: Int, offset: Int) =
        films("userId = ? AND groupId = ? AND playlistId = ? ORDER BY group_order, nom LIMIT ? OFFSET ?", userId, groupId, playlistId, limit, offset)

    override fun countByGroupAndPlaylist(playlistId: Long, userId: Long, groupId: Long) =
        count("SELECT COUNT(*) FROM films WHERE playlistId = ? AND userId = ? AND groupId = ?", playlistId, userId, groupId)

    override fun listByUserAndPlaylist(userId: Long, playlistId: Long) = films("userId = ? AND playlistId = ? ORDER BY nom", userId, playlistId)

    override fun getCount() = count("SELECT COUNT(*) FROM films")

    /**
     * Fixed pages of 50 films, newest dateAjout first; offset 100 gives the third page.
     */
    override fun getAllFilmsPage(offset: Int, userId: Long, playlistId: Long) =
        films("userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", userId, playlistId, 50, offset)

    override fun getCustomGroupFilms(userId: Long, groupId: Long): ArrayList<FilmEntity> {
        // Only entries whose contentType is VOD in any letter case and whose film matches on id,
        // user and playlist are joined; the newest entry comes first, with the higher entry id
        // breaking ties.
        val statement = acquire(
            "SELECT f.* FROM films f INNER JOIN custom_group_entries c ON c.contentId = f.id AND c.userId = f.userId AND c.playlistId = f.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'VOD' ORDER BY c.addedAt DESC, c.id DESC",
            arrayOf(groupId, userId)
        )
        try {
            return run(statement)
        } finally {
            statement.release()
        }
    }

    override fun countPerGroup(userId: Long, playlistId: Long): ArrayList<app.ui.ValueTimestamp> {
        val statement = acquire("SELECT groupId, COUNT(id) FROM films WHERE userId = ? AND playlistId = ? GROUP BY groupId", arrayOf(userId, playlistId))
        database.assertNotSuspendingTransaction()
        try {
            query(database, statement, false, null).use { cursor ->
                val result = ArrayList<app.ui.ValueTimestamp>(cursor.count)
                while (cursor.moveToNext()) {
                    val row = app.ui.ValueTimestamp()
                    // Films with a null groupId form their own group, returned with a null
                    // groupId.
                    row.groupId = if (cursor.isNull(0)) null else cursor.getLong(0)
                    row.count = cursor.getInt(1)
                    result.add(row)
                }
                return result
            }
        } finally {
            statement.release()
        }
    }

    /**
     * Counts group entries, not films, so an entry whose film row is gone is still counted.
     */
    override fun countInCustomGroup(playlistId: Long, groupId: Long) =
        count("SELECT COUNT(*) FROM custom_group_entries WHERE playlistId = ? AND groupId = ? AND UPPER(contentType) = 'VOD'", playlistId, groupId)

    /**
     * With a null categoryId the clause category_id = NULL is never true, so the result is empty.
     */
    override fun getFilmsByPlaylistAndCategory(userId: Long, playlistId: Long, categoryId: String?): ArrayList<FilmEntity> =
        films("userId = ? AND playlistId = ? AND category_id = ?", userId, playlistId, categoryId)

    override fun getFilmsByCategoryId(categoryId: String?): ArrayList<FilmEntity> =
        films("category_id = ?", categoryId)

    /**
     * Columns are read by position from the four-column SELECT; a non-zero is_watched sets paused.
     */
    override fun listWatchStates(userId: Long, playlistId: Long): ArrayList<app.ui.PositionInfo> {
        val statement = acquire("SELECT id, film_progress, film_duration, is_watched FROM films WHERE userId = ? AND playlistId = ?", arrayOf(userId, playlistId))
        database.assertNotSuspendingTransaction()
        try {
            query(database, statement, false, null).use { c ->
                val result = ArrayList<app.ui.PositionInfo>(c.count)
                while (c.moveToNext()) {
                    result.add(app.ui.PositionInfo().apply {
                        index = c.getInt(0); position = c.getLong(1); duration = c.getLong(2); paused = c.getInt(3) != 0
                    })
                }
                return result
            }
        } finally {
            statement.release()
        }
    }

    // --- cloud playlist push (PayloadBuilder) -------------------------------------------------

    /**
     * Payload-builder role: the snapshot collector (a MultiHelper whose primary is the DAO hub).
     * DAO-hub role: the PlaylistDao the pushed playlist is read from. Null for the films DAO.
     */
    @JvmField
    var holder: Any? = null

    /** DAO-hub role: the DAOs a playlist snapshot is read through; null for the films DAO. */
    @JvmField
    var syncMappingDao: com.albevo.wave_iptv.dao.PlaylistSyncMappingDao? = null

    /**
     * This field and the four DAO fields after it start null and are never read or assigned inside
     * this class; any value comes from outside.
     */
    @JvmField
    var epgMatchRepository: app.lookup.EpgMatchRepository? = null

    @JvmField
    var episodeProgressDao: com.albevo.wave_iptv.dao.EpisodeProgressDao? = null

    @JvmField
    var watchHistoryDao: com.albevo.wave_iptv.dao.WatchHistoryDao? = null

    @JvmField
    var chaineFavoriteDao: com.albevo.wave_iptv.dao.ChaineFavoriteDao? = null

    @JvmField
    var serieFavoriteDao: com.albevo.wave_iptv.dao.SerieFavoriteDao? = null

    @JvmField
    var movieFavoriteDao: com.albevo.wave_iptv.dao.MovieFavoriteDao? = null
}
