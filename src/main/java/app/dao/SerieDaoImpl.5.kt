package app.dao

import app.support.a_2
import android.database.Cursor
import app.contenthash.CleanupStatement
import app.resource.ResourceSource
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.ui.SqlStatementProvider
import app.ui.TimingState
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import p2.y_2
import wd.d_2
import wd.l_2

/**
 * All six fields are typed Any? and cast with `as` where they are used, so each must be assigned
 * an object of the matching type before the first call. A null field throws NullPointerException
 * and a wrong type throws ClassCastException. database is cast to AppDatabase_Impl in every
 * method; each of the others serves one method, as noted on it.
 */
class SerieDaoImpl : SerieDao, PlaylistDao, ResourceSource {

    @JvmField
    var database: Any? = null

    /**
     * Read only by insertAll, which casts it to ChannelInsertAdapter.
     */
    @JvmField
    var keysetName: Any? = null

    /**
     * Read only by deletePlaylists, which casts it to ChannelUpdateAdapter, not to an insert
     * adapter.
     */
    @JvmField
    var insertAdapter: Any? = null

    /**
     * Read only by updateActiveState, as a CleanupStatement.
     */
    @JvmField
    var masterKeyUri: Any? = null

    /**
     * Read only by deletePlaylist, as a CleanupStatement.
     */
    @JvmField
    var masterKey: Any? = null

    /**
     * Read only by deleteAllSeriesForProfile, as a SqlStatementProvider.
     */
    @JvmField
    var dataStore: Any? = null

