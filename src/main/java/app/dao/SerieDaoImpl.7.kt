package app.dao

import android.content.Context
import android.preference.PreferenceManager
import com.google.crypto.tink.shaded.protobuf.d0
import com.google.crypto.tink.shaded.protobuf.i_2
import com.google.crypto.tink.shaded.protobuf.p_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity

import encoding.ByteEncoding

import f9.k1_2
import f9.o1_2
import f9.r1_2
import f9.z0_2

import app.lookup.LoadGroupsLambda
import app.ui.SerieRow

import java.io.IOException
import java.security.GeneralSecurityException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import p2.y_2

import q6.ResourceSource

import app.util.AppUtils

import u8.f_2
import u8.g_2
import u8.q_2

import wd.d_2
import wd.l_2

/**
 * The fields are untyped and cast where they are used, so a value of the wrong type fails with
 * ClassCastException only when a method reads it.
 */
class SerieDaoImpl : SerieDao, PlaylistDao, ResourceSource {
    /**
     * saveKeyset casts this to Context, while the query methods cast it to AppDatabase_Impl. An
     * instance works only on the paths whose cast matches the object actually stored.
     */
    @JvmField
    var database: Any? = null

    /**
     * Read as String? by saveKeyset and used as the preference key. It must be non-null by then,
     * or the require check fails after the new keyset is already built.
     */
    @JvmField
    var keysetName: Any? = null

    /**
     * Read as String? by saveKeyset as the preference file name. Null selects the default shared
     * preferences instead of a named file.
     */
    @JvmField
    var insertAdapter: Any? = null

    /**
     * When non-null, this must be a KeyStoreKey, and the stored keyset is encrypted with it. When
     * null, the serialized keyset is stored without encryption.
     */
    @JvmField
    var masterKey: Any? = null

    /**
     * saveKeyset needs this set, as g_2. When it is null the method throws before building or
     * writing anything.
     */
    @JvmField
    var autoMetadata: Any? = null

    @JvmField
    var extraAdapter: Any? = null

