package app.dao

import android.database.Cursor
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import app.ui.k0_2
import app.ui.l0
import p2.w_2
import p2.y_2
import q6.b_2
import wd.d_2
import wd.l_2

// Room DAO for the series table. Maps rows of series onto SerieEntity, writes
// entities through the entity adapters and counts a user's favourite series.
public class SerieDaoImpl : SerieDao, PlaylistDao, b_2 {
  /**
   * Set from outside before any call. Every method casts it to AppDatabase_Impl, so a null value
   * fails with NullPointerException and any other type fails with ClassCastException.
   */
  @JvmField
  public var database: Any? = null

  /**
   * Cast to l0 on every write in insert and update. A null or wrongly typed value fails the same
   * way as database.
   */
  @JvmField
  public var insertAdapter: Any? = null

  /**
   * Cast to k0_2 and used only by delete. A null value fails the cast with NullPointerException.
   */
  @JvmField
  public var deleteAdapter: Any? = null

  /**
   * Writes item through insertAdapter using the same sequence as insert: c before the write, s
   * after a successful write, and m in every case.
   */
  public override fun update(item: SerieEntity) {
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    db.c()
    // s is reached only when r returns normally. m sits in the finally block, so it runs both
    // after success and when r throws.
    try {
      (insertAdapter as l0).r(item)
      // Skipped when r throws. The exception then propagates after m has run.
      db.s()
    } finally {
      db.m()
    }
  }

  /**
   * Removes item through deleteAdapter in the same bracket as the writes: s runs only after r
   * returns, and m always runs.
   */
  public override fun delete(item: SerieEntity) {
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    db.c()
    try {
      (deleteAdapter as k0_2).r(item)
      db.s()
    } finally {
      db.m()
    }
  }

