package app.dao

import android.database.Cursor
import app.contenthash.CleanupStatement
import app.support.CommonUtils
import app.ui.SqlStatementProvider
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import p2.y_2
import q6.ResourceSource
import wd.d_2
import wd.l_2
import y.FileNameBuilder

// Active playlist lookup for a user, shared-statement updates, and the
// series queries that filter by a list of TMDB ids.
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
class SerieDaoImpl(
  @JvmField var database: Any?,
  @JvmField var masterKeyUri: Any?,
  @JvmField var autoMetadata: Any?,
) : SerieDao, PlaylistDao, ResourceSource {
  /**
   * Returns the series of one user and playlist whose tmdb_id is in tmdbIds, one entity per row in
   * cursor order. A null list still gets one placeholder, filled at index 3 through _statement.B,
   * so the argument count always matches the placeholder count.
   */
  override fun findByIds(
    tmdbIds: MutableList<String>?,
    userId: Long,
    playlistId: Long,
  ): ArrayList<SerieEntity> {
    val _cursorIndexOfId: Int
    val _cursorIndexOfTitle: Int
    val _cursorIndexOfCoverUrl: Int
    val _cursorIndexOfPlaylistId: Int
    val _cursorIndexOfAddedAt: Int
    val _cursorIndexOfLastWatchedAt: Int
    val _cursorIndexOfTvgId: Int
    val _cursorIndexOfGroupTitle: Int
    val _cursorIndexOfGenre: Int
    val _cursorIndexOfPlot: Int
    val _cursorIndexOfReleaseYear: Int
    val _cursorIndexOfWatchedPosition: Int
    val _cursorIndexOfDuration: Int
    val _cursorIndexOfCast: Int
    val _cursorIndexOfDirector: Int
    val _cursorIndexOfFavorite: Int
    val _cursorIndexOfCountry: Int
    val _cursorIndexOfTrailerUrl: Int
    val _cursorIndexOfSeasonCount: Int
    val _cursorIndexOfBackdropUrl: Int
    val _cursorIndexOfImdbRating: Int
    val _cursorIndexOfEpisodeCount: Int
    val _cursorIndexOfSanitizedValue: Int
    val _cursorIndexOfImdbId: Int
    val _cursorIndexOfWatchedEpisodes: Int
    val _cursorIndexOfTotalEpisodes: Int
    val _cursorIndexOfOriginalTitle: Int
    val _cursorIndexOfStudio: Int
    val _cursorIndexOfLastWatchedAt_1: Int
    val _cursorIndexOfSortOrder: Int
    val _cursorIndexOfLastEpisodeTitle: Int
    val _cursorIndexOfLastEpisodeUrl: Int
    val _stringBuilder = FileNameBuilder.newBuilder("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND tmdb_id IN (")
    // The placeholder count comes from this value. The binding loop below must fill exactly that
    // many slots, or the statement and its arguments no longer line up.
    val _inputSize = if (tmdbIds == null) 1 else tmdbIds.size
    CommonUtils.appendPlaceholders(_inputSize, _stringBuilder)
    _stringBuilder.append(")")
    val _sql = _stringBuilder.toString()
    // The two fixed arguments plus one per id. For example, three ids give 2 + 3 = 5 arguments,
    // with the ids at indexes 3, 4 and 5.
    var _argCount = 2
    _argCount += _inputSize
    val _statement = y_2.d(_argCount, _sql)
    // Indexes are 1-based and follow the order of the WHERE clause: userId at 1, playlistId at 2,
    // then the ids from 3. If the clause is reordered, these indexes must change with it.
    var _argIndex = 1
    _statement.t(_argIndex, userId)
    _argIndex = 2
    _statement.t(_argIndex, playlistId)
    _argIndex = 3
    if (tmdbIds == null) {
      _statement.B(_argIndex)
    } else {
      // A duplicate id takes its own placeholder. IN still matches each row only once, so
      // duplicates do not repeat rows in the result.
      for (_item in tmdbIds) {
        _statement.j(_argIndex, _item)
        _argIndex++
      }
    }
    val database = this.database as AppDatabase_Impl
    database.b()
    val _cursor = l_2.N(database, _statement, false)
    try {
      // Columns are looked up by name, so their position in SELECT * does not matter. Each index
      // here decides which entity field its column fills below. For example, "nom" fills title and
      // "tmdb_id" goes through setSanitizedValue. Renaming a column here changes the field it
      // lands in.
      _cursorIndexOfId = d_2.C("id", _cursor)
      _cursorIndexOfTitle = d_2.C("nom", _cursor)
      _cursorIndexOfCoverUrl = d_2.C("urlStream", _cursor)
      _cursorIndexOfPlaylistId = d_2.C("userId", _cursor)
      _cursorIndexOfAddedAt = d_2.C("playlistId", _cursor)
      _cursorIndexOfLastWatchedAt = d_2.C("groupId", _cursor)
      _cursorIndexOfTvgId = d_2.C("logoUrl", _cursor)
      _cursorIndexOfGroupTitle = d_2.C("groupe", _cursor)
      _cursorIndexOfGenre = d_2.C("description", _cursor)
      _cursorIndexOfPlot = d_2.C("note", _cursor)
      _cursorIndexOfReleaseYear = d_2.C("idGroupe", _cursor)
      _cursorIndexOfWatchedPosition = d_2.C("episodeProgress", _cursor)
      _cursorIndexOfDuration = d_2.C("episodeDuration", _cursor)
      _cursorIndexOfCast = d_2.C("tvgId", _cursor)
      _cursorIndexOfDirector = d_2.C("qualite", _cursor)
      _cursorIndexOfFavorite = d_2.C("isWatched", _cursor)
      _cursorIndexOfCountry = d_2.C("backdropUrl", _cursor)
      _cursorIndexOfTrailerUrl = d_2.C("trailerUrl", _cursor)
      _cursorIndexOfSeasonCount = d_2.C("dateAjout", _cursor)
      _cursorIndexOfBackdropUrl = d_2.C("extension", _cursor)
      _cursorIndexOfImdbRating = d_2.C("category_id", _cursor)
      _cursorIndexOfEpisodeCount = d_2.C("group_order", _cursor)
      _cursorIndexOfSanitizedValue = d_2.C("tmdb_id", _cursor)
      _cursorIndexOfImdbId = d_2.C("nomSerie", _cursor)
      _cursorIndexOfWatchedEpisodes = d_2.C("saisonN", _cursor)
      _cursorIndexOfTotalEpisodes = d_2.C("episodeN", _cursor)
      _cursorIndexOfOriginalTitle = d_2.C("titreEpisode", _cursor)
      _cursorIndexOfStudio = d_2.C("genres", _cursor)
      _cursorIndexOfLastWatchedAt_1 = d_2.C("dateSortie", _cursor)
      _cursorIndexOfSortOrder = d_2.C("dureeEpisode", _cursor)
      _cursorIndexOfLastEpisodeTitle = d_2.C("acteurs", _cursor)
      _cursorIndexOfLastEpisodeUrl = d_2.C("realisateur", _cursor)
      // The capacity is taken from the row count, so adding every row never has to grow the list.
      val _result = ArrayList<SerieEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item_1: SerieEntity
        _item_1 = SerieEntity()
        val _tmpSeriesId: Int
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfId)
        _item_1.seriesId = _tmpSeriesId
        // Text columns and nullable numeric columns check isNull first. A SQL NULL therefore
        // reaches the entity as null instead of being read as a value.
        val _tmpTitle: String?
        if(_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
        }
        _item_1.title = _tmpTitle
        val _tmpCoverUrl: String?
        if(_cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null
        } else {
          _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl)
        }
        _item_1.coverUrl = _tmpCoverUrl
        // Columns mapped to non-null Int or Long fields are read directly, with no null check.
        val _tmpPlaylistId: Long
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
        _item_1.playlistId = _tmpPlaylistId
        val _tmpAddedAt: Long
        _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt)
        _item_1.addedAt = _tmpAddedAt
        val _tmpLastWatchedAt: Long?
        if(_cursor.isNull(_cursorIndexOfLastWatchedAt)) {
          _tmpLastWatchedAt = null
        } else {
          _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt)
        }
        _item_1.lastWatchedAt = _tmpLastWatchedAt
        val _tmpTvgId: String?
        if(_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId)
        }
        _item_1.tvgId = _tmpTvgId
        val _tmpGroupTitle: String?
        if(_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null
        } else {
          _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
        }
        _item_1.groupTitle = _tmpGroupTitle
        val _tmpGenre: String?
        if(_cursor.isNull(_cursorIndexOfGenre)) {
          _tmpGenre = null
        } else {
          _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
        }
        _item_1.genre = _tmpGenre
        val _tmpPlot: String?
        if(_cursor.isNull(_cursorIndexOfPlot)) {
          _tmpPlot = null
        } else {
          _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
        }
        _item_1.plot = _tmpPlot
        val _tmpReleaseYear: Int
        _tmpReleaseYear = _cursor.getInt(_cursorIndexOfReleaseYear)
        _item_1.releaseYear = _tmpReleaseYear
        val _tmpWatchedPosition: Long
        _tmpWatchedPosition = _cursor.getLong(_cursorIndexOfWatchedPosition)
        _item_1.watchedPosition = _tmpWatchedPosition
        val _tmpDuration: Long
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
        _item_1.duration = _tmpDuration
        val _tmpCast: String?
        if(_cursor.isNull(_cursorIndexOfCast)) {
          _tmpCast = null
        } else {
          _tmpCast = _cursor.getString(_cursorIndexOfCast)
        }
        _item_1.cast = _tmpCast
        val _tmpDirector: String?
        if(_cursor.isNull(_cursorIndexOfDirector)) {
          _tmpDirector = null
        } else {
          _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
        }
        _item_1.director = _tmpDirector
        val _tmpFavorite: Boolean
        // Any nonzero stored value becomes true. Only 0 becomes false.
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfFavorite)
        _tmpFavorite = _tmp != 0
        _item_1.favorite = _tmpFavorite
        val _tmpCountry: String?
        if(_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry)
        }
        _item_1.country = _tmpCountry
        val _tmpTrailerUrl: String?
        if(_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
        }
        _item_1.trailerUrl = _tmpTrailerUrl
        val _tmpSeasonCount: Int
        _tmpSeasonCount = _cursor.getInt(_cursorIndexOfSeasonCount)
        _item_1.seasonCount = _tmpSeasonCount
        val _tmpBackdropUrl: String?
        if(_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
        }
        _item_1.backdropUrl = _tmpBackdropUrl
        val _tmpImdbRating: String?
        if(_cursor.isNull(_cursorIndexOfImdbRating)) {
          _tmpImdbRating = null
        } else {
          _tmpImdbRating = _cursor.getString(_cursorIndexOfImdbRating)
        }
        _item_1.imdbRating = _tmpImdbRating
        val _tmpEpisodeCount: Int
        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
        _item_1.episodeCount = _tmpEpisodeCount
        val _tmpSanitizedValue: String?
        if(_cursor.isNull(_cursorIndexOfSanitizedValue)) {
          _tmpSanitizedValue = null
        } else {
          _tmpSanitizedValue = _cursor.getString(_cursorIndexOfSanitizedValue)
        }
        // The tmdb_id value is stored through setSanitizedValue rather than through a property
        // assignment.
        _item_1.setSanitizedValue(_tmpSanitizedValue)
        val _tmpImdbId: String?
        if(_cursor.isNull(_cursorIndexOfImdbId)) {
          _tmpImdbId = null
        } else {
          _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
        }
        _item_1.imdbId = _tmpImdbId
        val _tmpWatchedEpisodes: Int
        _tmpWatchedEpisodes = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
        _item_1.watchedEpisodes = _tmpWatchedEpisodes
        val _tmpTotalEpisodes: Int
        _tmpTotalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
        _item_1.totalEpisodes = _tmpTotalEpisodes
        val _tmpOriginalTitle: String?
        if(_cursor.isNull(_cursorIndexOfOriginalTitle)) {
          _tmpOriginalTitle = null
        } else {
          _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle)
        }
        _item_1.originalTitle = _tmpOriginalTitle
        val _tmpStudio: String?
        if(_cursor.isNull(_cursorIndexOfStudio)) {
          _tmpStudio = null
        } else {
          _tmpStudio = _cursor.getString(_cursorIndexOfStudio)
        }
        _item_1.studio = _tmpStudio
        val _tmpLastWatchedAt_1: String?
        if(_cursor.isNull(_cursorIndexOfLastWatchedAt_1)) {
          _tmpLastWatchedAt_1 = null
        } else {
          _tmpLastWatchedAt_1 = _cursor.getString(_cursorIndexOfLastWatchedAt_1)
        }
        // The "dateSortie" column is read as text, unlike the Long columns above it.
        _item_1.releaseDate = _tmpLastWatchedAt_1
        val _tmpSortOrder: Int
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder)
        _item_1.sortOrder = _tmpSortOrder
        val _tmpLastEpisodeTitle: String?
        if(_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
          _tmpLastEpisodeTitle = null
        } else {
          _tmpLastEpisodeTitle = _cursor.getString(_cursorIndexOfLastEpisodeTitle)
        }
        _item_1.lastEpisodeTitle = _tmpLastEpisodeTitle
        val _tmpLastEpisodeUrl: String?
        if(_cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
          _tmpLastEpisodeUrl = null
        } else {
          _tmpLastEpisodeUrl = _cursor.getString(_cursorIndexOfLastEpisodeUrl)
        }
        _item_1.lastEpisodeUrl = _tmpLastEpisodeUrl
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the user's playlist with isActive = 1, or null when there is none. LIMIT 1 together
   * with moveToFirst means at most one row is read. The query has no ORDER BY, so it does not
   * decide which row wins when several are active.
   */
  override fun findById(userId: Long): PlaylistEntity? {
    val _sql: String = "SELECT * FROM playlists WHERE userOwnerId = ? AND isActive = 1 LIMIT 1"
    val _statement: y_2 = y_2.d(1, _sql)
    var _argIndex: Int = 1
    _statement.t(_argIndex, userId)
    val database = this.database as AppDatabase_Impl
    database.b()
    val _cursor: Cursor = l_2.N(database, _statement, false)
    try {
      val _cursorIndexOfId: Int = d_2.C("playlistId", _cursor)
      val _cursorIndexOfUserOwnerId: Int = d_2.C("userOwnerId", _cursor)
      val _cursorIndexOfName: Int = d_2.C("name", _cursor)
      val _cursorIndexOfType: Int = d_2.C("type", _cursor)
      val _cursorIndexOfServerUrl: Int = d_2.C("serverUrl", _cursor)
      val _cursorIndexOfUsername: Int = d_2.C("username", _cursor)
      val _cursorIndexOfPassword: Int = d_2.C("password", _cursor)
      val _cursorIndexOfIsActive: Int = d_2.C("isActive", _cursor)
      val _cursorIndexOfDisplayOrder: Int = d_2.C("displayOrder", _cursor)
      val _cursorIndexOfAddedDate: Int = d_2.C("addedDate", _cursor)
      val _cursorIndexOfLastUpdateDate: Int = d_2.C("lastUpdateDate", _cursor)
      val _cursorIndexOfEpgUrl: Int = d_2.C("epgUrl", _cursor)
      val _result: PlaylistEntity?
      if (_cursor.moveToFirst()) {
        _result = PlaylistEntity()
        val _tmpId: Long
        _tmpId = _cursor.getLong(_cursorIndexOfId)
        _result.playlistId = _tmpId
        val _tmpUserOwnerId: Long
        _tmpUserOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId)
        _result.userOwnerId = _tmpUserOwnerId
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        _result.name = _tmpName
        val _tmpType: String?
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType)
        }
        _result.type = _tmpType
        val _tmpServerUrl: String?
        if (_cursor.isNull(_cursorIndexOfServerUrl)) {
          _tmpServerUrl = null
        } else {
          _tmpServerUrl = _cursor.getString(_cursorIndexOfServerUrl)
        }
        _result.serverUrl = _tmpServerUrl
        val _tmpUsername: String?
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername)
        }
        _result.username = _tmpUsername
        val _tmpPassword: String?
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword)
        }
        _result.password = _tmpPassword
        val _tmpIsActive: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsActive)
        // The same nonzero rule applies: any stored value other than 0 means active.
        _tmpIsActive = _tmp != 0
        _result.isActive = _tmpIsActive
        val _tmpDisplayOrder: Int
        _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder)
        _result.displayOrder = _tmpDisplayOrder
        // The date columns may be NULL. The raw nullable Long is passed to AppUtils.toDate in
        // either case.
        val _tmpAddedDate: Long?
        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
          _tmpAddedDate = null
        } else {
          _tmpAddedDate = _cursor.getLong(_cursorIndexOfAddedDate)
        }
        val _tmp_1 = AppUtils.toDate(_tmpAddedDate)
        _result.addedDate = _tmp_1
        val _tmpLastUpdateDate: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
          _tmpLastUpdateDate = null
        } else {
          _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate)
        }
        val _tmp_2 = AppUtils.toDate(_tmpLastUpdateDate)
        _result.lastUpdateDate = _tmp_2
        val _tmpEpgUrl: String?
        if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
          _tmpEpgUrl = null
        } else {
          _tmpEpgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
        }
        _result.epgUrl = _tmpEpgUrl
      } else {
        // An empty cursor yields null rather than an exception, so callers must handle a missing
        // active playlist.
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  // Binds 1 and the key to the shared statement and runs it in a transaction.
  override fun updateFlagByKey(key: String) {
    val database = this.database as AppDatabase_Impl
    database.b()
    val masterKeyUri = this.masterKeyUri as SqlStatementProvider
    // The statement comes from the shared provider. It is handed back through masterKeyUri.l in
    // the outer finally, which runs even when the inner block throws.
    val _stmt = masterKeyUri.a()
    // Argument 1 is always the value 1 and argument 2 is the key. This order must match the
    // placeholders of the provider's statement.
    _stmt.t(1, 1)
    _stmt.j(2, key)
    try {
      database.c()
      // If _stmt.d() throws, database.s() is skipped, but database.m() still runs in the inner
      // finally.
      try {
        _stmt.d()
        database.s()
      } finally {
        database.m()
      }
    } finally {
      masterKeyUri.l(_stmt)
    }
  }

  /**
   * Binds playlistId as the only argument of the statement from autoMetadata and returns the Int
   * that _stmt.d() gives back. The statement is handed back through autoMetadata.l on every path.
   */
  override fun countChannels(playlistId: Long): Int {
    val database = this.database as AppDatabase_Impl
    database.b()
    val autoMetadata = this.autoMetadata as CleanupStatement
    val _stmt = autoMetadata.a()
    var _argIndex: Int = 1
    // Index 1 is the only argument bound. The provider's statement must have exactly one
    // placeholder for this call to line up.
    _stmt.t(_argIndex, playlistId)
    try {
      database.c()
      try {
        // The result is captured before database.s(). The return inside this try still runs both
        // finally blocks, and the value is kept through them.
        val _result: Int = _stmt.d()
        database.s()
        return _result
      } finally {
        database.m()
      }
    } finally {
      autoMetadata.l(_stmt)
    }
  }

  /**
   * Unlike findByIds, this filters only by userId, so matching rows from every playlist of the
   * user are returned. ids is non-null, so there is no null-placeholder case here.
   */
  override fun findExcluding(userId: Long, ids: ArrayList<String>): ArrayList<SerieEntity> {
    val _stringBuilder: StringBuilder = FileNameBuilder.newBuilder("SELECT * FROM series WHERE userId = ? AND tmdb_id IN (")
    val _inputSize: Int = ids.size
    CommonUtils.appendPlaceholders(_inputSize, _stringBuilder)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // One fixed argument plus one per id. For example, two ids give 1 + 2 = 3 arguments, with
    // userId at 1 and the ids at 2 and 3.
    val _argCount: Int = 1 + _inputSize
    val _statement: y_2 = y_2.d(_argCount, _sql)
    var _argIndex: Int = 1
    _statement.t(_argIndex, userId)
    // The ids start at index 2 because userId takes index 1.
    _argIndex = 2
    for (_item: String in ids) {
      _statement.j(_argIndex, _item)
      _argIndex++
    }
    val database = this.database as AppDatabase_Impl
    database.b()
    val _cursor: Cursor = l_2.N(database, _statement, false)
    try {
      // This uses the same column-to-field pairing as findByIds. When the entity or table changes,
      // both methods must be updated together.
      val _cursorIndexOfId: Int = d_2.C("id", _cursor)
      val _cursorIndexOfTitle: Int = d_2.C("nom", _cursor)
      val _cursorIndexOfCoverUrl: Int = d_2.C("urlStream", _cursor)
      val _cursorIndexOfPlaylistId: Int = d_2.C("userId", _cursor)
      val _cursorIndexOfAddedAt: Int = d_2.C("playlistId", _cursor)
      val _cursorIndexOfLastWatchedAt: Int = d_2.C("groupId", _cursor)
      val _cursorIndexOfTvgId: Int = d_2.C("logoUrl", _cursor)
      val _cursorIndexOfGroupTitle: Int = d_2.C("groupe", _cursor)
      val _cursorIndexOfGenre: Int = d_2.C("description", _cursor)
      val _cursorIndexOfPlot: Int = d_2.C("note", _cursor)
      val _cursorIndexOfReleaseYear: Int = d_2.C("idGroupe", _cursor)
      val _cursorIndexOfWatchedPosition: Int = d_2.C("episodeProgress", _cursor)
      val _cursorIndexOfDuration: Int = d_2.C("episodeDuration", _cursor)
      val _cursorIndexOfCast: Int = d_2.C("tvgId", _cursor)
      val _cursorIndexOfDirector: Int = d_2.C("qualite", _cursor)
      val _cursorIndexOfFavorite: Int = d_2.C("isWatched", _cursor)
      val _cursorIndexOfCountry: Int = d_2.C("backdropUrl", _cursor)
      val _cursorIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _cursorIndexOfSeasonCount: Int = d_2.C("dateAjout", _cursor)
      val _cursorIndexOfBackdropUrl: Int = d_2.C("extension", _cursor)
      val _cursorIndexOfImdbRating: Int = d_2.C("category_id", _cursor)
      val _cursorIndexOfEpisodeCount: Int = d_2.C("group_order", _cursor)
      val _cursorIndexOfSanitizedValue: Int = d_2.C("tmdb_id", _cursor)
      val _cursorIndexOfImdbId: Int = d_2.C("nomSerie", _cursor)
      val _cursorIndexOfWatchedEpisodes: Int = d_2.C("saisonN", _cursor)
      val _cursorIndexOfTotalEpisodes: Int = d_2.C("episodeN", _cursor)
      val _cursorIndexOfOriginalTitle: Int = d_2.C("titreEpisode", _cursor)
      val _cursorIndexOfStudio: Int = d_2.C("genres", _cursor)
      val _cursorIndexOfLastWatchedAt_1: Int = d_2.C("dateSortie", _cursor)
      val _cursorIndexOfSortOrder: Int = d_2.C("dureeEpisode", _cursor)
      val _cursorIndexOfLastEpisodeTitle: Int = d_2.C("acteurs", _cursor)
      val _cursorIndexOfLastEpisodeUrl: Int = d_2.C("realisateur", _cursor)
      // As above, the list is sized to the row count so it never has to grow.
      val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item_1: SerieEntity
        _item_1 = SerieEntity()
        val _tmpSeriesId: Int
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfId)
        _item_1.seriesId = _tmpSeriesId
        val _tmpTitle: String?
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
        }
        _item_1.title = _tmpTitle
        val _tmpCoverUrl: String?
        if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null
        } else {
          _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl)
        }
        _item_1.coverUrl = _tmpCoverUrl
        val _tmpPlaylistId: Long
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
        _item_1.playlistId = _tmpPlaylistId
        val _tmpAddedAt: Long
        _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt)
        _item_1.addedAt = _tmpAddedAt
        val _tmpLastWatchedAt: Long?
        if (_cursor.isNull(_cursorIndexOfLastWatchedAt)) {
          _tmpLastWatchedAt = null
        } else {
          _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt)
        }
        _item_1.lastWatchedAt = _tmpLastWatchedAt
        val _tmpTvgId: String?
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId)
        }
        _item_1.tvgId = _tmpTvgId
        val _tmpGroupTitle: String?
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null
        } else {
          _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
        }
        _item_1.groupTitle = _tmpGroupTitle
        val _tmpGenre: String?
        if (_cursor.isNull(_cursorIndexOfGenre)) {
          _tmpGenre = null
        } else {
          _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
        }
        _item_1.genre = _tmpGenre
        val _tmpPlot: String?
        if (_cursor.isNull(_cursorIndexOfPlot)) {
          _tmpPlot = null
        } else {
          _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
        }
        _item_1.plot = _tmpPlot
        val _tmpReleaseYear: Int
        _tmpReleaseYear = _cursor.getInt(_cursorIndexOfReleaseYear)
        _item_1.releaseYear = _tmpReleaseYear
        val _tmpWatchedPosition: Long
        _tmpWatchedPosition = _cursor.getLong(_cursorIndexOfWatchedPosition)
        _item_1.watchedPosition = _tmpWatchedPosition
        val _tmpDuration: Long
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
        _item_1.duration = _tmpDuration
        val _tmpCast: String?
        if (_cursor.isNull(_cursorIndexOfCast)) {
          _tmpCast = null
        } else {
          _tmpCast = _cursor.getString(_cursorIndexOfCast)
        }
        _item_1.cast = _tmpCast
        val _tmpDirector: String?
        if (_cursor.isNull(_cursorIndexOfDirector)) {
          _tmpDirector = null
        } else {
          _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
        }
        _item_1.director = _tmpDirector
        val _tmpFavorite: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfFavorite)
        _tmpFavorite = _tmp != 0
        _item_1.favorite = _tmpFavorite
        val _tmpCountry: String?
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry)
        }
        _item_1.country = _tmpCountry
        val _tmpTrailerUrl: String?
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
        }
        _item_1.trailerUrl = _tmpTrailerUrl
        val _tmpSeasonCount: Int
        _tmpSeasonCount = _cursor.getInt(_cursorIndexOfSeasonCount)
        _item_1.seasonCount = _tmpSeasonCount
        val _tmpBackdropUrl: String?
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
        }
        _item_1.backdropUrl = _tmpBackdropUrl
        val _tmpImdbRating: String?
        if (_cursor.isNull(_cursorIndexOfImdbRating)) {
          _tmpImdbRating = null
        } else {
          _tmpImdbRating = _cursor.getString(_cursorIndexOfImdbRating)
        }
        _item_1.imdbRating = _tmpImdbRating
        val _tmpEpisodeCount: Int
        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
        _item_1.episodeCount = _tmpEpisodeCount
        val _tmpSanitizedValue: String?
        if (_cursor.isNull(_cursorIndexOfSanitizedValue)) {
          _tmpSanitizedValue = null
        } else {
          _tmpSanitizedValue = _cursor.getString(_cursorIndexOfSanitizedValue)
        }
        _item_1.setSanitizedValue(_tmpSanitizedValue)
        val _tmpImdbId: String?
        if (_cursor.isNull(_cursorIndexOfImdbId)) {
          _tmpImdbId = null
        } else {
          _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
        }
        _item_1.imdbId = _tmpImdbId
        val _tmpWatchedEpisodes: Int
        _tmpWatchedEpisodes = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
        _item_1.watchedEpisodes = _tmpWatchedEpisodes
        val _tmpTotalEpisodes: Int
        _tmpTotalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
        _item_1.totalEpisodes = _tmpTotalEpisodes
        val _tmpOriginalTitle: String?
        if (_cursor.isNull(_cursorIndexOfOriginalTitle)) {
          _tmpOriginalTitle = null
        } else {
          _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle)
        }
        _item_1.originalTitle = _tmpOriginalTitle
        val _tmpStudio: String?
        if (_cursor.isNull(_cursorIndexOfStudio)) {
          _tmpStudio = null
        } else {
          _tmpStudio = _cursor.getString(_cursorIndexOfStudio)
        }
        _item_1.studio = _tmpStudio
        val _tmpLastWatchedAt_1: String?
        if (_cursor.isNull(_cursorIndexOfLastWatchedAt_1)) {
          _tmpLastWatchedAt_1 = null
        } else {
          _tmpLastWatchedAt_1 = _cursor.getString(_cursorIndexOfLastWatchedAt_1)
        }
        _item_1.releaseDate = _tmpLastWatchedAt_1
        val _tmpSortOrder: Int
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder)
        _item_1.sortOrder = _tmpSortOrder
        val _tmpLastEpisodeTitle: String?
        if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
          _tmpLastEpisodeTitle = null
        } else {
          _tmpLastEpisodeTitle = _cursor.getString(_cursorIndexOfLastEpisodeTitle)
        }
        _item_1.lastEpisodeTitle = _tmpLastEpisodeTitle
        val _tmpLastEpisodeUrl: String?
        if (_cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
          _tmpLastEpisodeUrl = null
        } else {
          _tmpLastEpisodeUrl = _cursor.getString(_cursorIndexOfLastEpisodeUrl)
        }
        _item_1.lastEpisodeUrl = _tmpLastEpisodeUrl
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
