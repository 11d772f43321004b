package app.dao

import android.database.Cursor
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import java.util.ArrayList
import p2.w_2
import p2.y_2
import q6.b_2
import wd.d_2
import wd.l_2

// Series queries that read SerieEntity rows from the database by id, by owner and by custom group.
public class SerieDaoImpl(
  kind: Int,
) : SerieDao, PlaylistDao, b_2 {
  /**
   * Must hold an AppDatabase_Impl before any query runs. Each query casts it with "as", which
   * throws if it is still null or holds another type.
   */
  @JvmField
  public var __db: Any? = null

  public override fun findById(id: Int): SerieEntity? {
    val _sql: String = "SELECT * FROM series WHERE id = ?"
    // The 1 passed with the SQL equals the number of ? placeholders. Keep the two in step when
    // editing the query.
    val _statement: y_2 = y_2.d(1, _sql)
    var _argIndex: Int = 1
    _statement.t(_argIndex, id.toLong())
    val _db: w_2 = __db as AppDatabase_Impl
    _db.b()
    val _cursor: Cursor = l_2.N(_db, _statement, false)
    try {
      // Indexes are looked up by column name, so the mapping below does not depend on the column
      // order in the table. The names category_id, group_order and tmdb_id are snake_case, while
      // the entity fields are camelCase. Renaming a column means changing the string here and in
      // the other two queries.
      val _cursorIndexOfId: Int = d_2.C("id", _cursor)
      val _cursorIndexOfNom: Int = d_2.C("nom", _cursor)
      val _cursorIndexOfUrlStream: Int = d_2.C("urlStream", _cursor)
      val _cursorIndexOfUserId: Int = d_2.C("userId", _cursor)
      val _cursorIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
      val _cursorIndexOfGroupId: Int = d_2.C("groupId", _cursor)
      val _cursorIndexOfLogoUrl: Int = d_2.C("logoUrl", _cursor)
      val _cursorIndexOfGroupe: Int = d_2.C("groupe", _cursor)
      val _cursorIndexOfDescription: Int = d_2.C("description", _cursor)
      val _cursorIndexOfNote: Int = d_2.C("note", _cursor)
      val _cursorIndexOfIdGroupe: Int = d_2.C("idGroupe", _cursor)
      val _cursorIndexOfEpisodeProgress: Int = d_2.C("episodeProgress", _cursor)
      val _cursorIndexOfEpisodeDuration: Int = d_2.C("episodeDuration", _cursor)
      val _cursorIndexOfTvgId: Int = d_2.C("tvgId", _cursor)
      val _cursorIndexOfQualite: Int = d_2.C("qualite", _cursor)
      val _cursorIndexOfIsWatched: Int = d_2.C("isWatched", _cursor)
      val _cursorIndexOfBackdropUrl: Int = d_2.C("backdropUrl", _cursor)
      val _cursorIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _cursorIndexOfDateAjout: Int = d_2.C("dateAjout", _cursor)
      val _cursorIndexOfExtension: Int = d_2.C("extension", _cursor)
      val _cursorIndexOfCategoryId: Int = d_2.C("category_id", _cursor)
      val _cursorIndexOfGroupOrder: Int = d_2.C("group_order", _cursor)
      val _cursorIndexOfTmdbId: Int = d_2.C("tmdb_id", _cursor)
      val _cursorIndexOfNomSerie: Int = d_2.C("nomSerie", _cursor)
      val _cursorIndexOfSaisonN: Int = d_2.C("saisonN", _cursor)
      val _cursorIndexOfEpisodeN: Int = d_2.C("episodeN", _cursor)
      val _cursorIndexOfTitreEpisode: Int = d_2.C("titreEpisode", _cursor)
      val _cursorIndexOfGenres: Int = d_2.C("genres", _cursor)
      val _cursorIndexOfDateSortie: Int = d_2.C("dateSortie", _cursor)
      val _cursorIndexOfDureeEpisode: Int = d_2.C("dureeEpisode", _cursor)
      val _cursorIndexOfActeurs: Int = d_2.C("acteurs", _cursor)
      val _cursorIndexOfRealisateur: Int = d_2.C("realisateur", _cursor)
      val _result: SerieEntity?
      if (_cursor.moveToFirst()) {
        _result = SerieEntity()
        _result.id = _cursor.getInt(_cursorIndexOfId)
        // Text and nullable id columns are checked with isNull first, so a database NULL becomes a
        // Kotlin null rather than a value read from an empty cell.
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _result.nom = null
        } else {
          _result.nom = _cursor.getString(_cursorIndexOfNom)
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _result.urlStream = null
        } else {
          _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream)
        }
        // userId and playlistId are read without a null check. The entity gets a plain number for
        // them, never null.
        _result.userId = _cursor.getLong(_cursorIndexOfUserId)
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId)
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _result.logoUrl = null
        } else {
          _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl)
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _result.groupe = null
        } else {
          _result.groupe = _cursor.getString(_cursorIndexOfGroupe)
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription)
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.note = null
        } else {
          _result.note = _cursor.getString(_cursorIndexOfNote)
        }
        // idGroupe, episodeProgress, episodeDuration, dateAjout, groupOrder, saisonN, episodeN and
        // dureeEpisode are likewise read without a null check.
        _result.idGroupe = _cursor.getInt(_cursorIndexOfIdGroupe)
        _result.episodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
        _result.episodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _result.tvgId = null
        } else {
          _result.tvgId = _cursor.getString(_cursorIndexOfTvgId)
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _result.qualite = null
        } else {
          _result.qualite = _cursor.getString(_cursorIndexOfQualite)
        }
        // Any nonzero stored value counts as watched. For example, 1 and 2 both give true, and
        // only 0 gives false.
        _result.isWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _result.backdropUrl = null
        } else {
          _result.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _result.trailerUrl = null
        } else {
          _result.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
        }
        _result.dateAjout = _cursor.getInt(_cursorIndexOfDateAjout)
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _result.extension = null
        } else {
          _result.extension = _cursor.getString(_cursorIndexOfExtension)
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _result.categoryId = null
        } else {
          _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
        }
        _result.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          // tmdb_id is assigned through setTmdbId rather than a property, unlike the other fields.
          _result.setTmdbId(null)
        } else {
          _result.setTmdbId(_cursor.getString(_cursorIndexOfTmdbId))
        }
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _result.nomSerie = null
        } else {
          _result.nomSerie = _cursor.getString(_cursorIndexOfNomSerie)
        }
        _result.saisonN = _cursor.getInt(_cursorIndexOfSaisonN)
        _result.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN)
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _result.titreEpisode = null
        } else {
          _result.titreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _result.genres = null
        } else {
          _result.genres = _cursor.getString(_cursorIndexOfGenres)
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _result.dateSortie = null
        } else {
          _result.dateSortie = _cursor.getString(_cursorIndexOfDateSortie)
        }
        _result.dureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode)
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _result.acteurs = null
        } else {
          _result.acteurs = _cursor.getString(_cursorIndexOfActeurs)
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _result.realisateur = null
        } else {
          _result.realisateur = _cursor.getString(_cursorIndexOfRealisateur)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      // The finally block runs on a normal return, on a null result and on an exception during
      // mapping. The cursor is closed before the statement is released.
      _cursor.close()
      _statement.release()
    }
  }

  public override fun findAllMatching(
    userId: Long,
    playlistId: Long,
    groupId: Long,
  ): ArrayList<SerieEntity> {
    // A row whose groupId is NULL never satisfies "groupId = ?", so series without a group are not
    // returned here even though the entity allows a null groupId. Rows that tie on dateAjout come
    // back in no fixed order.
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC"
    // The 3 equals the three placeholders, which take userId, playlistId and groupId in that
    // order, matching the SQL text.
    val _statement: y_2 = y_2.d(3, _sql)
    var _argIndex: Int = 1
    _statement.t(_argIndex, userId)
    _argIndex = 2
    _statement.t(_argIndex, playlistId)
    _argIndex = 3
    _statement.t(_argIndex, groupId)
    val _db: w_2 = __db as AppDatabase_Impl
    _db.b()
    val _cursor: Cursor = l_2.N(_db, _statement, false)
    try {
      // The index lookups run once per query, not once per row, and the loop reuses them for every
      // row.
      val _cursorIndexOfId: Int = d_2.C("id", _cursor)
      val _cursorIndexOfNom: Int = d_2.C("nom", _cursor)
      val _cursorIndexOfUrlStream: Int = d_2.C("urlStream", _cursor)
      val _cursorIndexOfUserId: Int = d_2.C("userId", _cursor)
      val _cursorIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
      val _cursorIndexOfGroupId: Int = d_2.C("groupId", _cursor)
      val _cursorIndexOfLogoUrl: Int = d_2.C("logoUrl", _cursor)
      val _cursorIndexOfGroupe: Int = d_2.C("groupe", _cursor)
      val _cursorIndexOfDescription: Int = d_2.C("description", _cursor)
      val _cursorIndexOfNote: Int = d_2.C("note", _cursor)
      val _cursorIndexOfIdGroupe: Int = d_2.C("idGroupe", _cursor)
      val _cursorIndexOfEpisodeProgress: Int = d_2.C("episodeProgress", _cursor)
      val _cursorIndexOfEpisodeDuration: Int = d_2.C("episodeDuration", _cursor)
      val _cursorIndexOfTvgId: Int = d_2.C("tvgId", _cursor)
      val _cursorIndexOfQualite: Int = d_2.C("qualite", _cursor)
      val _cursorIndexOfIsWatched: Int = d_2.C("isWatched", _cursor)
      val _cursorIndexOfBackdropUrl: Int = d_2.C("backdropUrl", _cursor)
      val _cursorIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _cursorIndexOfDateAjout: Int = d_2.C("dateAjout", _cursor)
      val _cursorIndexOfExtension: Int = d_2.C("extension", _cursor)
      val _cursorIndexOfCategoryId: Int = d_2.C("category_id", _cursor)
      val _cursorIndexOfGroupOrder: Int = d_2.C("group_order", _cursor)
      val _cursorIndexOfTmdbId: Int = d_2.C("tmdb_id", _cursor)
      val _cursorIndexOfNomSerie: Int = d_2.C("nomSerie", _cursor)
      val _cursorIndexOfSaisonN: Int = d_2.C("saisonN", _cursor)
      val _cursorIndexOfEpisodeN: Int = d_2.C("episodeN", _cursor)
      val _cursorIndexOfTitreEpisode: Int = d_2.C("titreEpisode", _cursor)
      val _cursorIndexOfGenres: Int = d_2.C("genres", _cursor)
      val _cursorIndexOfDateSortie: Int = d_2.C("dateSortie", _cursor)
      val _cursorIndexOfDureeEpisode: Int = d_2.C("dureeEpisode", _cursor)
      val _cursorIndexOfActeurs: Int = d_2.C("acteurs", _cursor)
      val _cursorIndexOfRealisateur: Int = d_2.C("realisateur", _cursor)
      // The list is sized to the row count up front. No matches gives an empty list, never null.
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      // moveToNext starts before the first row, so the first call lands on row one and the loop
      // ends after the last row.
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.id = _cursor.getInt(_cursorIndexOfId)
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom)
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream)
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId)
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId)
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl)
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe)
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription)
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.note = null
        } else {
          _item.note = _cursor.getString(_cursorIndexOfNote)
        }
        _item.idGroupe = _cursor.getInt(_cursorIndexOfIdGroupe)
        _item.episodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
        _item.episodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_cursorIndexOfTvgId)
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.qualite = null
        } else {
          _item.qualite = _cursor.getString(_cursorIndexOfQualite)
        }
        // Nonzero means watched, as in findById.
        _item.isWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
        }
        _item.dateAjout = _cursor.getInt(_cursorIndexOfDateAjout)
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.extension = null
        } else {
          _item.extension = _cursor.getString(_cursorIndexOfExtension)
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
        }
        _item.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          _item.setTmdbId(null)
        } else {
          _item.setTmdbId(_cursor.getString(_cursorIndexOfTmdbId))
        }
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie)
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN)
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN)
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _item.titreEpisode = null
        } else {
          _item.titreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.genres = null
        } else {
          _item.genres = _cursor.getString(_cursorIndexOfGenres)
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _item.dateSortie = null
        } else {
          _item.dateSortie = _cursor.getString(_cursorIndexOfDateSortie)
        }
        _item.dureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode)
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _item.acteurs = null
        } else {
          _item.acteurs = _cursor.getString(_cursorIndexOfActeurs)
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _item.realisateur = null
        } else {
          _item.realisateur = _cursor.getString(_cursorIndexOfRealisateur)
        }
        // Rows are added in cursor order, so the list keeps the ORDER BY dateAjout DESC order.
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws partway
      // through the list.
      _cursor.close()
      _statement.release()
    }
  }

  public override fun findAllUnder(userId: Long, groupId: Long): ArrayList<SerieEntity> {
    // Only the series columns are selected (s.*), so the columns named id, userId and groupId read
    // below are the series' own and not those of custom_group_entries. The three-way join requires
    // the entry's userId and playlistId to equal the series row's, not just its contentId. UPPER
    // makes the content type match regardless of letter case, so 'serie' and 'Serie' also qualify.
    // If several entries in the same group point at one series, that series appears once per
    // entry. c.id DESC breaks ties between entries sharing the same addedAt, so the order is
    // repeatable.
    val _sql: String = "SELECT s.* FROM series s INNER JOIN custom_group_entries c ON c.contentId = s.id AND c.userId = s.userId AND c.playlistId = s.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'SERIE' ORDER BY c.addedAt DESC, c.id DESC"
    // The 2 equals the two placeholders in the query.
    val _statement: y_2 = y_2.d(2, _sql)
    // The group id is bound first, the user id second, as the query expects.
    var _argIndex: Int = 1
    _statement.t(_argIndex, groupId)
    _argIndex = 2
    _statement.t(_argIndex, userId)
    val _db: w_2 = __db as AppDatabase_Impl
    _db.b()
    val _cursor: Cursor = l_2.N(_db, _statement, false)
    try {
      // These names resolve against the series columns only, because of s.* in the query.
      val _cursorIndexOfId: Int = d_2.C("id", _cursor)
      val _cursorIndexOfNom: Int = d_2.C("nom", _cursor)
      val _cursorIndexOfUrlStream: Int = d_2.C("urlStream", _cursor)
      val _cursorIndexOfUserId: Int = d_2.C("userId", _cursor)
      val _cursorIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
      val _cursorIndexOfGroupId: Int = d_2.C("groupId", _cursor)
      val _cursorIndexOfLogoUrl: Int = d_2.C("logoUrl", _cursor)
      val _cursorIndexOfGroupe: Int = d_2.C("groupe", _cursor)
      val _cursorIndexOfDescription: Int = d_2.C("description", _cursor)
      val _cursorIndexOfNote: Int = d_2.C("note", _cursor)
      val _cursorIndexOfIdGroupe: Int = d_2.C("idGroupe", _cursor)
      val _cursorIndexOfEpisodeProgress: Int = d_2.C("episodeProgress", _cursor)
      val _cursorIndexOfEpisodeDuration: Int = d_2.C("episodeDuration", _cursor)
      val _cursorIndexOfTvgId: Int = d_2.C("tvgId", _cursor)
      val _cursorIndexOfQualite: Int = d_2.C("qualite", _cursor)
      val _cursorIndexOfIsWatched: Int = d_2.C("isWatched", _cursor)
      val _cursorIndexOfBackdropUrl: Int = d_2.C("backdropUrl", _cursor)
      val _cursorIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _cursorIndexOfDateAjout: Int = d_2.C("dateAjout", _cursor)
      val _cursorIndexOfExtension: Int = d_2.C("extension", _cursor)
      val _cursorIndexOfCategoryId: Int = d_2.C("category_id", _cursor)
      val _cursorIndexOfGroupOrder: Int = d_2.C("group_order", _cursor)
      val _cursorIndexOfTmdbId: Int = d_2.C("tmdb_id", _cursor)
      val _cursorIndexOfNomSerie: Int = d_2.C("nomSerie", _cursor)
      val _cursorIndexOfSaisonN: Int = d_2.C("saisonN", _cursor)
      val _cursorIndexOfEpisodeN: Int = d_2.C("episodeN", _cursor)
      val _cursorIndexOfTitreEpisode: Int = d_2.C("titreEpisode", _cursor)
      val _cursorIndexOfGenres: Int = d_2.C("genres", _cursor)
      val _cursorIndexOfDateSortie: Int = d_2.C("dateSortie", _cursor)
      val _cursorIndexOfDureeEpisode: Int = d_2.C("dureeEpisode", _cursor)
      val _cursorIndexOfActeurs: Int = d_2.C("acteurs", _cursor)
      val _cursorIndexOfRealisateur: Int = d_2.C("realisateur", _cursor)
      // Sized to the row count. A group with no series entries gives an empty list.
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.id = _cursor.getInt(_cursorIndexOfId)
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom)
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream)
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId)
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId)
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl)
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe)
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription)
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.note = null
        } else {
          _item.note = _cursor.getString(_cursorIndexOfNote)
        }
        _item.idGroupe = _cursor.getInt(_cursorIndexOfIdGroupe)
        _item.episodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
        _item.episodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_cursorIndexOfTvgId)
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.qualite = null
        } else {
          _item.qualite = _cursor.getString(_cursorIndexOfQualite)
        }
        // Nonzero means watched, as in findById.
        _item.isWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
        }
        _item.dateAjout = _cursor.getInt(_cursorIndexOfDateAjout)
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.extension = null
        } else {
          _item.extension = _cursor.getString(_cursorIndexOfExtension)
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
        }
        _item.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder)
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          _item.setTmdbId(null)
        } else {
          _item.setTmdbId(_cursor.getString(_cursorIndexOfTmdbId))
        }
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie)
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN)
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN)
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _item.titreEpisode = null
        } else {
          _item.titreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.genres = null
        } else {
          _item.genres = _cursor.getString(_cursorIndexOfGenres)
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _item.dateSortie = null
        } else {
          _item.dateSortie = _cursor.getString(_cursorIndexOfDateSortie)
        }
        _item.dureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode)
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _item.acteurs = null
        } else {
          _item.acteurs = _cursor.getString(_cursorIndexOfActeurs)
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _item.realisateur = null
        } else {
          _item.realisateur = _cursor.getString(_cursorIndexOfRealisateur)
        }
        // Rows are added in cursor order, so the list keeps the addedAt and entry id ordering from
        // the query.
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws partway
      // through the list.
      _cursor.close()
      _statement.release()
    }
  }
}