    /**
     * Builds a new keyset, makes the generated key its primary and stores it in shared
     * preferences, encrypted with the master key when one is set.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun saveKeyset(): f_2 {
        // This guard runs first, so a missing value leaves shared preferences untouched.
        if (autoMetadata == null) {
            throw GeneralSecurityException("cannot read or generate keyset")
        }
        val builder = f_2(r1_2.D(), 3)
        val metadata = autoMetadata as g_2
        synchronized(builder) {
            builder.a(metadata.a)
        }
        // The id chosen here must name a key in the builder's set that is ENABLED; the loop below
        // enforces both.
        val primaryKeyId =
            q_2.a(builder.c().b as r1_2).z().B()
        synchronized(builder) {
            var keyFound = false
            // This is a linear scan over every key, and the first key whose id matches decides the
            // outcome.
            for (i in 0 until ((builder.b as o1_2).b as r1_2).A()) {
                val key = ((builder.b as o1_2).b as r1_2).z(i)
                if (key.C() == primaryKeyId) {
                    // A matching but non-ENABLED key is rejected rather than skipped, so a
                    // disabled key is never made primary.
                    if (key.E() != k1_2.ENABLED) {
                        throw GeneralSecurityException(
                            "cannot set key as primary because it's not enabled: "
                                    + primaryKeyId
                        )
                    }
                    val keysetBuilder = builder.b as o1_2
                    // d() is called on the builder before each static setter on its b, here and
                    // before z0_2.x and z0_2.y below. Keep that pairing when adding setters.
                    keysetBuilder.d()
                    r1_2.x(
                        keysetBuilder.b as r1_2,
                        primaryKeyId
                    )
                    keyFound = true
                    break
                }
            }
            // Reaching this line without a match means the id exists nowhere in the set, so
            // nothing is written.
            if (!keyFound) {
                throw GeneralSecurityException("key not found: $primaryKeyId")
            }
        }

        val keysetName = this.keysetName as String?
        val prefFileName = insertAdapter as String?
        val context: Context = database as Context
        // This check comes after key generation and after the Context cast, so a wrong type in
        // database is reported before a null name.
        require(keysetName != null) { "keysetName cannot be null" }
        val applicationContext = context.applicationContext
        // MODE_PRIVATE limits the named file to this app's uid.
        val editor =
            if (prefFileName == null) PreferenceManager.getDefaultSharedPreferences(
                applicationContext
            ).edit() else
                applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()

        if (masterKey != null) {
            val keysetProto = builder.c().b as r1_2
            // The same zero-length array is passed to encrypt and decrypt, so the check below
            // covers exactly this associated data.
            val emptyAssociatedData = ByteArray(0)
            val ciphertext = (masterKey as KeyStoreKey).encrypt(keysetProto.d(), emptyAssociatedData)
            // make sure we can decrypt the keyset with new master key
            try {
                val plaintext =
                    (masterKey as KeyStoreKey).decrypt(ciphertext, emptyAssociatedData)
                if (r1_2.F(
                        plaintext,
                        p_2.a()
                    ) != keysetProto
                ) {
                    throw GeneralSecurityException("cannot encrypt keyset")
                }
            } catch (e: d0) {
                throw GeneralSecurityException(
                    "invalid keyset, corrupted key material"
                )
            }
            // The stored value holds the ciphertext plus the info derived from the plaintext
            // keyset, not the plaintext itself.
            val builder2 = z0_2.A()
            val data = ciphertext
            val length = data.size
            val copyFrom = i_2.e(data, 0, length)
            builder2.d()
            z0_2.x(
                builder2.b as z0_2,
                copyFrom
            )
            val keysetInfo = q_2.a(keysetProto)
            builder2.d()
            z0_2.y(
                builder2.b as z0_2,
                keysetInfo
            )

            // commit() writes synchronously and returns false on failure, which is what lets a
            // failed write surface as IOException.
            if (!editor.putString(keysetName, ByteEncoding.encode((builder2.a() as z0_2)
                    .d()))
                    .commit()
            ) {
                throw IOException("Failed to write to SharedPreferences")
            }
        } else {
            // Without a master key, the serialized keyset is written as is, through the same
            // encoding as the encrypted path.
            if (!editor.putString(keysetName, ByteEncoding.encode((builder.c().b as r1_2).d()))
                    .commit()
            ) {
                throw IOException("Failed to write to SharedPreferences")
            }
        }
        // The in-memory builder is returned, so callers can use the new keyset without reading it
        // back from preferences.
        return builder
    }

    /**
     * This returns every series row for one user, across all playlists, with no ordering clause,
     * so row order is whatever SQLite yields. An unknown userId gives an empty list, never null.
     */
    override fun findAllForProfile(userId: Long): ArrayList<com.albevo.wave_iptv.SerieEntity> {
        val _sql = "SELECT * FROM series WHERE userId = ?"
        val _statement = y_2.d(1, _sql)
        var _argIndex = 1
        _statement.t(_argIndex, userId)
        (database as AppDatabase_Impl).b()
        // The cursor and statement are released in the finally block even if mapping a row throws.
        val _cursor = l_2.N(database as AppDatabase_Impl, _statement, false)
        try {
            // Positions are resolved from column names here, so the SELECT * column order does not
            // matter. Each entity field below is filled from the column named in these lookups,
            // whatever the local variable is called.
            val _cursorIndexOfId = d_2.C("id", _cursor)
            val _cursorIndexOfTitle = d_2.C("nom", _cursor)
            val _cursorIndexOfPlaylistId = d_2.C("urlStream", _cursor)
            val _cursorIndexOfUserId = d_2.C("userId", _cursor)
            val _cursorIndexOfPlaylistId_1 = d_2.C("playlistId", _cursor)
            val _cursorIndexOfLastWatchedAt = d_2.C("groupId", _cursor)
            val _cursorIndexOfCoverUrl = d_2.C("logoUrl", _cursor)
            val _cursorIndexOfGroupTitle = d_2.C("groupe", _cursor)
            val _cursorIndexOfGenre = d_2.C("description", _cursor)
            val _cursorIndexOfPlot = d_2.C("note", _cursor)
            val _cursorIndexOfReleaseYear = d_2.C("idGroupe", _cursor)
            val _cursorIndexOfWatchedPosition = d_2.C("episodeProgress", _cursor)
            val _cursorIndexOfDuration = d_2.C("episodeDuration", _cursor)
            val _cursorIndexOfCast = d_2.C("tvgId", _cursor)
            val _cursorIndexOfDirector = d_2.C("qualite", _cursor)
            val _cursorIndexOfIsFavorite = d_2.C("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl = d_2.C("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl = d_2.C("trailerUrl", _cursor)
            val _cursorIndexOfAddedAt = d_2.C("dateAjout", _cursor)
            val _cursorIndexOfCountry = d_2.C("extension", _cursor)
            val _cursorIndexOfRating = d_2.C("category_id", _cursor)
            val _cursorIndexOfSeasonCount = d_2.C("group_order", _cursor)
            val _cursorIndexOfTmdbId = d_2.C("tmdb_id", _cursor)
            val _cursorIndexOfImdbId = d_2.C("nomSerie", _cursor)
            val _cursorIndexOfWatchedEpisodes = d_2.C("saisonN", _cursor)
            val _cursorIndexOfTotalEpisodes = d_2.C("episodeN", _cursor)
            val _cursorIndexOfDateSortie = d_2.C("titreEpisode", _cursor)
            val _cursorIndexOfGenres = d_2.C("genres", _cursor)
            val _cursorIndexOfNextAiringAt = d_2.C("dateSortie", _cursor)
            val _cursorIndexOfStatut = d_2.C("dureeEpisode", _cursor)
            val _cursorIndexOfLastAiredAt = d_2.C("acteurs", _cursor)
            val _cursorIndexOfNextEpisodeLabel = d_2.C("realisateur", _cursor)
            // The list is presized to the row count; with no rows it stays empty.
            val _result = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = com.albevo.wave_iptv.SerieEntity()
                val _tmpSeriesId: Int
                _tmpSeriesId = _cursor.getInt(_cursorIndexOfId)
                _item.seriesId = _tmpSeriesId
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                }
                _item.title = _tmpTitle
                // coverUrl comes from the urlStream column.
                val _tmpCoverUrl: String?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpCoverUrl = null
                } else {
                    _tmpCoverUrl = _cursor.getString(_cursorIndexOfPlaylistId)
                }
                _item.coverUrl = _tmpCoverUrl
                // playlistId comes from the userId column, and addedAt from the playlistId column.
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfUserId)
                _item.playlistId = _tmpPlaylistId
                val _tmpAddedAt: Long
                _tmpAddedAt = _cursor.getLong(_cursorIndexOfPlaylistId_1)
                _item.addedAt = _tmpAddedAt
                val _tmpLastWatchedAt: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedAt)) {
                    _tmpLastWatchedAt = null
                } else {
                    _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt)
                }
                _item.lastWatchedAt = _tmpLastWatchedAt
                // tvgId comes from logoUrl, genre from description, plot from note, and
                // releaseYear from idGroupe.
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfCoverUrl)
                }
                _item.tvgId = _tmpTvgId
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                }
                _item.groupTitle = _tmpGroupTitle
                val _tmpGenre: String?
                if (_cursor.isNull(_cursorIndexOfGenre)) {
                    _tmpGenre = null
                } else {
                    _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
                }
                _item.genre = _tmpGenre
                val _tmpPlot: String?
                if (_cursor.isNull(_cursorIndexOfPlot)) {
                    _tmpPlot = null
                } else {
                    _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
                }
                _item.plot = _tmpPlot
                // getInt and getLong on a NULL column return 0 on Android cursors, so these
                // non-null fields read NULL as 0 rather than failing.
                val _tmpReleaseYear: Int
                _tmpReleaseYear = _cursor.getInt(_cursorIndexOfReleaseYear)
                _item.releaseYear = _tmpReleaseYear
                val _tmpWatchedPosition: Long
                _tmpWatchedPosition = _cursor.getLong(_cursorIndexOfWatchedPosition)
                _item.watchedPosition = _tmpWatchedPosition
                val _tmpDuration: Long
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
                _item.duration = _tmpDuration
                // cast comes from tvgId, and director from qualite.
                val _tmpCast: String?
                if (_cursor.isNull(_cursorIndexOfCast)) {
                    _tmpCast = null
                } else {
                    _tmpCast = _cursor.getString(_cursorIndexOfCast)
                }
                _item.cast = _tmpCast
                val _tmpDirector: String?
                if (_cursor.isNull(_cursorIndexOfDirector)) {
                    _tmpDirector = null
                } else {
                    _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
                }
                _item.director = _tmpDirector
                // Any nonzero value in isWatched becomes true; for example, 2 maps to true and 0
                // to false.
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsFavorite)
                val _tmpIsFavorite: Boolean
                _tmpIsFavorite = _tmp != 0
                _item.isFavorite = _tmpIsFavorite
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _item.backdropUrl = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.trailerUrl = _tmpTrailerUrl
                // seasonCount comes from dateAjout, country from extension, rating from
                // category_id, and episodeCount from group_order.
                val _tmpSeasonCount: Int
                _tmpSeasonCount = _cursor.getInt(_cursorIndexOfAddedAt)
                _item.seasonCount = _tmpSeasonCount
                val _tmpCountry: String?
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                    _tmpCountry = null
                } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfCountry)
                }
                _item.country = _tmpCountry
                val _tmpRating: String?
                if (_cursor.isNull(_cursorIndexOfRating)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _cursor.getString(_cursorIndexOfRating)
                }
                _item.rating = _tmpRating
                val _tmpEpisodeCount: Int
                _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfSeasonCount)
                _item.episodeCount = _tmpEpisodeCount
                val _tmpTmdbId: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmpTmdbId = null
                } else {
                    _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId)
                }
                // The tmdb_id column goes through setSanitizedValue, while tmdbId itself is filled
                // from titreEpisode further down.
                _item.setSanitizedValue( _tmpTmdbId)
                val _tmpImdbId: String?
                if (_cursor.isNull(_cursorIndexOfImdbId)) {
                    _tmpImdbId = null
                } else {
                    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
                }
                _item.imdbId = _tmpImdbId
                val _tmpWatchedEpisodes: Int
                _tmpWatchedEpisodes = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
                _item.watchedEpisodes = _tmpWatchedEpisodes
                val _tmpTotalEpisodes: Int
                _tmpTotalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
                _item.totalEpisodes = _tmpTotalEpisodes
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie)
                }
                // originalTitle comes from genres, studio from dateSortie, sortOrder from
                // dureeEpisode, lastEpisodeTitle from acteurs, and lastEpisodeUrl from
                // realisateur.
                _item.tmdbId = _tmpDateSortie
                val _tmpGenres: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres)
                }
                _item.originalTitle = _tmpGenres
                val _tmpNextAiringAt: String?
                if (_cursor.isNull(_cursorIndexOfNextAiringAt)) {
                    _tmpNextAiringAt = null
                } else {
                    _tmpNextAiringAt = _cursor.getString(_cursorIndexOfNextAiringAt)
                }
                _item.studio = _tmpNextAiringAt
                val _tmpStatut: Int
                _tmpStatut = _cursor.getInt(_cursorIndexOfStatut)
                _item.sortOrder = _tmpStatut
                val _tmpLastAiredAt: String?
                if (_cursor.isNull(_cursorIndexOfLastAiredAt)) {
                    _tmpLastAiredAt = null
                } else {
                    _tmpLastAiredAt = _cursor.getString(_cursorIndexOfLastAiredAt)
                }
                _item.lastEpisodeTitle = _tmpLastAiredAt
                val _tmpNextEpisodeLabel: String?
                if (_cursor.isNull(_cursorIndexOfNextEpisodeLabel)) {
                    _tmpNextEpisodeLabel = null
                } else {
                    _tmpNextEpisodeLabel = _cursor.getString(_cursorIndexOfNextEpisodeLabel)
                }
                _item.lastEpisodeUrl = _tmpNextEpisodeLabel
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The work in LoadGroupsLambda runs on Dispatchers.IO, so blocking queries stay off the
     * caller's thread, and the caller suspends until it finishes.
     */
    suspend fun searchSeries(
        userId: Long,
        playlistId: Long,
        query: String
    ): Any {
        return withContext(Dispatchers.IO, LoadGroupsLambda(this, userId, playlistId, query, null))
    }

    /**
     * nameFilter is bound unchanged to all three LIKE slots, so the caller supplies any wildcards.
     * For example, "%news%" matches inside nom, nomSerie or description, while "news" matches a
     * whole value only. SQLite LIKE ignores ASCII case by default.
     */
    override fun findByNameFilter(nameFilter: String, userId: Long, limit: Int, playlistId: Long): ArrayList<com.albevo.wave_iptv.SerieEntity> {
        // Newest rows by dateAjout come first. OFFSET is always bound to 0, so this returns only
        // the first page of up to limit rows.
        val _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR nomSerie LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        // The count of 7 must equal the number of ? placeholders in the SQL.
        val _statement = y_2.d(7, _sql)
        var _argIndex = 1
        _statement.t(_argIndex, userId)
        _argIndex = 2
        _statement.t(_argIndex, playlistId)
        _argIndex = 3
        _statement.j(_argIndex, nameFilter)
        _argIndex = 4
        _statement.j(_argIndex, nameFilter)
        _argIndex = 5
        _statement.j(_argIndex, nameFilter)
        _argIndex = 6
        // SQLite treats a negative LIMIT as no upper bound, so limit = -1 returns every match.
        _statement.t(_argIndex, limit.toLong())
        _argIndex = 7
        _statement.t(_argIndex, 0)
        (database as AppDatabase_Impl).b()
        val _cursor = l_2.N(database as AppDatabase_Impl, _statement, false)
        try {
            val _cursorIndexOfId = d_2.C("id", _cursor)
            val _cursorIndexOfTitle = d_2.C("nom", _cursor)
            val _cursorIndexOfPlaylistId = d_2.C("urlStream", _cursor)
            val _cursorIndexOfUserId = d_2.C("userId", _cursor)
            val _cursorIndexOfPlaylistId_1 = d_2.C("playlistId", _cursor)
            val _cursorIndexOfLastWatchedAt = d_2.C("groupId", _cursor)
            val _cursorIndexOfCoverUrl = d_2.C("logoUrl", _cursor)
            val _cursorIndexOfGroupTitle = d_2.C("groupe", _cursor)
            val _cursorIndexOfGenre = d_2.C("description", _cursor)
            val _cursorIndexOfPlot = d_2.C("note", _cursor)
            val _cursorIndexOfReleaseYear = d_2.C("idGroupe", _cursor)
            val _cursorIndexOfWatchedPosition = d_2.C("episodeProgress", _cursor)
            val _cursorIndexOfDuration = d_2.C("episodeDuration", _cursor)
            val _cursorIndexOfCast = d_2.C("tvgId", _cursor)
            val _cursorIndexOfDirector = d_2.C("qualite", _cursor)
            val _cursorIndexOfIsFavorite = d_2.C("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl = d_2.C("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl = d_2.C("trailerUrl", _cursor)
            val _cursorIndexOfAddedAt = d_2.C("dateAjout", _cursor)
            val _cursorIndexOfCountry = d_2.C("extension", _cursor)
            val _cursorIndexOfRating = d_2.C("category_id", _cursor)
            val _cursorIndexOfSeasonCount = d_2.C("group_order", _cursor)
            val _cursorIndexOfTmdbId = d_2.C("tmdb_id", _cursor)
            val _cursorIndexOfImdbId = d_2.C("nomSerie", _cursor)
            val _cursorIndexOfWatchedEpisodes = d_2.C("saisonN", _cursor)
            val _cursorIndexOfTotalEpisodes = d_2.C("episodeN", _cursor)
            val _cursorIndexOfDateSortie = d_2.C("titreEpisode", _cursor)
            val _cursorIndexOfGenres = d_2.C("genres", _cursor)
            val _cursorIndexOfNextAiringAt = d_2.C("dateSortie", _cursor)
            val _cursorIndexOfStatut = d_2.C("dureeEpisode", _cursor)
            val _cursorIndexOfLastAiredAt = d_2.C("acteurs", _cursor)
            val _cursorIndexOfNextEpisodeLabel = d_2.C("realisateur", _cursor)
            // The mapping below must match findAllForProfile column for column; the two are
            // separate copies.
            val _result = ArrayList<com.albevo.wave_iptv.SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                val _tmpSeriesId: Int
                _tmpSeriesId = _cursor.getInt(_cursorIndexOfId)
                _item.seriesId = _tmpSeriesId
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                }
                _item.title = _tmpTitle
                val _tmpCoverUrl: String?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpCoverUrl = null
                } else {
                    _tmpCoverUrl = _cursor.getString(_cursorIndexOfPlaylistId)
                }
                _item.coverUrl = _tmpCoverUrl
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfUserId)
                _item.playlistId = _tmpPlaylistId
                val _tmpAddedAt: Long
                _tmpAddedAt = _cursor.getLong(_cursorIndexOfPlaylistId_1)
                _item.addedAt = _tmpAddedAt
                val _tmpLastWatchedAt: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedAt)) {
                    _tmpLastWatchedAt = null
                } else {
                    _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt)
                }
                _item.lastWatchedAt = _tmpLastWatchedAt
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfCoverUrl)
                }
                _item.tvgId = _tmpTvgId
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                }
                _item.groupTitle = _tmpGroupTitle
                val _tmpGenre: String?
                if (_cursor.isNull(_cursorIndexOfGenre)) {
                    _tmpGenre = null
                } else {
                    _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
                }
                _item.genre = _tmpGenre
                val _tmpPlot: String?
                if (_cursor.isNull(_cursorIndexOfPlot)) {
                    _tmpPlot = null
                } else {
                    _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
                }
                _item.plot = _tmpPlot
                val _tmpReleaseYear: Int
                _tmpReleaseYear = _cursor.getInt(_cursorIndexOfReleaseYear)
                _item.releaseYear = _tmpReleaseYear
                val _tmpWatchedPosition: Long
                _tmpWatchedPosition = _cursor.getLong(_cursorIndexOfWatchedPosition)
                _item.watchedPosition = _tmpWatchedPosition
                val _tmpDuration: Long
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
                _item.duration = _tmpDuration
                val _tmpCast: String?
                if (_cursor.isNull(_cursorIndexOfCast)) {
                    _tmpCast = null
                } else {
                    _tmpCast = _cursor.getString(_cursorIndexOfCast)
                }
                _item.cast = _tmpCast
                val _tmpDirector: String?
                if (_cursor.isNull(_cursorIndexOfDirector)) {
                    _tmpDirector = null
                } else {
                    _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
                }
                _item.director = _tmpDirector
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsFavorite)
                val _tmpIsFavorite: Boolean
                _tmpIsFavorite = _tmp != 0
                _item.isFavorite = _tmpIsFavorite
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _item.backdropUrl = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.trailerUrl = _tmpTrailerUrl
                // Unlike the copy above, several non-null fields are assigned directly, with the
                // same NULL-as-0 behaviour.
                _item.seasonCount = _cursor.getInt(_cursorIndexOfAddedAt)
                val _tmpCountry: String?
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                    _tmpCountry = null
                } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfCountry)
                }
                _item.country = _tmpCountry
                val _tmpRating: String?
                if (_cursor.isNull(_cursorIndexOfRating)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _cursor.getString(_cursorIndexOfRating)
                }
                _item.rating = _tmpRating
                _item.episodeCount = _cursor.getInt(_cursorIndexOfSeasonCount)
                val _tmpTmdbId: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmpTmdbId = null
                } else {
                    _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId)
                }
                _item.setSanitizedValue( _tmpTmdbId)
                val _tmpImdbId: String?
                if (_cursor.isNull(_cursorIndexOfImdbId)) {
                    _tmpImdbId = null
                } else {
                    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
                }
                _item.imdbId = _tmpImdbId
                _item.watchedEpisodes = _cursor.getInt(_cursorIndexOfWatchedEpisodes)
                _item.totalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie)
                }
                _item.tmdbId = _tmpDateSortie
                val _tmpGenres: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres)
                }
                _item.originalTitle = _tmpGenres
                val _tmpNextAiringAt: String?
                if (_cursor.isNull(_cursorIndexOfNextAiringAt)) {
                    _tmpNextAiringAt = null
                } else {
                    _tmpNextAiringAt = _cursor.getString(_cursorIndexOfNextAiringAt)
                }
                _item.studio = _tmpNextAiringAt
                _item.sortOrder = _cursor.getInt(_cursorIndexOfStatut)
                val _tmpLastAiredAt: String?
                if (_cursor.isNull(_cursorIndexOfLastAiredAt)) {
                    _tmpLastAiredAt = null
                } else {
                    _tmpLastAiredAt = _cursor.getString(_cursorIndexOfLastAiredAt)
                }
                _item.lastEpisodeTitle = _tmpLastAiredAt
                val _tmpNextEpisodeLabel: String?
                if (_cursor.isNull(_cursorIndexOfNextEpisodeLabel)) {
                    _tmpNextEpisodeLabel = null
                } else {
                    _tmpNextEpisodeLabel = _cursor.getString(_cursorIndexOfNextEpisodeLabel)
                }
                _item.lastEpisodeUrl = _tmpNextEpisodeLabel
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * When several rows share the id, only the first is used. With no row the result is null.
     */
    override fun getPlaylist(playlistId: Long): PlaylistEntity? {
        val _sql = "SELECT * FROM playlists WHERE playlistId = ?"
        val _statement = y_2.d(1, _sql)
        var _argIndex = 1
        _statement.t(_argIndex, playlistId)
        (database as AppDatabase_Impl).b()
        val _cursor = l_2.N(database as AppDatabase_Impl, _statement, false)
        try {
            val _cursorIndexOfPlaylistId = d_2.C("playlistId", _cursor)
            val _cursorIndexOfUserOwnerId = d_2.C("userOwnerId", _cursor)
            val _cursorIndexOfName = d_2.C("name", _cursor)
            val _cursorIndexOfType = d_2.C("type", _cursor)
            val _cursorIndexOfServerUrl = d_2.C("serverUrl", _cursor)
            val _cursorIndexOfUsername = d_2.C("username", _cursor)
            val _cursorIndexOfPassword = d_2.C("password", _cursor)
            // isActive follows the same rule as other flags: any nonzero value is true.
            val _cursorIndexOfIsActive = d_2.C("isActive", _cursor)
            val _cursorIndexOfDisplayOrder = d_2.C("displayOrder", _cursor)
            val _cursorIndexOfAddedDate = d_2.C("addedDate", _cursor)
            val _cursorIndexOfLastUpdateDate = d_2.C("lastUpdateDate", _cursor)
            val _cursorIndexOfEpgUrl = d_2.C("epgUrl", _cursor)
            val _result: com.albevo.wave_iptv.entity.PlaylistEntity?
            if (_cursor.moveToFirst()) {
                _result = com.albevo.wave_iptv.entity.PlaylistEntity()
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.playlistId = _tmpPlaylistId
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
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsActive)
                val _tmpIsActive: Boolean
                _tmpIsActive = _tmp != 0
                _result.isActive = _tmpIsActive
                val _tmpDisplayOrder: Int
                _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder)
                _result.displayOrder = _tmpDisplayOrder
                // A NULL date reaches AppUtils.toDate as null rather than 0, so an absent date is
                // distinguishable from the epoch.
                val _tmpAddedDate: java.util.Date?
                val _tmp_1: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                _tmpAddedDate = AppUtils.toDate(_tmp_1)
                _result.addedDate = _tmpAddedDate
                val _tmpLastUpdateDate: java.util.Date?
                val _tmp_2: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _tmpLastUpdateDate = AppUtils.toDate(_tmp_2)
                _result.lastUpdateDate = _tmpLastUpdateDate
                val _tmpEpgUrl: String?
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _tmpEpgUrl = null
                } else {
                    _tmpEpgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
                }
                _result.epgUrl = _tmpEpgUrl
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * This is keyset paging by id: pass the last id of the previous page as afterId, starting
     * below the smallest id. For example, a page ending at id 4172 is followed by a call with
     * afterId 4172. A page with fewer than 2000 rows is the last.
     */
    override fun findByProfileAndId(userId: Long, playlistId: Long, afterId: Long): ArrayList<app.ui.SerieRow> {
        val _sql = "SELECT id, userId, playlistId, groupId, nomSerie, nom, description, acteurs, realisateur FROM series WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?"
        val _statement = y_2.d(4, _sql)
        var _argIndex = 1
        _statement.t(_argIndex, userId)
        _argIndex = 2
        _statement.t(_argIndex, playlistId)
        _argIndex = 3
        _statement.t(_argIndex, afterId)
        _argIndex = 4
        // The page size is fixed at 2000 and cannot be changed by the caller.
        _statement.t(_argIndex, 2000)
        (database as AppDatabase_Impl).b()
        val _cursor = l_2.N(database as AppDatabase_Impl, _statement, false)
        try {
            // These positions follow the SELECT list order exactly, so reordering or adding
            // columns there requires renumbering here.
            val _cursorIndexOfId = 0
            val _cursorIndexOfUserId = 1
            val _cursorIndexOfPlaylistId = 2
            val _cursorIndexOfGroupId = 3
            val _cursorIndexOfNomSerie = 4
            val _cursorIndexOfNom = 5
            val _cursorIndexOfDescription = 6
            val _cursorIndexOfActeurs = 7
            val _cursorIndexOfRealisateur = 8
            val _result = ArrayList<app.ui.SerieRow>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = app.ui.SerieRow()
                val _tmpId: Int
                _tmpId = _cursor.getInt(_cursorIndexOfId)
                _item.id = _tmpId
                val _tmpUserId: Long
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                _item.userId = _tmpUserId
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.playlistId = _tmpPlaylistId
                // groupId is the only column in this query checked for NULL. The string columns
                // are read with getString directly.
                val _tmpGroupId: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _item.groupId = _tmpGroupId
                _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie)
                _item.nom = _cursor.getString(_cursorIndexOfNom)
                _item.description = _cursor.getString(_cursorIndexOfDescription)
                _item.acteurs = _cursor.getString(_cursorIndexOfActeurs)
                _item.realisateur = _cursor.getString(_cursorIndexOfRealisateur)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