    // --- MÉTHODE DE RÉCUPÉRATION ---
    override fun getSeriesByIdsAndProfile(
        userId: Long,
        playlistId: Long,
        ids: ArrayList<Int?>
    ): ArrayList<SerieEntity> {
        val _builder = StringBuilder()
        _builder.append("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        val _inputSize = ids.size
        a_2.a(_inputSize, _builder)
        // The argument count is the id count plus the two fixed filters. For example, three ids
        // give 5 arguments, with ids bound at indexes 3, 4 and 5.
        val _stmt = y_2.d(_inputSize + 2, _builder.append(")").toString())
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        // Indexes 1 and 2 are taken by userId and playlistId, so ids start at 3 and keep the list
        // order.
        var _argIndex = 3
        for (_id in ids) {
            if (_id == null) {
                // A null id is bound through B instead of t. In SQL, `id IN (NULL)` never matches,
                // so a null entry selects no row.
                _stmt.B(_argIndex)
            } else {
                _stmt.t(_argIndex, _id.toLong())
            }
            _argIndex++
        }
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        val _result: ArrayList<SerieEntity>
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
            // The list is sized from the row count so it does not grow while rows are added.
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                // For non-null Kotlin fields, getInt and getLong give 0 when the column is SQL
                // NULL. Only the fields guarded by isNull keep null.
                _item.id = _cursor.getInt(_columnIndexOfId)
                _item.nom = if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.urlStream = if (_cursor.isNull(_columnIndexOfUrlStream)) null else _cursor.getString(_columnIndexOfUrlStream)
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.groupId = if (_cursor.isNull(_columnIndexOfGroupId)) null else _cursor.getLong(_columnIndexOfGroupId)
                _item.logoUrl = if (_cursor.isNull(_columnIndexOfLogoUrl)) null else _cursor.getString(_columnIndexOfLogoUrl)
                _item.groupe = if (_cursor.isNull(_columnIndexOfGroupe)) null else _cursor.getString(_columnIndexOfGroupe)
                _item.description = if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.note = if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.tvgId = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.qualite = if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                // Any non-zero stored value reads as true, not only 1.
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.backdropUrl = if (_cursor.isNull(_columnIndexOfBackdropUrl)) null else _cursor.getString(_columnIndexOfBackdropUrl)
                _item.trailerUrl = if (_cursor.isNull(_columnIndexOfTrailerUrl)) null else _cursor.getString(_columnIndexOfTrailerUrl)
                _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
                _item.extension = if (_cursor.isNull(_columnIndexOfExtension)) null else _cursor.getString(_columnIndexOfExtension)
                _item.categoryId = if (_cursor.isNull(_columnIndexOfCategoryId)) null else _cursor.getString(_columnIndexOfCategoryId)
                _item.groupOrder = _cursor.getInt(_columnIndexOfGroupOrder)
                _item.tmdbId = if (_cursor.isNull(_columnIndexOfTmdbId)) null else _cursor.getString(_columnIndexOfTmdbId)
                _item.nomSerie = if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
                _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.titreEpisode = if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.genres = if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.dateSortie = if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.acteurs = if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.realisateur = if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                _result.add(_item)
            }
        } finally {
            // The cursor is closed and the statement released in finally, so both happen even if a
            // column lookup or row mapping throws.
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    override fun deleteAllSeriesForProfile(userId: Long, playlistId: Long) {
        val db = database as AppDatabase_Impl
        db.b()
        val _statementSource = dataStore as SqlStatementProvider
        // The statement is fetched and bound before the try blocks. The outer finally hands it
        // back through l(_stmt) even when d() or s() throws.
        val _stmt = _statementSource.a()
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        try {
            db.c()
            try {
                // s() runs only after d() returns, while m() runs in the inner finally either way.
                _stmt.d()
                db.s()
            } finally {
                db.m()
            }
        } finally {
            _statementSource.l(_stmt)
        }
    }

    override fun deletePlaylists(playlists: List<PlaylistEntity>) {
        val db = database as AppDatabase_Impl
        db.b()
        // c() is called before the adapter is touched, so every entity in the loop falls between
        // the same c() and the m() in finally.
        db.c()
        try {
            val _adapter = insertAdapter as ChannelUpdateAdapter
            val _stmt = _adapter.a()
            try {
                // Each entity is bound to the shared statement and executed in turn.
                for (_playlist in playlists) {
                    // One statement is reused for the whole list, and each entity is bound over
                    // the previous values before d() runs. An empty list runs no d() but still
                    // reaches s().
                    _adapter.q(_stmt, _playlist)
                    _stmt.d()
                }
            } finally {
                _adapter.l(_stmt)
            }
            // This is reached only if every d() in the loop returned. An exception skips it, but
            // m() below still runs.
            db.s()
        } finally {
            db.m()
        }
    }

    override fun insertAll(series: List<SerieEntity>) {
        val db = database as AppDatabase_Impl
        db.b()
        db.c()
        try {
            (keysetName as ChannelInsertAdapter).s(series)
            db.s()
        } finally {
            db.m()
        }
    }

    // --- MÉTHODE DE RÉCUPÉRATION GÉNÉRALE ---
    override fun getSeries(
        userId: Long,
        playlistId: Long,
        groupId: Long,
        limit: Int,
        offset: Int
    ): ArrayList<SerieEntity> {
        // Rows come newest dateAjout first. offset counts skipped rows, not pages: limit 20 with
        // offset 40 returns rows 41 to 60. In SQLite a negative LIMIT means no limit.
        val _stmt = y_2.d(
            5,
            "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        )
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        // Rows whose groupId is NULL never equal a bound value, so this query never returns them.
        _stmt.t(3, groupId)
        _stmt.t(4, limit.toLong())
        _stmt.t(5, offset.toLong())
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        val _result: ArrayList<SerieEntity>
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
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                _item.id = _cursor.getInt(_columnIndexOfId)
                _item.nom = if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.urlStream = if (_cursor.isNull(_columnIndexOfUrlStream)) null else _cursor.getString(_columnIndexOfUrlStream)
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.groupId = if (_cursor.isNull(_columnIndexOfGroupId)) null else _cursor.getLong(_columnIndexOfGroupId)
                _item.logoUrl = if (_cursor.isNull(_columnIndexOfLogoUrl)) null else _cursor.getString(_columnIndexOfLogoUrl)
                _item.groupe = if (_cursor.isNull(_columnIndexOfGroupe)) null else _cursor.getString(_columnIndexOfGroupe)
                _item.description = if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.note = if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.tvgId = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.qualite = if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.backdropUrl = if (_cursor.isNull(_columnIndexOfBackdropUrl)) null else _cursor.getString(_columnIndexOfBackdropUrl)
                _item.trailerUrl = if (_cursor.isNull(_columnIndexOfTrailerUrl)) null else _cursor.getString(_columnIndexOfTrailerUrl)
                _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
                _item.extension = if (_cursor.isNull(_columnIndexOfExtension)) null else _cursor.getString(_columnIndexOfExtension)
                _item.categoryId = if (_cursor.isNull(_columnIndexOfCategoryId)) null else _cursor.getString(_columnIndexOfCategoryId)
                _item.groupOrder = _cursor.getInt(_columnIndexOfGroupOrder)
                _item.tmdbId = if (_cursor.isNull(_columnIndexOfTmdbId)) null else _cursor.getString(_columnIndexOfTmdbId)
                _item.nomSerie = if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
                _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.titreEpisode = if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.genres = if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.dateSortie = if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.acteurs = if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.realisateur = if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                _result.add(_item)
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    override fun countSeries(userId: Long, playlistId: Long): Int {
        val _stmt = y_2.d(2, "SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ?")
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        try {
            // COUNT(*) always yields one row. The 0 fallback only applies if the cursor is empty.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    override fun updateActiveState(userId: Long, playlistId: Long) {
        val db = database as AppDatabase_Impl
        db.b()
        val _statementSource = masterKeyUri as CleanupStatement
        val _stmt = _statementSource.a()
        // This statement takes playlistId at index 1 and userId at index 2, the reverse of the
        // other methods. Swapping them binds each value to the wrong filter without any error.
        _stmt.t(1, playlistId)
        _stmt.t(2, userId)
        try {
            db.c()
            try {
                _stmt.d()
                db.s()
            } finally {
                db.m()
            }
        } finally {
            _statementSource.l(_stmt)
        }
    }

    override fun markUnwatchedSeriesForProfile(
        ids: List<Int?>?,
        userId: Long,
        playlistId: Long
    ) {
        val db = database as AppDatabase_Impl
        db.b()
        val _builder = StringBuilder()
        // This statement deletes the matching rows; it does not change isWatched.
        _builder.append("DELETE FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        // With a null list, one placeholder is still generated and index 3 is bound through B
        // below. `id IN (NULL)` matches nothing, so no row is deleted.
        a_2.a(if (ids == null) 1 else ids.size, _builder)
        val _stmt = db.e(_builder.append(")").toString())
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        var _argIndex = 3
        if (ids == null) {
            _stmt.B(3)
        } else {
            for (_id in ids) {
                if (_id == null) {
                    _stmt.B(_argIndex)
                } else {
                    _stmt.t(_argIndex, _id.toLong())
                }
                _argIndex++
            }
        }
        // Binding happens before c(), so c() through m() covers only the delete itself. m() runs
        // even if d() throws.
        db.c()
        try {
            _stmt.d()
            db.s()
        } finally {
            db.m()
        }
    }

    override fun countWatched(userId: Long, playlistId: Long): Int {
        // This counts distinct ids over every row for the user and playlist. isWatched is not part
        // of the filter.
        val _stmt = y_2.d(2, "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ?")
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        try {
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    override fun getWatchingStates(userId: Long, playlistId: Long): ArrayList<TimingState> {
        val _stmt = y_2.d(
            2,
            "SELECT id, episodeProgress, episodeDuration, isWatched FROM series WHERE userId = ? AND playlistId = ?"
        )
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        val _result: ArrayList<TimingState>
        try {
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = TimingState()
                // Columns are read by position, so the SELECT list must keep the order id,
                // episodeProgress, episodeDuration, isWatched.
                _item.id = _cursor.getInt(0)
                _item.episodeProgress = _cursor.getLong(1)
                _item.episodeDuration = _cursor.getLong(2)
                _item.isWatched = _cursor.getInt(3) != 0
                _result.add(_item)
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    override fun deletePlaylist(playlistId: Long) {
        val db = database as AppDatabase_Impl
        db.b()
        val _statementSource = masterKey as CleanupStatement
        val _stmt = _statementSource.a()
        // Only playlistId is bound, so this statement applies across all users of that playlist.
        _stmt.t(1, playlistId)
        try {
            db.c()
            try {
                _stmt.d()
                db.s()
            } finally {
                db.m()
            }
        } finally {
            _statementSource.l(_stmt)
        }
    }

    override fun getRecentSeries(userId: Long, playlistId: Long): ArrayList<Int?> {
        // There is no ORDER BY, so the order of the returned ids is whatever SQLite yields. A NULL
        // id is kept as a null entry rather than dropped.
        val _stmt = y_2.d(2, "SELECT id FROM series WHERE userId = ? AND playlistId = ?")
        _stmt.t(1, userId)
        _stmt.t(2, playlistId)
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        val _result: ArrayList<Int?>
        try {
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                _result.add(if (_cursor.isNull(0)) null else _cursor.getInt(0))
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    override fun getAllPlaylists(): ArrayList<PlaylistEntity> {
        // The statement takes no arguments. Rows are grouped by owner, then sorted by
        // displayOrder. Ties go to the latest addedDate, then the highest playlistId, so the order
        // is fully determined.
        val _stmt = y_2.d(
            0,
            "SELECT * FROM playlists ORDER BY userOwnerId ASC, displayOrder ASC, addedDate DESC, playlistId DESC"
        )
        val db = database as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = l_2.N(db, _stmt, false)
        val _result: ArrayList<PlaylistEntity>
        try {
            val _columnIndexOfPlaylistId: Int = d_2.C("playlistId", _cursor)
            val _columnIndexOfUserOwnerId: Int = d_2.C("userOwnerId", _cursor)
            val _columnIndexOfName: Int = d_2.C("name", _cursor)
            val _columnIndexOfType: Int = d_2.C("type", _cursor)
            val _columnIndexOfServerUrl: Int = d_2.C("serverUrl", _cursor)
            val _columnIndexOfUsername: Int = d_2.C("username", _cursor)
            val _columnIndexOfPassword: Int = d_2.C("password", _cursor)
            val _columnIndexOfIsActive: Int = d_2.C("isActive", _cursor)
            val _columnIndexOfDisplayOrder: Int = d_2.C("displayOrder", _cursor)
            val _columnIndexOfAddedDate: Int = d_2.C("addedDate", _cursor)
            val _columnIndexOfLastUpdateDate: Int = d_2.C("lastUpdateDate", _cursor)
            val _columnIndexOfEpgUrl: Int = d_2.C("epgUrl", _cursor)
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = PlaylistEntity()
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.userOwnerId = _cursor.getLong(_columnIndexOfUserOwnerId)
                _item.name = if (_cursor.isNull(_columnIndexOfName)) null else _cursor.getString(_columnIndexOfName)
                _item.type = if (_cursor.isNull(_columnIndexOfType)) null else _cursor.getString(_columnIndexOfType)
                _item.serverUrl = if (_cursor.isNull(_columnIndexOfServerUrl)) null else _cursor.getString(_columnIndexOfServerUrl)
                _item.username = if (_cursor.isNull(_columnIndexOfUsername)) null else _cursor.getString(_columnIndexOfUsername)
                _item.password = if (_cursor.isNull(_columnIndexOfPassword)) null else _cursor.getString(_columnIndexOfPassword)
                _item.isActive = _cursor.getInt(_columnIndexOfIsActive) != 0
                _item.displayOrder = _cursor.getInt(_columnIndexOfDisplayOrder)
                // A NULL column is passed to toDate as null rather than as 0, so an absent date is
                // not read as epoch zero.
                _item.addedDate = AppUtils.toDate(
                    if (_cursor.isNull(_columnIndexOfAddedDate)) null else _cursor.getLong(_columnIndexOfAddedDate)
                )
                _item.lastUpdateDate = AppUtils.toDate(
                    if (_cursor.isNull(_columnIndexOfLastUpdateDate)) null else _cursor.getLong(_columnIndexOfLastUpdateDate)
                )
                _item.epgUrl = if (_cursor.isNull(_columnIndexOfEpgUrl)) null else _cursor.getString(_columnIndexOfEpgUrl)
                _result.add(_item)
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }
}