  /**
   * Returns at most the first 60 matches for one user and playlist, highest dateAjout first. query
   * is bound unchanged to LIKE, so the caller must supply any % or _ wildcards. With no wildcards,
   * only names equal to query match, ignoring ASCII case under SQLite's default LIKE. Without an
   * ESCAPE clause, a literal % or _ in query also acts as a wildcard.
   */
  public override fun findBySearch(
    userId: Long,
    playlistId: Long,
    query: String,
  ): ArrayList<SerieEntity> {
    val _sql: String =
        "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
    // 5 equals the number of ? placeholders. The indexes below start at 1 and follow the
    // placeholder order in _sql.
    val _stmt: y_2 = y_2.d(5, _sql)
    var _argIndex: Int = 1
    _stmt.t(_argIndex, userId)
    _argIndex = 2
    _stmt.t(_argIndex, playlistId)
    _argIndex = 3
    _stmt.j(_argIndex, query)
    _argIndex = 4
    // The page size is fixed at 60 and the offset at 0. A search with 75 matches therefore returns
    // only the 60 with the highest dateAjout.
    _stmt.t(_argIndex, 60)
    _argIndex = 5
    _stmt.t(_argIndex, 0)
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    val _cursor: Cursor = l_2.N(db, _stmt, false)
    try {
      // Each index is resolved from its column name, so the mapping below follows names, not the
      // position of columns in SELECT *.
      val _columnIndexOfId: Int = d_2.C("id", _cursor)
      val _columnIndexOfNom: Int = d_2.C("nom", _cursor)
      val _columnIndexOfUrlStream: Int = d_2.C("urlStream", _cursor)
      val _columnIndexOfUserId: Int = d_2.C("userId", _cursor)
      val _columnIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
      val _columnIndexOfGroupId: Int = d_2.C("groupId", _cursor)
      val _columnIndexOfLogoUrl: Int = d_2.C("logoUrl", _cursor)
      val _columnIndexOfGroupe: Int = d_2.C("groupe", _cursor)
      val _columnIndexOfDescription: Int = d_2.C("description", _cursor)
      val _columnIndexOfNote: Int = d_2.C("note", _cursor)
      val _columnIndexOfIdGroupe: Int = d_2.C("idGroupe", _cursor)
      val _columnIndexOfEpisodeProgress: Int = d_2.C("episodeProgress", _cursor)
      val _columnIndexOfEpisodeDuration: Int = d_2.C("episodeDuration", _cursor)
      val _columnIndexOfTvgId: Int = d_2.C("tvgId", _cursor)
      val _columnIndexOfQualite: Int = d_2.C("qualite", _cursor)
      val _columnIndexOfIsWatched: Int = d_2.C("isWatched", _cursor)
      val _columnIndexOfBackdropUrl: Int = d_2.C("backdropUrl", _cursor)
      val _columnIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _columnIndexOfDateAjout: Int = d_2.C("dateAjout", _cursor)
      val _columnIndexOfExtension: Int = d_2.C("extension", _cursor)
      val _columnIndexOfCategoryId: Int = d_2.C("category_id", _cursor)
      val _columnIndexOfGroupOrder: Int = d_2.C("group_order", _cursor)
      val _columnIndexOfTmdbId: Int = d_2.C("tmdb_id", _cursor)
      val _columnIndexOfNomSerie: Int = d_2.C("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = d_2.C("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = d_2.C("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = d_2.C("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = d_2.C("genres", _cursor)
      val _columnIndexOfDateSortie: Int = d_2.C("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = d_2.C("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = d_2.C("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = d_2.C("realisateur", _cursor)
      // Presized to the row count. When no row matches, the result is an empty list, never null.
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.id = _cursor.getInt(_columnIndexOfId)
        // Nullable text columns are checked with isNull first. Int and Long columns such as id,
        // userId, idGroupe and saisonN are read directly.
        if (_cursor.isNull(_columnIndexOfNom)) {
          _item.nom = null
        } else {
          _item.nom = _cursor.getString(_columnIndexOfNom)
        }
        if (_cursor.isNull(_columnIndexOfUrlStream)) {
          _item.urlStream = null
        } else {
          _item.urlStream = _cursor.getString(_columnIndexOfUrlStream)
        }
        _item.userId = _cursor.getLong(_columnIndexOfUserId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        // groupId is a nullable Long, so a NULL value stays null instead of becoming 0.
        if (_cursor.isNull(_columnIndexOfGroupId)) {
          _item.groupId = null
        } else {
          _item.groupId = _cursor.getLong(_columnIndexOfGroupId)
        }
        if (_cursor.isNull(_columnIndexOfLogoUrl)) {
          _item.logoUrl = null
        } else {
          _item.logoUrl = _cursor.getString(_columnIndexOfLogoUrl)
        }
        if (_cursor.isNull(_columnIndexOfGroupe)) {
          _item.groupe = null
        } else {
          _item.groupe = _cursor.getString(_columnIndexOfGroupe)
        }
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _item.description = null
        } else {
          _item.description = _cursor.getString(_columnIndexOfDescription)
        }
        if (_cursor.isNull(_columnIndexOfNote)) {
          _item.note = null
        } else {
          _item.note = _cursor.getString(_columnIndexOfNote)
        }
        _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
        _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
        _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
        if (_cursor.isNull(_columnIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_columnIndexOfTvgId)
        }
        if (_cursor.isNull(_columnIndexOfQualite)) {
          _item.qualite = null
        } else {
          _item.qualite = _cursor.getString(_columnIndexOfQualite)
        }
        // isWatched is stored as an integer. 0 maps to false and any other value to true, so 1 and
        // 2 both give true.
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfIsWatched)
        _item.isWatched = _tmp != 0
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
        _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
        if (_cursor.isNull(_columnIndexOfExtension)) {
          _item.extension = null
        } else {
          _item.extension = _cursor.getString(_columnIndexOfExtension)
        }
        if (_cursor.isNull(_columnIndexOfCategoryId)) {
          _item.categoryId = null
        } else {
          _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        }
        _item.groupOrder = _cursor.getInt(_columnIndexOfGroupOrder)
        if (_cursor.isNull(_columnIndexOfTmdbId)) {
          _item.setTmdbId(null)
        } else {
          _item.setTmdbId(_cursor.getString(_columnIndexOfTmdbId))
        }
        if (_cursor.isNull(_columnIndexOfNomSerie)) {
          _item.nomSerie = null
        } else {
          _item.nomSerie = _cursor.getString(_columnIndexOfNomSerie)
        }
        _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
        _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.titreEpisode = null
        } else {
          _item.titreEpisode = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.genres = null
        } else {
          _item.genres = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.dateSortie = null
        } else {
          _item.dateSortie = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.acteurs = null
        } else {
          _item.acteurs = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.realisateur = null
        } else {
          _item.realisateur = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Returns all rows of one user with the given tmdb_id across every playlist, since there is no
   * playlistId condition. Several rows can share one tmdb_id. There is no ORDER BY, so their order
   * is not defined.
   */
  public override fun findByTmdbId(userId: Long, tmdbId: String?): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND tmdb_id = ?"
    val _stmt: y_2 = y_2.d(2, _sql)
    var _argIndex: Int = 1
    _stmt.t(_argIndex, userId)
    _argIndex = 2
    _stmt.j(_argIndex, tmdbId)
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    val _cursor: Cursor = l_2.N(db, _stmt, false)
    try {
      val _columnIndexOfId: Int = d_2.C("id", _cursor)
      val _columnIndexOfNom: Int = d_2.C("nom", _cursor)
      val _columnIndexOfUrlStream: Int = d_2.C("urlStream", _cursor)
      val _columnIndexOfUserId: Int = d_2.C("userId", _cursor)
      val _columnIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
      val _columnIndexOfGroupId: Int = d_2.C("groupId", _cursor)
      val _columnIndexOfLogoUrl: Int = d_2.C("logoUrl", _cursor)
      val _columnIndexOfGroupe: Int = d_2.C("groupe", _cursor)
      val _columnIndexOfDescription: Int = d_2.C("description", _cursor)
      val _columnIndexOfNote: Int = d_2.C("note", _cursor)
      val _columnIndexOfIdGroupe: Int = d_2.C("idGroupe", _cursor)
      val _columnIndexOfEpisodeProgress: Int = d_2.C("episodeProgress", _cursor)
      val _columnIndexOfEpisodeDuration: Int = d_2.C("episodeDuration", _cursor)
      val _columnIndexOfTvgId: Int = d_2.C("tvgId", _cursor)
      val _columnIndexOfQualite: Int = d_2.C("qualite", _cursor)
      val _columnIndexOfIsWatched: Int = d_2.C("isWatched", _cursor)
      val _columnIndexOfBackdropUrl: Int = d_2.C("backdropUrl", _cursor)
      val _columnIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _columnIndexOfDateAjout: Int = d_2.C("dateAjout", _cursor)
      val _columnIndexOfExtension: Int = d_2.C("extension", _cursor)
      val _columnIndexOfCategoryId: Int = d_2.C("category_id", _cursor)
      val _columnIndexOfGroupOrder: Int = d_2.C("group_order", _cursor)
      val _columnIndexOfTmdbId: Int = d_2.C("tmdb_id", _cursor)
      val _columnIndexOfNomSerie: Int = d_2.C("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = d_2.C("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = d_2.C("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = d_2.C("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = d_2.C("genres", _cursor)
      val _columnIndexOfDateSortie: Int = d_2.C("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = d_2.C("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = d_2.C("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = d_2.C("realisateur", _cursor)
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.id = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfNom)) {
          _item.nom = null
        } else {
          _item.nom = _cursor.getString(_columnIndexOfNom)
        }
        if (_cursor.isNull(_columnIndexOfUrlStream)) {
          _item.urlStream = null
        } else {
          _item.urlStream = _cursor.getString(_columnIndexOfUrlStream)
        }
        _item.userId = _cursor.getLong(_columnIndexOfUserId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        if (_cursor.isNull(_columnIndexOfGroupId)) {
          _item.groupId = null
        } else {
          _item.groupId = _cursor.getLong(_columnIndexOfGroupId)
        }
        if (_cursor.isNull(_columnIndexOfLogoUrl)) {
          _item.logoUrl = null
        } else {
          _item.logoUrl = _cursor.getString(_columnIndexOfLogoUrl)
        }
        if (_cursor.isNull(_columnIndexOfGroupe)) {
          _item.groupe = null
        } else {
          _item.groupe = _cursor.getString(_columnIndexOfGroupe)
        }
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _item.description = null
        } else {
          _item.description = _cursor.getString(_columnIndexOfDescription)
        }
        if (_cursor.isNull(_columnIndexOfNote)) {
          _item.note = null
        } else {
          _item.note = _cursor.getString(_columnIndexOfNote)
        }
        _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
        _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
        _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
        if (_cursor.isNull(_columnIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_columnIndexOfTvgId)
        }
        if (_cursor.isNull(_columnIndexOfQualite)) {
          _item.qualite = null
        } else {
          _item.qualite = _cursor.getString(_columnIndexOfQualite)
        }
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfIsWatched)
        _item.isWatched = _tmp != 0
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
        _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
        if (_cursor.isNull(_columnIndexOfExtension)) {
          _item.extension = null
        } else {
          _item.extension = _cursor.getString(_columnIndexOfExtension)
        }
        if (_cursor.isNull(_columnIndexOfCategoryId)) {
          _item.categoryId = null
        } else {
          _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        }
        _item.groupOrder = _cursor.getInt(_columnIndexOfGroupOrder)
        if (_cursor.isNull(_columnIndexOfTmdbId)) {
          _item.setTmdbId(null)
        } else {
          _item.setTmdbId(_cursor.getString(_columnIndexOfTmdbId))
        }
        if (_cursor.isNull(_columnIndexOfNomSerie)) {
          _item.nomSerie = null
        } else {
          _item.nomSerie = _cursor.getString(_columnIndexOfNomSerie)
        }
        _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
        _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.titreEpisode = null
        } else {
          _item.titreEpisode = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.genres = null
        } else {
          _item.genres = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.dateSortie = null
        } else {
          _item.dateSortie = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.acteurs = null
        } else {
          _item.acteurs = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.realisateur = null
        } else {
          _item.realisateur = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Filters on groupe only, with no userId or playlistId condition, so rows from every user that
   * share the group name are returned. Results are capped at 30 and sorted by nomSerie ascending;
   * under SQLite ordering, rows with NULL nomSerie come first.
   */
  public override fun findByPlaylist(group: String?): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie LIMIT ?"
    val _stmt: y_2 = y_2.d(2, _sql)
    var _argIndex: Int = 1
    _stmt.j(_argIndex, group)
    _argIndex = 2
    // The limit is fixed at 30 rows, with no offset, so matches past the 30th are never returned.
    _stmt.t(_argIndex, 30)
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    val _cursor: Cursor = l_2.N(db, _stmt, false)
    try {
      val _columnIndexOfId: Int = d_2.C("id", _cursor)
      val _columnIndexOfNom: Int = d_2.C("nom", _cursor)
      val _columnIndexOfUrlStream: Int = d_2.C("urlStream", _cursor)
      val _columnIndexOfUserId: Int = d_2.C("userId", _cursor)
      val _columnIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
      val _columnIndexOfGroupId: Int = d_2.C("groupId", _cursor)
      val _columnIndexOfLogoUrl: Int = d_2.C("logoUrl", _cursor)
      val _columnIndexOfGroupe: Int = d_2.C("groupe", _cursor)
      val _columnIndexOfDescription: Int = d_2.C("description", _cursor)
      val _columnIndexOfNote: Int = d_2.C("note", _cursor)
      val _columnIndexOfIdGroupe: Int = d_2.C("idGroupe", _cursor)
      val _columnIndexOfEpisodeProgress: Int = d_2.C("episodeProgress", _cursor)
      val _columnIndexOfEpisodeDuration: Int = d_2.C("episodeDuration", _cursor)
      val _columnIndexOfTvgId: Int = d_2.C("tvgId", _cursor)
      val _columnIndexOfQualite: Int = d_2.C("qualite", _cursor)
      val _columnIndexOfIsWatched: Int = d_2.C("isWatched", _cursor)
      val _columnIndexOfBackdropUrl: Int = d_2.C("backdropUrl", _cursor)
      val _columnIndexOfTrailerUrl: Int = d_2.C("trailerUrl", _cursor)
      val _columnIndexOfDateAjout: Int = d_2.C("dateAjout", _cursor)
      val _columnIndexOfExtension: Int = d_2.C("extension", _cursor)
      val _columnIndexOfCategoryId: Int = d_2.C("category_id", _cursor)
      val _columnIndexOfGroupOrder: Int = d_2.C("group_order", _cursor)
      val _columnIndexOfTmdbId: Int = d_2.C("tmdb_id", _cursor)
      val _columnIndexOfNomSerie: Int = d_2.C("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = d_2.C("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = d_2.C("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = d_2.C("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = d_2.C("genres", _cursor)
      val _columnIndexOfDateSortie: Int = d_2.C("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = d_2.C("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = d_2.C("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = d_2.C("realisateur", _cursor)
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.id = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfNom)) {
          _item.nom = null
        } else {
          _item.nom = _cursor.getString(_columnIndexOfNom)
        }
        if (_cursor.isNull(_columnIndexOfUrlStream)) {
          _item.urlStream = null
        } else {
          _item.urlStream = _cursor.getString(_columnIndexOfUrlStream)
        }
        _item.userId = _cursor.getLong(_columnIndexOfUserId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        if (_cursor.isNull(_columnIndexOfGroupId)) {
          _item.groupId = null
        } else {
          _item.groupId = _cursor.getLong(_columnIndexOfGroupId)
        }
        if (_cursor.isNull(_columnIndexOfLogoUrl)) {
          _item.logoUrl = null
        } else {
          _item.logoUrl = _cursor.getString(_columnIndexOfLogoUrl)
        }
        if (_cursor.isNull(_columnIndexOfGroupe)) {
          _item.groupe = null
        } else {
          _item.groupe = _cursor.getString(_columnIndexOfGroupe)
        }
        if (_cursor.isNull(_columnIndexOfDescription)) {
          _item.description = null
        } else {
          _item.description = _cursor.getString(_columnIndexOfDescription)
        }
        if (_cursor.isNull(_columnIndexOfNote)) {
          _item.note = null
        } else {
          _item.note = _cursor.getString(_columnIndexOfNote)
        }
        _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
        _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
        _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
        if (_cursor.isNull(_columnIndexOfTvgId)) {
          _item.tvgId = null
        } else {
          _item.tvgId = _cursor.getString(_columnIndexOfTvgId)
        }
        if (_cursor.isNull(_columnIndexOfQualite)) {
          _item.qualite = null
        } else {
          _item.qualite = _cursor.getString(_columnIndexOfQualite)
        }
        val _tmp: Int
        _tmp = _cursor.getInt(_columnIndexOfIsWatched)
        _item.isWatched = _tmp != 0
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
        _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
        if (_cursor.isNull(_columnIndexOfExtension)) {
          _item.extension = null
        } else {
          _item.extension = _cursor.getString(_columnIndexOfExtension)
        }
        if (_cursor.isNull(_columnIndexOfCategoryId)) {
          _item.categoryId = null
        } else {
          _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        }
        _item.groupOrder = _cursor.getInt(_columnIndexOfGroupOrder)
        if (_cursor.isNull(_columnIndexOfTmdbId)) {
          _item.setTmdbId(null)
        } else {
          _item.setTmdbId(_cursor.getString(_columnIndexOfTmdbId))
        }
        if (_cursor.isNull(_columnIndexOfNomSerie)) {
          _item.nomSerie = null
        } else {
          _item.nomSerie = _cursor.getString(_columnIndexOfNomSerie)
        }
        _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
        _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.titreEpisode = null
        } else {
          _item.titreEpisode = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.genres = null
        } else {
          _item.genres = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.dateSortie = null
        } else {
          _item.dateSortie = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.acteurs = null
        } else {
          _item.acteurs = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.realisateur = null
        } else {
          _item.realisateur = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Counts rows of series joined to serie_favorites. userId and playlistId are matched against the
   * favourite row, not against the columns of series. COUNT(s.id) counts join rows, so two
   * favourite rows for the same serie count it twice.
   */
  public override fun countUnwatched(userId: Long, playlistId: Long): Int {
    val _sql: String =
        "SELECT COUNT(s.id) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId WHERE sf.userId = ? AND sf.playlistId = ?"
    val _stmt: y_2 = y_2.d(2, _sql)
    var _argIndex: Int = 1
    _stmt.t(_argIndex, userId)
    _argIndex = 2
    _stmt.t(_argIndex, playlistId)
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    val _cursor: Cursor = l_2.N(db, _stmt, false)
    try {
      val _result: Int
      // COUNT yields one row even when nothing matches, giving 0 there. The else branch only
      // covers a cursor with no rows at all.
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
      _stmt.release()
    }
  }

  /**
   * Adds item through insertAdapter: c runs before the write, s only after r returns, and m always
   * runs from the finally block.
   */
  public override fun insert(item: SerieEntity) {
    val db: w_2 = database as AppDatabase_Impl
    db.b()
    db.c()
    try {
      (insertAdapter as l0).r(item)
      db.s()
    } finally {
      db.m()
    }
  }
}
