package app.dao

import android.database.Cursor
import app.contenthash.UserDataStatement
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import persistence.CursorColumns
import persistence.DbUtil
import source.ResourceSource
import sql.BoundQuery
import java.util.ArrayList
import java.util.Date

// Series and playlist data-access class: reads series rows into entities, counts series
// per group or custom group, updates a stored date and writes playlist rows.
class SerieDaoImpl : SerieDao, PlaylistDao, ResourceSource {
  /**
   * The four fields hold the database and helpers as Any? and are cast at each use. Each must be
   * set to the expected type before any method runs; a null or other type makes the cast throw.
   */
  @JvmField
  var __db: Any? = null

  /**
   * Cast to ChannelUpdateAdapter in updatePlaylist.
   */
  @JvmField
  var __updateAdapterOfPlaylistEntity: Any? = null

  /**
   * Cast to ChannelInsertAdapter in insertPlaylist.
   */
  @JvmField
  var __insertAdapterOfPlaylistEntity: Any? = null

  /**
   * Cast to UserDataStatement in updateLastAccessed; its bound statement is taken and handed back
   * on each call.
   */
  @JvmField
  var __preparedStmtOfUpdateLastAccessed: Any? = null

  /**
   * Returns at most 30 series for the user and playlist, newest dateAjout first, or an empty list
   * when nothing matches.
   */
  override fun getSeriesForAdmin(
      userId: Long,
      playlistId: Long,
  ): ArrayList<SerieEntity> {
    // Placeholder order is userId, playlistId, then the row cap; the binds below follow that
    // order.
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
    val _statement: BoundQuery = BoundQuery.acquire(3, _sql)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // Fixed row cap of 30, bound as a parameter rather than written into the SQL.
    _statement.bindLong(_argIndex, 30.toLong())
    val _db = __db as AppDatabase_Impl
    // Throws when called on the main thread, so callers must run this on a background thread.
    _db.assertNotMainThread()
    val _cursor: Cursor = DbUtil.query(_db, _statement, false)
    try {
      // Column indexes are resolved once before the loop. A column missing from the result makes
      // this throw rather than read a wrong slot.
      val _columnIndexOfId: Int = CursorColumns.getColumnIndexOrThrow("id", _cursor)
      val _columnIndexOfTitle: Int = CursorColumns.getColumnIndexOrThrow("nom", _cursor)
      val _columnIndexOfCoverUrl: Int = CursorColumns.getColumnIndexOrThrow("urlStream", _cursor)
      // Fields are filled by the index pairs below, not by matching column names. playlistId comes
      // from the userId column, addedAt from playlistId, lastWatchedAt from groupId, and so on
      // down the list. Keep the lookup list and the reads in step when changing either.
      val _columnIndexOfPlaylistId: Int = CursorColumns.getColumnIndexOrThrow("userId", _cursor)
      val _columnIndexOfAddedAt: Int = CursorColumns.getColumnIndexOrThrow("playlistId", _cursor)
      val _columnIndexOfLastWatchedAt: Int = CursorColumns.getColumnIndexOrThrow("groupId", _cursor)
      val _columnIndexOfTvgId: Int = CursorColumns.getColumnIndexOrThrow("logoUrl", _cursor)
      val _columnIndexOfGroupTitle: Int = CursorColumns.getColumnIndexOrThrow("groupe", _cursor)
      val _columnIndexOfGenre: Int = CursorColumns.getColumnIndexOrThrow("description", _cursor)
      val _columnIndexOfPlot: Int = CursorColumns.getColumnIndexOrThrow("note", _cursor)
      val _columnIndexOfReleaseYear: Int = CursorColumns.getColumnIndexOrThrow("idGroupe", _cursor)
      val _columnIndexOfWatchedPosition: Int = CursorColumns.getColumnIndexOrThrow("episodeProgress", _cursor)
      val _columnIndexOfDuration: Int = CursorColumns.getColumnIndexOrThrow("episodeDuration", _cursor)
      val _columnIndexOfCast: Int = CursorColumns.getColumnIndexOrThrow("tvgId", _cursor)
      val _columnIndexOfDirector: Int = CursorColumns.getColumnIndexOrThrow("qualite", _cursor)
      val _columnIndexOfFavorite: Int = CursorColumns.getColumnIndexOrThrow("isWatched", _cursor)
      val _columnIndexOfRating: Int = CursorColumns.getColumnIndexOrThrow("backdropUrl", _cursor)
      val _columnIndexOfCountry: Int = CursorColumns.getColumnIndexOrThrow("trailerUrl", _cursor)
      val _columnIndexOfSeasonCount: Int = CursorColumns.getColumnIndexOrThrow("dateAjout", _cursor)
      val _columnIndexOfBackdropUrl: Int = CursorColumns.getColumnIndexOrThrow("extension", _cursor)
      val _columnIndexOfTrailerUrl: Int = CursorColumns.getColumnIndexOrThrow("category_id", _cursor)
      val _columnIndexOfEpisodeCount: Int = CursorColumns.getColumnIndexOrThrow("group_order", _cursor)
      val _columnIndexOfTmdbId: Int = CursorColumns.getColumnIndexOrThrow("tmdb_id", _cursor)
      val _columnIndexOfImdbId: Int = CursorColumns.getColumnIndexOrThrow("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = CursorColumns.getColumnIndexOrThrow("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = CursorColumns.getColumnIndexOrThrow("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = CursorColumns.getColumnIndexOrThrow("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = CursorColumns.getColumnIndexOrThrow("genres", _cursor)
      val _columnIndexOfDateSortie: Int = CursorColumns.getColumnIndexOrThrow("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = CursorColumns.getColumnIndexOrThrow("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = CursorColumns.getColumnIndexOrThrow("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = CursorColumns.getColumnIndexOrThrow("realisateur", _cursor)
      // Sized from the row count so adding every row does not grow the list.
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        // Columns read with getInt or getLong have no isNull check and go straight into primitive
        // fields.
        _item.seriesId = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfTitle)) {
          _item.title = null
        } else {
          _item.title = _cursor.getString(_columnIndexOfTitle)
        }
        if (_cursor.isNull(_columnIndexOfCoverUrl)) {
          _item.coverUrl = null
        } else {
          _item.coverUrl = _cursor.getString(_columnIndexOfCoverUrl)
        }
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.addedAt = _cursor.getLong(_columnIndexOfAddedAt)
        if (_cursor.isNull(_columnIndexOfLastWatchedAt)) {
          _item.lastWatchedAt = null
        } else {
          _item.lastWatchedAt = _cursor.getLong(_columnIndexOfLastWatchedAt)
        }
        if (_cursor.isNull(_columnIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_columnIndexOfTvgId)
        }
        if (_cursor.isNull(_columnIndexOfGroupTitle)) {
          _item.groupTitle = null
        } else {
          _item.groupTitle = _cursor.getString(_columnIndexOfGroupTitle)
        }
        if (_cursor.isNull(_columnIndexOfGenre)) {
          _item.genre = null
        } else {
          _item.genre = _cursor.getString(_columnIndexOfGenre)
        }
        if (_cursor.isNull(_columnIndexOfPlot)) {
          _item.plot = null
        } else {
          _item.plot = _cursor.getString(_columnIndexOfPlot)
        }
        _item.releaseYear = _cursor.getInt(_columnIndexOfReleaseYear)
        _item.watchedPosition = _cursor.getLong(_columnIndexOfWatchedPosition)
        _item.duration = _cursor.getLong(_columnIndexOfDuration)
        if (_cursor.isNull(_columnIndexOfCast)) {
          _item.cast = null
        } else {
          _item.cast = _cursor.getString(_columnIndexOfCast)
        }
        if (_cursor.isNull(_columnIndexOfDirector)) {
          _item.director = null
        } else {
          _item.director = _cursor.getString(_columnIndexOfDirector)
        }
        // Any nonzero stored value reads as true; only 0 reads as false.
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfFavorite)
        _item.favorite = _tmp != 0
        if (_cursor.isNull(_columnIndexOfRating)) {
          _item.rating = null
        } else {
          _item.rating = _cursor.getString(_columnIndexOfRating)
        }
        if (_cursor.isNull(_columnIndexOfCountry)) {
          _item.country = null
        } else {
          _item.country = _cursor.getString(_columnIndexOfCountry)
        }
        _item.seasonCount = _cursor.getInt(_columnIndexOfSeasonCount)
        if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_columnIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_columnIndexOfTrailerUrl)
        }
        _item.episodeCount = _cursor.getInt(_columnIndexOfEpisodeCount)
        // The tmdb_id value goes through setSanitizedValue rather than a plain field write; a null
        // column passes null in.
        if (_cursor.isNull(_columnIndexOfTmdbId)) {
          _item.setSanitizedValue(null)
        } else {
          _item.setSanitizedValue(_cursor.getString(_columnIndexOfTmdbId))
        }
        if (_cursor.isNull(_columnIndexOfImdbId)) {
          _item.imdbId = null
        } else {
          _item.imdbId = _cursor.getString(_columnIndexOfImdbId)
        }
        _item.watchedEpisodes = _cursor.getInt(_columnIndexOfSaisonN)
        _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
        // The tmdbId field is filled from the titreEpisode column, not from tmdb_id.
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.tmdbId = null
        } else {
          _item.tmdbId = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.originalTitle = null
        } else {
          _item.originalTitle = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.studio = null
        } else {
          _item.studio = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.sortOrder = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.lastEpisodeTitle = null
        } else {
          _item.lastEpisodeTitle = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.lastEpisodeUrl = null
        } else {
          _item.lastEpisodeUrl = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Counts distinct series ids in one group of the user's playlist, so rows repeating an id count
   * once.
   */
  override fun getCountForContentType(
    userId: Long,
    playlistId: Long,
    groupId: Long,
  ): Int {
    val _sql: String = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ? AND groupId = ?"
    val _statement: BoundQuery = BoundQuery.acquire(3, _sql)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    _statement.bindLong(_argIndex, groupId)
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = DbUtil.query(_db, _statement, false)
    try {
      val _result: Int
      // COUNT always yields one row; the 0 fallback covers an empty cursor.
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Counts series linked to a custom group through custom_group_entries. An entry only matches a
   * series with the same id, user and playlist.
   */
  override fun getCountFromProfile(userId: Long, groupId: Long): Int {
    // UPPER makes the content type match regardless of case, so 'serie' and 'Serie' both count.
    // COUNT(*) counts joined rows, so two entries for one series count twice.
    val _sql: String =
        "SELECT COUNT(*) FROM series s INNER JOIN custom_group_entries c ON c.contentId = s.id AND c.userId = s.userId AND c.playlistId = s.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'SERIE'"
    // Bind order is groupId first, then userId, matching the placeholders in the WHERE clause.
    val _statement: BoundQuery = BoundQuery.acquire(2, _sql)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, groupId)
    _argIndex = 2
    _statement.bindLong(_argIndex, userId)
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = DbUtil.query(_db, _statement, false)
    try {
      val _result: Int
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every series of the user whose nom or nomSerie matches. It spans all playlists and has
   * no row cap or order.
   */
  override fun searchRandom(
    userId: Long,
    query: String,
  ): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND (nom LIKE ? OR nomSerie LIKE ?)"
    val _statement: BoundQuery = BoundQuery.acquire(3, _sql)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    // query is bound unchanged to both LIKE placeholders, so the caller supplies any % or _
    // wildcards. For example, "%news%" matches anywhere in the name, while "news" matches only
    // that exact text. SQLite LIKE ignores ASCII case by default.
    _statement.bindString(_argIndex, query)
    _argIndex = 3
    _statement.bindString(_argIndex, query)
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = DbUtil.query(_db, _statement, false)
    try {
      // Same column-to-field mapping as getSeriesForAdmin; change all readers together.
      val _columnIndexOfId: Int = CursorColumns.getColumnIndexOrThrow("id", _cursor)
      val _columnIndexOfTitle: Int = CursorColumns.getColumnIndexOrThrow("nom", _cursor)
      val _columnIndexOfCoverUrl: Int = CursorColumns.getColumnIndexOrThrow("urlStream", _cursor)
      val _columnIndexOfPlaylistId: Int = CursorColumns.getColumnIndexOrThrow("userId", _cursor)
      val _columnIndexOfAddedAt: Int = CursorColumns.getColumnIndexOrThrow("playlistId", _cursor)
      val _columnIndexOfLastWatchedAt: Int = CursorColumns.getColumnIndexOrThrow("groupId", _cursor)
      val _columnIndexOfTvgId: Int = CursorColumns.getColumnIndexOrThrow("logoUrl", _cursor)
      val _columnIndexOfGroupTitle: Int = CursorColumns.getColumnIndexOrThrow("groupe", _cursor)
      val _columnIndexOfGenre: Int = CursorColumns.getColumnIndexOrThrow("description", _cursor)
      val _columnIndexOfPlot: Int = CursorColumns.getColumnIndexOrThrow("note", _cursor)
      val _columnIndexOfReleaseYear: Int = CursorColumns.getColumnIndexOrThrow("idGroupe", _cursor)
      val _columnIndexOfWatchedPosition: Int = CursorColumns.getColumnIndexOrThrow("episodeProgress", _cursor)
      val _columnIndexOfDuration: Int = CursorColumns.getColumnIndexOrThrow("episodeDuration", _cursor)
      val _columnIndexOfCast: Int = CursorColumns.getColumnIndexOrThrow("tvgId", _cursor)
      val _columnIndexOfDirector: Int = CursorColumns.getColumnIndexOrThrow("qualite", _cursor)
      val _columnIndexOfFavorite: Int = CursorColumns.getColumnIndexOrThrow("isWatched", _cursor)
      val _columnIndexOfRating: Int = CursorColumns.getColumnIndexOrThrow("backdropUrl", _cursor)
      val _columnIndexOfCountry: Int = CursorColumns.getColumnIndexOrThrow("trailerUrl", _cursor)
      val _columnIndexOfSeasonCount: Int = CursorColumns.getColumnIndexOrThrow("dateAjout", _cursor)
      val _columnIndexOfBackdropUrl: Int = CursorColumns.getColumnIndexOrThrow("extension", _cursor)
      val _columnIndexOfTrailerUrl: Int = CursorColumns.getColumnIndexOrThrow("category_id", _cursor)
      val _columnIndexOfEpisodeCount: Int = CursorColumns.getColumnIndexOrThrow("group_order", _cursor)
      val _columnIndexOfTmdbId: Int = CursorColumns.getColumnIndexOrThrow("tmdb_id", _cursor)
      val _columnIndexOfImdbId: Int = CursorColumns.getColumnIndexOrThrow("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = CursorColumns.getColumnIndexOrThrow("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = CursorColumns.getColumnIndexOrThrow("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = CursorColumns.getColumnIndexOrThrow("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = CursorColumns.getColumnIndexOrThrow("genres", _cursor)
      val _columnIndexOfDateSortie: Int = CursorColumns.getColumnIndexOrThrow("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = CursorColumns.getColumnIndexOrThrow("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = CursorColumns.getColumnIndexOrThrow("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = CursorColumns.getColumnIndexOrThrow("realisateur", _cursor)
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.seriesId = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfTitle)) {
          _item.title = null
        } else {
          _item.title = _cursor.getString(_columnIndexOfTitle)
        }
        if (_cursor.isNull(_columnIndexOfCoverUrl)) {
          _item.coverUrl = null
        } else {
          _item.coverUrl = _cursor.getString(_columnIndexOfCoverUrl)
        }
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.addedAt = _cursor.getLong(_columnIndexOfAddedAt)
        if (_cursor.isNull(_columnIndexOfLastWatchedAt)) {
          _item.lastWatchedAt = null
        } else {
          _item.lastWatchedAt = _cursor.getLong(_columnIndexOfLastWatchedAt)
        }
        if (_cursor.isNull(_columnIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_columnIndexOfTvgId)
        }
        if (_cursor.isNull(_columnIndexOfGroupTitle)) {
          _item.groupTitle = null
        } else {
          _item.groupTitle = _cursor.getString(_columnIndexOfGroupTitle)
        }
        if (_cursor.isNull(_columnIndexOfGenre)) {
          _item.genre = null
        } else {
          _item.genre = _cursor.getString(_columnIndexOfGenre)
        }
        if (_cursor.isNull(_columnIndexOfPlot)) {
          _item.plot = null
        } else {
          _item.plot = _cursor.getString(_columnIndexOfPlot)
        }
        _item.releaseYear = _cursor.getInt(_columnIndexOfReleaseYear)
        _item.watchedPosition = _cursor.getLong(_columnIndexOfWatchedPosition)
        _item.duration = _cursor.getLong(_columnIndexOfDuration)
        if (_cursor.isNull(_columnIndexOfCast)) {
          _item.cast = null
        } else {
          _item.cast = _cursor.getString(_columnIndexOfCast)
        }
        if (_cursor.isNull(_columnIndexOfDirector)) {
          _item.director = null
        } else {
          _item.director = _cursor.getString(_columnIndexOfDirector)
        }
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfFavorite)
        _item.favorite = _tmp != 0
        if (_cursor.isNull(_columnIndexOfRating)) {
          _item.rating = null
        } else {
          _item.rating = _cursor.getString(_columnIndexOfRating)
        }
        if (_cursor.isNull(_columnIndexOfCountry)) {
          _item.country = null
        } else {
          _item.country = _cursor.getString(_columnIndexOfCountry)
        }
        _item.seasonCount = _cursor.getInt(_columnIndexOfSeasonCount)
        if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_columnIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_columnIndexOfTrailerUrl)
        }
        _item.episodeCount = _cursor.getInt(_columnIndexOfEpisodeCount)
        if (_cursor.isNull(_columnIndexOfTmdbId)) {
          _item.setSanitizedValue(null)
        } else {
          _item.setSanitizedValue(_cursor.getString(_columnIndexOfTmdbId))
        }
        if (_cursor.isNull(_columnIndexOfImdbId)) {
          _item.imdbId = null
        } else {
          _item.imdbId = _cursor.getString(_columnIndexOfImdbId)
        }
        _item.watchedEpisodes = _cursor.getInt(_columnIndexOfSaisonN)
        _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.tmdbId = null
        } else {
          _item.tmdbId = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.originalTitle = null
        } else {
          _item.originalTitle = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.studio = null
        } else {
          _item.studio = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.sortOrder = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.lastEpisodeTitle = null
        } else {
          _item.lastEpisodeTitle = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.lastEpisodeUrl = null
        } else {
          _item.lastEpisodeUrl = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Writes the given date as epoch milliseconds to the row with the given id, inside its own
   * transaction.
   */
  override fun updateLastAccessed(id: Long, tombstoneSeenAtMs: Date) {
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _sharedStatement = __preparedStmtOfUpdateLastAccessed as UserDataStatement
    // The bound statement is borrowed from the shared holder and must be handed back through l in
    // the finally below, even when the update throws.
    val _stmtTarget = _sharedStatement.a()
    var _argIndex: Int = 1
    // Argument 1 is the converted time and argument 2 the id. A null conversion binds SQL NULL
    // instead of a number.
    val _tmp: Long? = AppUtils.toEpochMillis(tombstoneSeenAtMs)
    if (_tmp == null) {
      _stmtTarget.bindNull(_argIndex)
    } else {
      _stmtTarget.bindLong(_argIndex, _tmp)
    }
    _argIndex = 2
    _stmtTarget.bindLong(_argIndex, id)
    try {
      // endTransaction without setTransactionSuccessful rolls back, so a failed update leaves the
      // row unchanged.
      _db.beginTransaction()
      try {
        _stmtTarget.executeUpdateDelete()
        _db.setTransactionSuccessful()
      } finally {
        _db.endTransaction()
      }
    } finally {
      _sharedStatement.l(_stmtTarget)
    }
  }

  /**
   * The adapter write runs in a transaction. An exception from it skips setTransactionSuccessful,
   * and the change is rolled back.
   */
  override fun updatePlaylist(playlist: PlaylistEntity) {
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    _db.beginTransaction()
    try {
      (__updateAdapterOfPlaylistEntity as ChannelUpdateAdapter).handle(playlist)
      _db.setTransactionSuccessful()
    } finally {
      _db.endTransaction()
    }
  }

  /**
   * Returns the id the insert adapter reports for the new row. On an exception the transaction
   * rolls back and the exception propagates.
   */
  override fun insertPlaylist(playlist: PlaylistEntity): Long {
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    _db.beginTransaction()
    val _result: Long
    try {
      _result = (__insertAdapterOfPlaylistEntity as ChannelInsertAdapter).insertAndReturnId(playlist)
      _db.setTransactionSuccessful()
    } finally {
      _db.endTransaction()
    }
    // Read only after endTransaction, so the id is returned once the commit has finished.
    return _result
  }

  /**
   * Returns pages of 50 series, newest dateAjout first, where offset counts rows, not pages. For
   * example, offset 100 gives rows 101 to 150, and an offset past the end gives an empty list.
   */
  override fun getChannelsPaginated(
    offset: Int,
    userId: Long,
    playlistId: Long,
  ): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
    val _statement: BoundQuery = BoundQuery.acquire(4, _sql)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // Page size of 50, so callers stepping through pages add 50 to offset each time.
    _statement.bindLong(_argIndex, 50.toLong())
    _argIndex = 4
    _statement.bindLong(_argIndex, offset.toLong())
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = DbUtil.query(_db, _statement, false)
    try {
      // Same column-to-field mapping as getSeriesForAdmin; change all readers together.
      val _columnIndexOfId: Int = CursorColumns.getColumnIndexOrThrow("id", _cursor)
      val _columnIndexOfTitle: Int = CursorColumns.getColumnIndexOrThrow("nom", _cursor)
      val _columnIndexOfCoverUrl: Int = CursorColumns.getColumnIndexOrThrow("urlStream", _cursor)
      val _columnIndexOfPlaylistId: Int = CursorColumns.getColumnIndexOrThrow("userId", _cursor)
      val _columnIndexOfAddedAt: Int = CursorColumns.getColumnIndexOrThrow("playlistId", _cursor)
      val _columnIndexOfLastWatchedAt: Int = CursorColumns.getColumnIndexOrThrow("groupId", _cursor)
      val _columnIndexOfTvgId: Int = CursorColumns.getColumnIndexOrThrow("logoUrl", _cursor)
      val _columnIndexOfGroupTitle: Int = CursorColumns.getColumnIndexOrThrow("groupe", _cursor)
      val _columnIndexOfGenre: Int = CursorColumns.getColumnIndexOrThrow("description", _cursor)
      val _columnIndexOfPlot: Int = CursorColumns.getColumnIndexOrThrow("note", _cursor)
      val _columnIndexOfReleaseYear: Int = CursorColumns.getColumnIndexOrThrow("idGroupe", _cursor)
      val _columnIndexOfWatchedPosition: Int = CursorColumns.getColumnIndexOrThrow("episodeProgress", _cursor)
      val _columnIndexOfDuration: Int = CursorColumns.getColumnIndexOrThrow("episodeDuration", _cursor)
      val _columnIndexOfCast: Int = CursorColumns.getColumnIndexOrThrow("tvgId", _cursor)
      val _columnIndexOfDirector: Int = CursorColumns.getColumnIndexOrThrow("qualite", _cursor)
      val _columnIndexOfFavorite: Int = CursorColumns.getColumnIndexOrThrow("isWatched", _cursor)
      val _columnIndexOfRating: Int = CursorColumns.getColumnIndexOrThrow("backdropUrl", _cursor)
      val _columnIndexOfCountry: Int = CursorColumns.getColumnIndexOrThrow("trailerUrl", _cursor)
      val _columnIndexOfSeasonCount: Int = CursorColumns.getColumnIndexOrThrow("dateAjout", _cursor)
      val _columnIndexOfBackdropUrl: Int = CursorColumns.getColumnIndexOrThrow("extension", _cursor)
      val _columnIndexOfTrailerUrl: Int = CursorColumns.getColumnIndexOrThrow("category_id", _cursor)
      val _columnIndexOfEpisodeCount: Int = CursorColumns.getColumnIndexOrThrow("group_order", _cursor)
      val _columnIndexOfTmdbId: Int = CursorColumns.getColumnIndexOrThrow("tmdb_id", _cursor)
      val _columnIndexOfImdbId: Int = CursorColumns.getColumnIndexOrThrow("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = CursorColumns.getColumnIndexOrThrow("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = CursorColumns.getColumnIndexOrThrow("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = CursorColumns.getColumnIndexOrThrow("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = CursorColumns.getColumnIndexOrThrow("genres", _cursor)
      val _columnIndexOfDateSortie: Int = CursorColumns.getColumnIndexOrThrow("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = CursorColumns.getColumnIndexOrThrow("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = CursorColumns.getColumnIndexOrThrow("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = CursorColumns.getColumnIndexOrThrow("realisateur", _cursor)
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.seriesId = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfTitle)) {
          _item.title = null
        } else {
          _item.title = _cursor.getString(_columnIndexOfTitle)
        }
        if (_cursor.isNull(_columnIndexOfCoverUrl)) {
          _item.coverUrl = null
        } else {
          _item.coverUrl = _cursor.getString(_columnIndexOfCoverUrl)
        }
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.addedAt = _cursor.getLong(_columnIndexOfAddedAt)
        if (_cursor.isNull(_columnIndexOfLastWatchedAt)) {
          _item.lastWatchedAt = null
        } else {
          _item.lastWatchedAt = _cursor.getLong(_columnIndexOfLastWatchedAt)
        }
        if (_cursor.isNull(_columnIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_columnIndexOfTvgId)
        }
        if (_cursor.isNull(_columnIndexOfGroupTitle)) {
          _item.groupTitle = null
        } else {
          _item.groupTitle = _cursor.getString(_columnIndexOfGroupTitle)
        }
        if (_cursor.isNull(_columnIndexOfGenre)) {
          _item.genre = null
        } else {
          _item.genre = _cursor.getString(_columnIndexOfGenre)
        }
        if (_cursor.isNull(_columnIndexOfPlot)) {
          _item.plot = null
        } else {
          _item.plot = _cursor.getString(_columnIndexOfPlot)
        }
        _item.releaseYear = _cursor.getInt(_columnIndexOfReleaseYear)
        _item.watchedPosition = _cursor.getLong(_columnIndexOfWatchedPosition)
        _item.duration = _cursor.getLong(_columnIndexOfDuration)
        if (_cursor.isNull(_columnIndexOfCast)) {
          _item.cast = null
        } else {
          _item.cast = _cursor.getString(_columnIndexOfCast)
        }
        if (_cursor.isNull(_columnIndexOfDirector)) {
          _item.director = null
        } else {
          _item.director = _cursor.getString(_columnIndexOfDirector)
        }
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfFavorite)
        _item.favorite = _tmp != 0
        if (_cursor.isNull(_columnIndexOfRating)) {
          _item.rating = null
        } else {
          _item.rating = _cursor.getString(_columnIndexOfRating)
        }
        if (_cursor.isNull(_columnIndexOfCountry)) {
          _item.country = null
        } else {
          _item.country = _cursor.getString(_columnIndexOfCountry)
        }
        _item.seasonCount = _cursor.getInt(_columnIndexOfSeasonCount)
        if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_columnIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_columnIndexOfTrailerUrl)
        }
        _item.episodeCount = _cursor.getInt(_columnIndexOfEpisodeCount)
        if (_cursor.isNull(_columnIndexOfTmdbId)) {
          _item.setSanitizedValue(null)
        } else {
          _item.setSanitizedValue(_cursor.getString(_columnIndexOfTmdbId))
        }
        if (_cursor.isNull(_columnIndexOfImdbId)) {
          _item.imdbId = null
        } else {
          _item.imdbId = _cursor.getString(_columnIndexOfImdbId)
        }
        _item.watchedEpisodes = _cursor.getInt(_columnIndexOfSaisonN)
        _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.tmdbId = null
        } else {
          _item.tmdbId = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.originalTitle = null
        } else {
          _item.originalTitle = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.studio = null
        } else {
          _item.studio = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.sortOrder = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.lastEpisodeTitle = null
        } else {
          _item.lastEpisodeTitle = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.lastEpisodeUrl = null
        } else {
          _item.lastEpisodeUrl = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
