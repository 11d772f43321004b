package app.dao

import app.dao.c_2
import app.dao.d_2
import android.content.Context
import android.database.Cursor
import android.util.Log
import app.ui.PlaylistStatement
import com.google.crypto.tink.internal.g_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import f9.o1_2
import f9.r1_2
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStoreException
import java.security.ProviderException
import o6.s_2
import p2.w_2
import p2.y_2
import q6.b_2
import u8.f_2
import v2.k_2
import wd.l_2

/**
 * One class serves as the series DAO, the playlist DAO and b_2. The query state and the keyset
 * state share the untyped fields below, and each method casts the field it uses at the point of
 * use.
 */
class SerieDaoImpl : SerieDao, PlaylistDao, b_2 {
    @JvmField
    var database: Any? = null

    @JvmField
    var keysetName: Any? = null

    @JvmField
    var insertAdapter: Any? = null

    @JvmField
    var masterKeyUri: Any? = null

    /**
     * Holds the key found by the last successful lookup in readKeyset. A failed lookup leaves the
     * earlier value untouched.
     */
    @JvmField
    var masterKey: Any? = null

    /**
     * Must hold a PlaylistStatement whenever deleteOne runs.
     */
    @JvmField
    var autoMetadata: Any? = null

    /**
     * Looks up a single series by userId, playlistId and id, returning null when none matches.
     */
    override fun findOne(
        id: Int,
        userId: Long,
        serieId: Long,
    ): SerieEntity? {
        // The three placeholders are bound by position: userId, then serieId against playlistId,
        // then id.
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id = ?"
        // The first argument must equal the number of placeholders in _sql. Adding a condition
        // means changing both.
        val _statement: y_2 = y_2.d(3, _sql)
        var _argIndex: Int = 1
        // Bind indexes are 1-based, and _argIndex is advanced after each bind so it always points
        // at the next placeholder.
        _statement.t(_argIndex, userId)
        _argIndex = _argIndex + 1
        _statement.t(_argIndex, serieId)
        _argIndex = _argIndex + 1
        _statement.t(_argIndex, id.toLong())
        // Every query casts database to AppDatabase_Impl. Any other value in that field fails here
        // with ClassCastException.
        val _db: w_2 = database as AppDatabase_Impl
        _db.b()
        val _cursor: Cursor = l_2.N(_db, _statement, false)
        try {
            // Columns are located by name, so the column order of SELECT * does not matter. Each
            // index is resolved once, before the row is read.
            val _cursorIndexOfId: Int = wd.d_2.C("id", _cursor)
            val _cursorIndexOfNom: Int = wd.d_2.C("nom", _cursor)
            val _cursorIndexOfUrlStream: Int = wd.d_2.C("urlStream", _cursor)
            val _cursorIndexOfUserId: Int = wd.d_2.C("userId", _cursor)
            val _cursorIndexOfPlaylistId: Int = wd.d_2.C("playlistId", _cursor)
            val _cursorIndexOfGroupId: Int = wd.d_2.C("groupId", _cursor)
            val _cursorIndexOfLogoUrl: Int = wd.d_2.C("logoUrl", _cursor)
            val _cursorIndexOfGroupe: Int = wd.d_2.C("groupe", _cursor)
            val _cursorIndexOfDescription: Int = wd.d_2.C("description", _cursor)
            val _cursorIndexOfNote: Int = wd.d_2.C("note", _cursor)
            val _cursorIndexOfIdGroupe: Int = wd.d_2.C("idGroupe", _cursor)
            val _cursorIndexOfEpisodeProgress: Int = wd.d_2.C("episodeProgress", _cursor)
            val _cursorIndexOfEpisodeDuration: Int = wd.d_2.C("episodeDuration", _cursor)
            val _cursorIndexOfTvgId: Int = wd.d_2.C("tvgId", _cursor)
            val _cursorIndexOfQualite: Int = wd.d_2.C("qualite", _cursor)
            val _cursorIndexOfIsWatched: Int = wd.d_2.C("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl: Int = wd.d_2.C("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl: Int = wd.d_2.C("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout: Int = wd.d_2.C("dateAjout", _cursor)
            val _cursorIndexOfExtension: Int = wd.d_2.C("extension", _cursor)
            val _cursorIndexOfCategoryId: Int = wd.d_2.C("category_id", _cursor)
            val _cursorIndexOfGroupOrder: Int = wd.d_2.C("group_order", _cursor)
            val _cursorIndexOfTmdbId: Int = wd.d_2.C("tmdb_id", _cursor)
            val _cursorIndexOfImdbId: Int = wd.d_2.C("nomSerie", _cursor)
            val _cursorIndexOfWatchedEpisodes: Int = wd.d_2.C("saisonN", _cursor)
            val _cursorIndexOfTotalEpisodes: Int = wd.d_2.C("episodeN", _cursor)
            val _cursorIndexOfTmdbId_1: Int = wd.d_2.C("titreEpisode", _cursor)
            val _cursorIndexOfOriginalTitle: Int = wd.d_2.C("genres", _cursor)
            val _cursorIndexOfStudio: Int = wd.d_2.C("dateSortie", _cursor)
            val _cursorIndexOfSortOrder: Int = wd.d_2.C("dureeEpisode", _cursor)
            val _cursorIndexOfLastEpisodeTitle: Int = wd.d_2.C("acteurs", _cursor)
            val _cursorIndexOfLastEpisodeUrl: Int = wd.d_2.C("realisateur", _cursor)
            val _result: SerieEntity?
            if (_cursor.moveToFirst()) {
                _result = SerieEntity()
                val _tmpSeriesId: Int = _cursor.getInt(_cursorIndexOfId)
                _result.seriesId = _tmpSeriesId
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfNom)
                }
                _result.title = _tmpTitle
                val _tmpCoverUrl: String?
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _tmpCoverUrl = null
                } else {
                    _tmpCoverUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _result.coverUrl = _tmpCoverUrl
                val _tmpPlaylistId: Long = _cursor.getLong(_cursorIndexOfUserId)
                _result.playlistId = _tmpPlaylistId
                val _tmpAddedAt: Long = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.addedAt = _tmpAddedAt
                val _tmpLastWatchedAt: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpLastWatchedAt = null
                } else {
                    _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _result.lastWatchedAt = _tmpLastWatchedAt
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                _result.tvgId = _tmpTvgId
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupe)
                }
                _result.groupTitle = _tmpGroupTitle
                val _tmpGenre: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpGenre = null
                } else {
                    _tmpGenre = _cursor.getString(_cursorIndexOfDescription)
                }
                _result.genre = _tmpGenre
                val _tmpPlot: String?
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpPlot = null
                } else {
                    _tmpPlot = _cursor.getString(_cursorIndexOfNote)
                }
                _result.plot = _tmpPlot
                val _tmpReleaseYear: Int = _cursor.getInt(_cursorIndexOfIdGroupe)
                _result.releaseYear = _tmpReleaseYear
                val _tmpWatchedPosition: Long = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.watchedPosition = _tmpWatchedPosition
                val _tmpDuration: Long = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _result.duration = _tmpDuration
                val _tmpCast: String?
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpCast = null
                } else {
                    _tmpCast = _cursor.getString(_cursorIndexOfTvgId)
                }
                _result.cast = _tmpCast
                val _tmpDirector: String?
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpDirector = null
                } else {
                    _tmpDirector = _cursor.getString(_cursorIndexOfQualite)
                }
                _result.director = _tmpDirector
                val _tmpFavorite: Boolean
                // The flag is stored as an integer. Any nonzero value reads as true and 0 as
                // false.
                val _tmp: Int = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpFavorite = _tmp != 0
                _result.favorite = _tmpFavorite
                val _tmpRating: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _result.rating = _tmpRating
                val _tmpCountry: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpCountry = null
                } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _result.country = _tmpCountry
                val _tmpSeasonCount: Int = _cursor.getInt(_cursorIndexOfDateAjout)
                _result.seasonCount = _tmpSeasonCount
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfExtension)
                }
                _result.backdropUrl = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _result.trailerUrl = _tmpTrailerUrl
                val _tmpEpisodeCount: Int = _cursor.getInt(_cursorIndexOfGroupOrder)
                _result.episodeCount = _tmpEpisodeCount
                val _tmpTmdbId: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmpTmdbId = null
                } else {
                    _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId)
                }
                _result.setTmdbId(_tmpTmdbId)
                val _tmpImdbId: String?
                if (_cursor.isNull(_cursorIndexOfImdbId)) {
                    _tmpImdbId = null
                } else {
                    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
                }
                _result.imdbId = _tmpImdbId
                val _tmpWatchedEpisodes: Int = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
                _result.watchedEpisodes = _tmpWatchedEpisodes
                val _tmpTotalEpisodes: Int = _cursor.getInt(_cursorIndexOfTotalEpisodes)
                _result.totalEpisodes = _tmpTotalEpisodes
                val _tmpTmdbId_1: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId_1)) {
                    _tmpTmdbId_1 = null
                } else {
                    _tmpTmdbId_1 = _cursor.getString(_cursorIndexOfTmdbId_1)
                }
                _result.episodeTitle = _tmpTmdbId_1
                val _tmpOriginalTitle: String?
                if (_cursor.isNull(_cursorIndexOfOriginalTitle)) {
                    _tmpOriginalTitle = null
                } else {
                    _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle)
                }
                _result.originalTitle = _tmpOriginalTitle
                val _tmpStudio: String?
                if (_cursor.isNull(_cursorIndexOfStudio)) {
                    _tmpStudio = null
                } else {
                    _tmpStudio = _cursor.getString(_cursorIndexOfStudio)
                }
                _result.studio = _tmpStudio
                val _tmpSortOrder: Int = _cursor.getInt(_cursorIndexOfSortOrder)
                _result.sortOrder = _tmpSortOrder
                val _tmpLastEpisodeTitle: String?
                if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
                    _tmpLastEpisodeTitle = null
                } else {
                    _tmpLastEpisodeTitle = _cursor.getString(_cursorIndexOfLastEpisodeTitle)
                }
                _result.lastEpisodeTitle = _tmpLastEpisodeTitle
                val _tmpLastEpisodeUrl: String?
                if (_cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
                    _tmpLastEpisodeUrl = null
                } else {
                    _tmpLastEpisodeUrl = _cursor.getString(_cursorIndexOfLastEpisodeUrl)
                }
                _result.lastEpisodeUrl = _tmpLastEpisodeUrl
            } else {
                // No matching row gives null rather than an empty entity.
                _result = null
            }
            return _result
        } finally {
            // The cursor is closed and the statement released on every exit, whether the method
            // returns a value, returns null or throws.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every series the given user has progress on in one playlist, ordered by
     * lastWatchedDate descending. No match gives an empty list.
     */
    override fun findAllByOwner(
        userId: Long,
        serieIds: Long,
    ): ArrayList<SerieEntity> {
        // The inner join keeps only series that have a serie_progress row for this user and
        // playlist. A series with no progress row is left out, and the most recently watched comes
        // first.
        val _sql: String = "SELECT s.* FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? ORDER BY sp.lastWatchedDate DESC"
        val _statement: y_2 = y_2.d(2, _sql)
        var _argIndex: Int = 1
        _statement.t(_argIndex, userId)
        _argIndex = _argIndex + 1
        // The second argument is bound to sp.playlistId.
        _statement.t(_argIndex, serieIds)
        val _db: w_2 = database as AppDatabase_Impl
        _db.b()
        // this query runs inside a transaction
        _db.c()
        try {
            val _cursor: Cursor = l_2.N(_db, _statement, false)
            try {
                val _cursorIndexOfId: Int = wd.d_2.C("id", _cursor)
                val _cursorIndexOfNom: Int = wd.d_2.C("nom", _cursor)
                val _cursorIndexOfUrlStream: Int = wd.d_2.C("urlStream", _cursor)
                val _cursorIndexOfUserId: Int = wd.d_2.C("userId", _cursor)
                val _cursorIndexOfPlaylistId: Int = wd.d_2.C("playlistId", _cursor)
                val _cursorIndexOfGroupId: Int = wd.d_2.C("groupId", _cursor)
                val _cursorIndexOfLogoUrl: Int = wd.d_2.C("logoUrl", _cursor)
                val _cursorIndexOfGroupe: Int = wd.d_2.C("groupe", _cursor)
                val _cursorIndexOfDescription: Int = wd.d_2.C("description", _cursor)
                val _cursorIndexOfNote: Int = wd.d_2.C("note", _cursor)
                val _cursorIndexOfIdGroupe: Int = wd.d_2.C("idGroupe", _cursor)
                val _cursorIndexOfEpisodeProgress: Int = wd.d_2.C("episodeProgress", _cursor)
                val _cursorIndexOfEpisodeDuration: Int = wd.d_2.C("episodeDuration", _cursor)
                val _cursorIndexOfTvgId: Int = wd.d_2.C("tvgId", _cursor)
                val _cursorIndexOfQualite: Int = wd.d_2.C("qualite", _cursor)
                val _cursorIndexOfIsWatched: Int = wd.d_2.C("isWatched", _cursor)
                val _cursorIndexOfBackdropUrl: Int = wd.d_2.C("backdropUrl", _cursor)
                val _cursorIndexOfTrailerUrl: Int = wd.d_2.C("trailerUrl", _cursor)
                val _cursorIndexOfDateAjout: Int = wd.d_2.C("dateAjout", _cursor)
                val _cursorIndexOfExtension: Int = wd.d_2.C("extension", _cursor)
                val _cursorIndexOfCategoryId: Int = wd.d_2.C("category_id", _cursor)
                val _cursorIndexOfGroupOrder: Int = wd.d_2.C("group_order", _cursor)
                val _cursorIndexOfTmdbId: Int = wd.d_2.C("tmdb_id", _cursor)
                val _cursorIndexOfImdbId: Int = wd.d_2.C("nomSerie", _cursor)
                val _cursorIndexOfWatchedEpisodes: Int = wd.d_2.C("saisonN", _cursor)
                val _cursorIndexOfTotalEpisodes: Int = wd.d_2.C("episodeN", _cursor)
                val _cursorIndexOfTmdbId_1: Int = wd.d_2.C("titreEpisode", _cursor)
                val _cursorIndexOfOriginalTitle: Int = wd.d_2.C("genres", _cursor)
                val _cursorIndexOfStudio: Int = wd.d_2.C("dateSortie", _cursor)
                val _cursorIndexOfSortOrder: Int = wd.d_2.C("dureeEpisode", _cursor)
                val _cursorIndexOfLastEpisodeTitle: Int = wd.d_2.C("acteurs", _cursor)
                val _cursorIndexOfLastEpisodeUrl: Int = wd.d_2.C("realisateur", _cursor)
                // The list is sized to the cursor's row count, so no reallocation happens while
                // rows are added.
                val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.count)
                // The cursor starts before the first row. An empty result skips the loop and
                // returns an empty list.
                while (_cursor.moveToNext()) {
                    val _item: SerieEntity
                    _item = SerieEntity()
                    val _tmpSeriesId: Int = _cursor.getInt(_cursorIndexOfId)
                    _item.seriesId = _tmpSeriesId
                    val _tmpTitle: String?
                    if (_cursor.isNull(_cursorIndexOfNom)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfNom)
                    }
                    _item.title = _tmpTitle
                    val _tmpCoverUrl: String?
                    if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                        _tmpCoverUrl = null
                    } else {
                        _tmpCoverUrl = _cursor.getString(_cursorIndexOfUrlStream)
                    }
                    _item.coverUrl = _tmpCoverUrl
                    val _tmpPlaylistId: Long = _cursor.getLong(_cursorIndexOfUserId)
                    _item.playlistId = _tmpPlaylistId
                    val _tmpAddedAt: Long = _cursor.getLong(_cursorIndexOfPlaylistId)
                    _item.addedAt = _tmpAddedAt
                    val _tmpLastWatchedAt: Long?
                    if (_cursor.isNull(_cursorIndexOfGroupId)) {
                        _tmpLastWatchedAt = null
                    } else {
                        _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfGroupId)
                    }
                    _item.lastWatchedAt = _tmpLastWatchedAt
                    val _tmpTvgId: String?
                    if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                        _tmpTvgId = null
                    } else {
                        _tmpTvgId = _cursor.getString(_cursorIndexOfLogoUrl)
                    }
                    _item.tvgId = _tmpTvgId
                    val _tmpGroupTitle: String?
                    if (_cursor.isNull(_cursorIndexOfGroupe)) {
                        _tmpGroupTitle = null
                    } else {
                        _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupe)
                    }
                    _item.groupTitle = _tmpGroupTitle
                    val _tmpGenre: String?
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpGenre = null
                    } else {
                        _tmpGenre = _cursor.getString(_cursorIndexOfDescription)
                    }
                    _item.genre = _tmpGenre
                    val _tmpPlot: String?
                    if (_cursor.isNull(_cursorIndexOfNote)) {
                        _tmpPlot = null
                    } else {
                        _tmpPlot = _cursor.getString(_cursorIndexOfNote)
                    }
                    _item.plot = _tmpPlot
                    val _tmpReleaseYear: Int = _cursor.getInt(_cursorIndexOfIdGroupe)
                    _item.releaseYear = _tmpReleaseYear
                    val _tmpWatchedPosition: Long = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                    _item.watchedPosition = _tmpWatchedPosition
                    val _tmpDuration: Long = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                    _item.duration = _tmpDuration
                    val _tmpCast: String?
                    if (_cursor.isNull(_cursorIndexOfTvgId)) {
                        _tmpCast = null
                    } else {
                        _tmpCast = _cursor.getString(_cursorIndexOfTvgId)
                    }
                    _item.cast = _tmpCast
                    val _tmpDirector: String?
                    if (_cursor.isNull(_cursorIndexOfQualite)) {
                        _tmpDirector = null
                    } else {
                        _tmpDirector = _cursor.getString(_cursorIndexOfQualite)
                    }
                    _item.director = _tmpDirector
                    val _tmpFavorite: Boolean
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfIsWatched)
                    _tmpFavorite = _tmp != 0
                    _item.favorite = _tmpFavorite
                    val _tmpRating: String?
                    if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                        _tmpRating = null
                    } else {
                        _tmpRating = _cursor.getString(_cursorIndexOfBackdropUrl)
                    }
                    _item.rating = _tmpRating
                    val _tmpCountry: String?
                    if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                        _tmpCountry = null
                    } else {
                        _tmpCountry = _cursor.getString(_cursorIndexOfTrailerUrl)
                    }
                    _item.country = _tmpCountry
                    val _tmpSeasonCount: Int = _cursor.getInt(_cursorIndexOfDateAjout)
                    _item.seasonCount = _tmpSeasonCount
                    val _tmpBackdropUrl: String?
                    if (_cursor.isNull(_cursorIndexOfExtension)) {
                        _tmpBackdropUrl = null
                    } else {
                        _tmpBackdropUrl = _cursor.getString(_cursorIndexOfExtension)
                    }
                    _item.backdropUrl = _tmpBackdropUrl
                    val _tmpTrailerUrl: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpTrailerUrl = null
                    } else {
                        _tmpTrailerUrl = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    _item.trailerUrl = _tmpTrailerUrl
                    val _tmpEpisodeCount: Int = _cursor.getInt(_cursorIndexOfGroupOrder)
                    _item.episodeCount = _tmpEpisodeCount
                    val _tmpTmdbId: String?
                    if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                        _tmpTmdbId = null
                    } else {
                        _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId)
                    }
                    _item.setTmdbId(_tmpTmdbId)
                    val _tmpImdbId: String?
                    if (_cursor.isNull(_cursorIndexOfImdbId)) {
                        _tmpImdbId = null
                    } else {
                        _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
                    }
                    _item.imdbId = _tmpImdbId
                    val _tmpWatchedEpisodes: Int = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
                    _item.watchedEpisodes = _tmpWatchedEpisodes
                    val _tmpTotalEpisodes: Int = _cursor.getInt(_cursorIndexOfTotalEpisodes)
                    _item.totalEpisodes = _tmpTotalEpisodes
                    val _tmpTmdbId_1: String?
                    if (_cursor.isNull(_cursorIndexOfTmdbId_1)) {
                        _tmpTmdbId_1 = null
                    } else {
                        _tmpTmdbId_1 = _cursor.getString(_cursorIndexOfTmdbId_1)
                    }
                    _item.episodeTitle = _tmpTmdbId_1
                    val _tmpOriginalTitle: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalTitle)) {
                        _tmpOriginalTitle = null
                    } else {
                        _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle)
                    }
                    _item.originalTitle = _tmpOriginalTitle
                    val _tmpStudio: String?
                    if (_cursor.isNull(_cursorIndexOfStudio)) {
                        _tmpStudio = null
                    } else {
                        _tmpStudio = _cursor.getString(_cursorIndexOfStudio)
                    }
                    _item.studio = _tmpStudio
                    val _tmpSortOrder: Int = _cursor.getInt(_cursorIndexOfSortOrder)
                    _item.sortOrder = _tmpSortOrder
                    val _tmpLastEpisodeTitle: String?
                    if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
                        _tmpLastEpisodeTitle = null
                    } else {
                        _tmpLastEpisodeTitle = _cursor.getString(_cursorIndexOfLastEpisodeTitle)
                    }
                    _item.lastEpisodeTitle = _tmpLastEpisodeTitle
                    val _tmpLastEpisodeUrl: String?
                    if (_cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
                        _tmpLastEpisodeUrl = null
                    } else {
                        _tmpLastEpisodeUrl = _cursor.getString(_cursorIndexOfLastEpisodeUrl)
                    }
                    _item.lastEpisodeUrl = _tmpLastEpisodeUrl
                    _result.add(_item)
                }
                // The transaction is marked successful only after every row is mapped. If mapping
                // throws, m() ends it without that mark.
                _db.s()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            // This outer finally always closes the transaction, and the inner finally has closed
            // the cursor and released the statement before it runs.
            _db.m()
        }
    }

    /**
     * Writes through the shared statement kept in autoMetadata. That field must hold a
     * PlaylistStatement, otherwise the cast throws ClassCastException before anything is bound.
     */
    override fun deleteOne(
        id: Int,
        userId: Long,
        serieId: Long,
    ) {
        val _db: w_2 = database as AppDatabase_Impl
        _db.b()
        // autoMetadata is cast on every call, so replacing it changes which statement all later
        // deletes use.
        val _statementHolder: g_2 = autoMetadata as PlaylistStatement
        // The statement is borrowed from the holder and must go back through l() in the outer
        // finally. That happens even when the write or the transaction throws.
        val _stmt: k_2 = _statementHolder.a()
        var _argIndex: Int = 1
        // The prepared statement takes four positional values: the constant 0 first, then id,
        // userId and serieId in that order. Reordering these calls changes which row is hit.
        _stmt.t(_argIndex, 0L)
        _argIndex = _argIndex + 1
        _stmt.t(_argIndex, id.toLong())
        _argIndex = _argIndex + 1
        _stmt.t(_argIndex, userId)
        _argIndex = _argIndex + 1
        _stmt.t(_argIndex, serieId)
        try {
            // The write runs in its own transaction. s() marks it successful only after d()
            // returns, and m() in the inner finally always ends it.
            _db.c()
            try {
                _stmt.d()
                _db.s()
            } finally {
                _db.m()
            }
        } finally {
            _statementHolder.l(_stmt)
        }
    }

    /**
     * Returns up to id series for one userId and playlistId, ordered by dateAjout. An empty table
     * or no match gives an empty list, never null.
     */
    override fun findOneByType(
        id: Int,
        userId: Long,
        serieId: Long,
    ): ArrayList<SerieEntity> {
        // Rows come back newest first by dateAjout, so the cap keeps the most recent entries.
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
        val _statement: y_2 = y_2.d(3, _sql)
        var _argIndex: Int = 1
        _statement.t(_argIndex, userId)
        _argIndex = _argIndex + 1
        _statement.t(_argIndex, serieId)
        _argIndex = _argIndex + 1
        // The third argument fills the LIMIT placeholder, so it caps the row count instead of
        // matching an id. For example, id = 20 returns at most the 20 newest rows. In SQLite a
        // negative LIMIT means no upper bound.
        _statement.t(_argIndex, id.toLong())
        val _db: w_2 = database as AppDatabase_Impl
        _db.b()
        val _cursor: Cursor = l_2.N(_db, _statement, false)
        try {
            val _cursorIndexOfId: Int = wd.d_2.C("id", _cursor)
            val _cursorIndexOfNom: Int = wd.d_2.C("nom", _cursor)
            val _cursorIndexOfUrlStream: Int = wd.d_2.C("urlStream", _cursor)
            val _cursorIndexOfUserId: Int = wd.d_2.C("userId", _cursor)
            val _cursorIndexOfPlaylistId: Int = wd.d_2.C("playlistId", _cursor)
            val _cursorIndexOfGroupId: Int = wd.d_2.C("groupId", _cursor)
            val _cursorIndexOfLogoUrl: Int = wd.d_2.C("logoUrl", _cursor)
            val _cursorIndexOfGroupe: Int = wd.d_2.C("groupe", _cursor)
            val _cursorIndexOfDescription: Int = wd.d_2.C("description", _cursor)
            val _cursorIndexOfNote: Int = wd.d_2.C("note", _cursor)
            val _cursorIndexOfIdGroupe: Int = wd.d_2.C("idGroupe", _cursor)
            val _cursorIndexOfEpisodeProgress: Int = wd.d_2.C("episodeProgress", _cursor)
            val _cursorIndexOfEpisodeDuration: Int = wd.d_2.C("episodeDuration", _cursor)
            val _cursorIndexOfTvgId: Int = wd.d_2.C("tvgId", _cursor)
            val _cursorIndexOfQualite: Int = wd.d_2.C("qualite", _cursor)
            val _cursorIndexOfIsWatched: Int = wd.d_2.C("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl: Int = wd.d_2.C("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl: Int = wd.d_2.C("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout: Int = wd.d_2.C("dateAjout", _cursor)
            val _cursorIndexOfExtension: Int = wd.d_2.C("extension", _cursor)
            val _cursorIndexOfCategoryId: Int = wd.d_2.C("category_id", _cursor)
            val _cursorIndexOfGroupOrder: Int = wd.d_2.C("group_order", _cursor)
            val _cursorIndexOfTmdbId: Int = wd.d_2.C("tmdb_id", _cursor)
            val _cursorIndexOfImdbId: Int = wd.d_2.C("nomSerie", _cursor)
            val _cursorIndexOfWatchedEpisodes: Int = wd.d_2.C("saisonN", _cursor)
            val _cursorIndexOfTotalEpisodes: Int = wd.d_2.C("episodeN", _cursor)
            val _cursorIndexOfTmdbId_1: Int = wd.d_2.C("titreEpisode", _cursor)
            val _cursorIndexOfOriginalTitle: Int = wd.d_2.C("genres", _cursor)
            val _cursorIndexOfStudio: Int = wd.d_2.C("dateSortie", _cursor)
            val _cursorIndexOfSortOrder: Int = wd.d_2.C("dureeEpisode", _cursor)
            val _cursorIndexOfLastEpisodeTitle: Int = wd.d_2.C("acteurs", _cursor)
            val _cursorIndexOfLastEpisodeUrl: Int = wd.d_2.C("realisateur", _cursor)
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
                val _tmpSeriesId: Int = _cursor.getInt(_cursorIndexOfId)
                _item.seriesId = _tmpSeriesId
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfNom)
                }
                _item.title = _tmpTitle
                val _tmpCoverUrl: String?
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _tmpCoverUrl = null
                } else {
                    _tmpCoverUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _item.coverUrl = _tmpCoverUrl
                val _tmpPlaylistId: Long = _cursor.getLong(_cursorIndexOfUserId)
                _item.playlistId = _tmpPlaylistId
                val _tmpAddedAt: Long = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.addedAt = _tmpAddedAt
                val _tmpLastWatchedAt: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpLastWatchedAt = null
                } else {
                    _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _item.lastWatchedAt = _tmpLastWatchedAt
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                _item.tvgId = _tmpTvgId
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupe)
                }
                _item.groupTitle = _tmpGroupTitle
                val _tmpGenre: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpGenre = null
                } else {
                    _tmpGenre = _cursor.getString(_cursorIndexOfDescription)
                }
                _item.genre = _tmpGenre
                val _tmpPlot: String?
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpPlot = null
                } else {
                    _tmpPlot = _cursor.getString(_cursorIndexOfNote)
                }
                _item.plot = _tmpPlot
                val _tmpReleaseYear: Int = _cursor.getInt(_cursorIndexOfIdGroupe)
                _item.releaseYear = _tmpReleaseYear
                val _tmpWatchedPosition: Long = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.watchedPosition = _tmpWatchedPosition
                val _tmpDuration: Long = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _item.duration = _tmpDuration
                val _tmpCast: String?
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpCast = null
                } else {
                    _tmpCast = _cursor.getString(_cursorIndexOfTvgId)
                }
                _item.cast = _tmpCast
                val _tmpDirector: String?
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpDirector = null
                } else {
                    _tmpDirector = _cursor.getString(_cursorIndexOfQualite)
                }
                _item.director = _tmpDirector
                val _tmpFavorite: Boolean
                val _tmp: Int = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpFavorite = _tmp != 0
                _item.favorite = _tmpFavorite
                val _tmpRating: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _item.rating = _tmpRating
                val _tmpCountry: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpCountry = null
                } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.country = _tmpCountry
                val _tmpSeasonCount: Int = _cursor.getInt(_cursorIndexOfDateAjout)
                _item.seasonCount = _tmpSeasonCount
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfExtension)
                }
                _item.backdropUrl = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _item.trailerUrl = _tmpTrailerUrl
                val _tmpEpisodeCount: Int = _cursor.getInt(_cursorIndexOfGroupOrder)
                _item.episodeCount = _tmpEpisodeCount
                val _tmpTmdbId: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmpTmdbId = null
                } else {
                    _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId)
                }
                _item.setTmdbId(_tmpTmdbId)
                val _tmpImdbId: String?
                if (_cursor.isNull(_cursorIndexOfImdbId)) {
                    _tmpImdbId = null
                } else {
                    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
                }
                _item.imdbId = _tmpImdbId
                val _tmpWatchedEpisodes: Int = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
                _item.watchedEpisodes = _tmpWatchedEpisodes
                val _tmpTotalEpisodes: Int = _cursor.getInt(_cursorIndexOfTotalEpisodes)
                _item.totalEpisodes = _tmpTotalEpisodes
                val _tmpTmdbId_1: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId_1)) {
                    _tmpTmdbId_1 = null
                } else {
                    _tmpTmdbId_1 = _cursor.getString(_cursorIndexOfTmdbId_1)
                }
                _item.episodeTitle = _tmpTmdbId_1
                val _tmpOriginalTitle: String?
                if (_cursor.isNull(_cursorIndexOfOriginalTitle)) {
                    _tmpOriginalTitle = null
                } else {
                    _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle)
                }
                _item.originalTitle = _tmpOriginalTitle
                val _tmpStudio: String?
                if (_cursor.isNull(_cursorIndexOfStudio)) {
                    _tmpStudio = null
                } else {
                    _tmpStudio = _cursor.getString(_cursorIndexOfStudio)
                }
                _item.studio = _tmpStudio
                val _tmpSortOrder: Int = _cursor.getInt(_cursorIndexOfSortOrder)
                _item.sortOrder = _tmpSortOrder
                val _tmpLastEpisodeTitle: String?
                if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
                    _tmpLastEpisodeTitle = null
                } else {
                    _tmpLastEpisodeTitle = _cursor.getString(_cursorIndexOfLastEpisodeTitle)
                }
                _item.lastEpisodeTitle = _tmpLastEpisodeTitle
                val _tmpLastEpisodeUrl: String?
                if (_cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
                    _tmpLastEpisodeUrl = null
                } else {
                    _tmpLastEpisodeUrl = _cursor.getString(_cursorIndexOfLastEpisodeUrl)
                }
                _item.lastEpisodeUrl = _tmpLastEpisodeUrl
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the master key for masterKeyUri, or null when the Keystore cannot be used. It throws
     * KeyStoreException only when the key lookup fails while the d_2.a flag is false.
     */
    @Throws(KeyStoreException::class)
    fun loadMasterKey(): c_2? {
        val masterKey: c_2?
        val keysetManager: d_2 = d_2()
        // The flag from d_2.a decides how a later lookup failure is handled. If d_2.a itself
        // throws, Keystore use is turned off and null is returned before any lookup.
        val isUsable: Boolean =
            try {
                d_2.a(masterKeyUri as String?)
            } catch (e: GeneralSecurityException) {
                // Every "disabled" path logs with the tag "b", so one filter on that tag shows why
                // the Keystore path was skipped.
                Log.w("b", "cannot use Android Keystore, it'll be disabled", e)
                return null
            } catch (e: ProviderException) {
                Log.w("b", "cannot use Android Keystore, it'll be disabled", e)
                return null
            }
        try {
            masterKey = keysetManager.c(masterKeyUri as String?)
        } catch (e: GeneralSecurityException) {
            // A lookup failure throws only when the flag is false. When the flag is true, the same
            // failure is logged and becomes a null result.
            if (!isUsable) {
                throw KeyStoreException(("the master key ") + (masterKeyUri as String?) + (" exists but is unusable"), e)
            }
            Log.w("b", "cannot use Android Keystore, it'll be disabled", e)
            return null
        } catch (e: ProviderException) {
            if (!isUsable) {
                throw KeyStoreException(("the master key ") + (masterKeyUri as String?) + (" exists but is unusable"), e)
            }
            Log.w("b", "cannot use Android Keystore, it'll be disabled", e)
            return null
        }
        // Null means the Keystore path is off and callers must work without a master key. A
        // non-null result is the key fetched for masterKeyUri.
        return masterKey
    }

    /**
     * Reads a serialized keyset, decrypting it with the Keystore master key when it can. At each
     * failure it falls back to readKeysetHandle and keeps the first error if the fallback also
     * fails.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun readKeyset(serializedKeyset: ByteArray): f_2 {
        try {
            // Every call looks the master key up again and overwrites the masterKey field, so the
            // field holds the key from the latest successful lookup.
            masterKey = d_2().c(masterKeyUri as String?)
        } catch (ex: GeneralSecurityException) {
            try {
                // When the master key cannot be fetched, the keyset is read with readKeysetHandle
                // instead. The warning is logged only after that read succeeds, so a failed
                // fallback logs nothing and rethrows the lookup error.
                val keysetReader: f_2 = readKeysetHandle(serializedKeyset)
                Log.w("b", "cannot use Android Keystore, it'll be disabled", ex)
                return keysetReader
            } catch (e2: IOException) {
                // propagate original exception
                throw ex
            }
        } catch (ex: ProviderException) {
            try {
                val keysetReader: f_2 = readKeysetHandle(serializedKeyset)
                Log.w("b", "cannot use Android Keystore, it'll be disabled", ex)
                return keysetReader
            } catch (e2: IOException) {
                // propagate original exception
                throw ex
            }
        }
        try {
            // The serialized keyset is parsed through a reader built with mode 1 and decrypted
            // with the master key loaded just above. Any IOException or GeneralSecurityException
            // from this step goes to the plaintext fallback below.
            val keysetHandle: s_2 = s_2.q(f_2(ByteArrayInputStream(serializedKeyset), 1), masterKey as c_2?)
            // The decrypted key material is wrapped in a new reader with mode 3. Callers get this
            // reader, not the keyset handle, so both the encrypted and the fallback paths return
            // the same type.
            return f_2((keysetHandle.b as r1_2).w() as o1_2, 3)
        } catch (e: IOException) {
            // If decryption fails, the bytes are read again with readKeysetHandle as a second
            // chance. Only an IOException from that retry is caught, and it is replaced by the
            // first failure. A GeneralSecurityException from the retry propagates unchanged.
            try {
                return readKeysetHandle(serializedKeyset)
            } catch (e2: IOException) {
                // propagate original exception
                throw e
            }
        } catch (e: GeneralSecurityException) {
            try {
                return readKeysetHandle(serializedKeyset)
            } catch (e2: IOException) {
                // propagate original exception
                throw e
            }
        }
    }

    fun setMasterKeyUri(masterKeyUri: String) {
        // The prefix check runs before assignment, so a rejected URI leaves the previous
        // masterKeyUri in place. Both key methods read the field back as String?.
        if (!masterKeyUri.startsWith(("android-keystore://"))) {
            throw IllegalArgumentException("key URI must start with android-keystore://")
        }
        this.masterKeyUri = masterKeyUri
    }

    /**
     * Both context and keysetName are required. Either one being null throws
     * IllegalArgumentException before any field is changed, so a failed call leaves the object as
     * it was.
     */
    fun initialize(
        context: Context?,
        keysetName: String?,
        masterKeyUri: String?,
    ) {
        // The null checks run first, in a fixed order: a missing context is reported before a
        // missing keysetName.
        if (context == null) {
            throw IllegalArgumentException("need an Android context")
        }
        if (keysetName == null) {
            throw IllegalArgumentException("need a keyset name")
        }
        database = context
        this.keysetName = keysetName
        insertAdapter = masterKeyUri
    }
}
