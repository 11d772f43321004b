package app.dao

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.preference.PreferenceManager
import android.transition.TransitionInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.h2_2

import com.apollogroup.tvplayer.R
import com.google.crypto.tink.shaded.protobuf.p_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import app.proto.KeysetMessage
import app.proto.KeysetMessageBuilder

import app.ui.ChannelHistoryManager
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.ui.PlaylistStatement
import app.contenthash.UserDataStatement

import app.sync.StringUtils

import java.io.ByteArrayInputStream
import java.io.CharConversionException
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.LinkedHashMap

import app.contenthash.CleanupStatement
import app.ui.SqlStatementProvider
import app.persistence.RoomDatabase
import app.persistence.RoomSQLiteQuery
import app.crypto.ProviderHolder
import app.util.AppUtils
import app.support.CommonUtils
import app.transition.Dispatcher
import app.security.KeysetEditor
import app.database.CursorColumns
import app.database.DbUtil
import app.source.ResourceSource

/**
 * Every field is typed Any? and each constructor fills it with something different, so what a
 * field holds depends on which constructor built the instance. Read the constructor before casting
 * a field.
 */
class SerieDaoImpl : SerieDao, PlaylistDao, ResourceSource {

    /**
     * The query methods cast this field to AppDatabase_Impl. An instance whose __db holds anything
     * else fails with ClassCastException in getPlaylistsForUser, countPlaylists and
     * findByGroupAndTitle.
     */
    var `__db`: Any? = null

    /**
     * __getRelocatedTypefaceStyles casts this field to GroupDao. Only an instance built from an
     * AppDatabase, which stores getGroupDao() here, can serve that lookup.
     */
    var `__itemAdapter`: Any? = null

    var `__deleteAdapterOfSeriesEntity`: Any? = null

    var `__updateAdapterOfSeriesEntity`: Any? = null

    var `__privateKeysetName`: Any? = null

    var `__updateAdapterOfGroupEntity`: Any? = null

    var `runTaskGroup`: Any? = null

    /**
     * Both views are required. Passing null for either throws IllegalArgumentException, and no
     * transition or scene is created.
     */
    public constructor(dialogRoot: ViewGroup?, dialogView: View?) {
        // This assignment runs before the null check, so a failed construction has already built a
        // ChannelHistoryManager.
        this.runTaskGroup = ChannelHistoryManager(this, 4)
        if (dialogRoot == null || dialogView == null) {
            throw IllegalArgumentException("Views may not be null")
        }
        this.`__db` = dialogRoot
        this.`__itemAdapter` = dialogView
        // Both transitions are inflated through the root view's context, so they resolve resources
        // the same way the views do.
        `__deleteAdapterOfSeriesEntity` = TransitionInflater.from(dialogRoot.getContext()).inflateTransition(R.transition.lb_title_out)
        `__updateAdapterOfSeriesEntity` = TransitionInflater.from(dialogRoot.getContext()).inflateTransition(R.transition.lb_title_in)
        // Two scenes are created on the same root, told apart only by the second argument given to
        // h2_2.
        `__privateKeysetName` = Dispatcher.createScene(dialogRoot, h2_2(this, 0))
        this.`__updateAdapterOfGroupEntity` = Dispatcher.createScene(dialogRoot, h2_2(this, 1))
    }

    /**
     * Every field stays null. Calling any query or the group lookup on such an instance fails on
     * the first cast.
     */
    public constructor() {
    }

    /**
     * Each field takes a DAO from the database. This is the constructor whose __itemAdapter works
     * with the group-name lookup.
     */
    public constructor(database: AppDatabase) {
        this.`__db` = database
        this.`__itemAdapter` = database.getGroupDao()
        this.`__deleteAdapterOfSeriesEntity` = database.getCustomGroupEntryDao()
        this.`__updateAdapterOfSeriesEntity` = database.getFilmDao()
        this.`__privateKeysetName` = database.getSerieDao()
        this.`__updateAdapterOfGroupEntity` = database.getChaineTVDao()
        this.runTaskGroup = database.getPlaylistDao()
    }

    public constructor(`__db`: AppDatabase_Impl, delegateNotifier: Int) {
        // The value 4 selects the first set of statement objects. Every other value selects the
        // second set.
        when (delegateNotifier) {
            4 -> {
                // Both branches store the same database, so the query methods work whichever
                // branch ran.
                this.`__db` = `__db`
                this.`__itemAdapter` = ChannelInsertAdapter(`__db`, 21)
                ChannelUpdateAdapter(`__db`, 19)
                this.`__deleteAdapterOfSeriesEntity` = ChannelUpdateAdapter(`__db`, 20)
                this.`__updateAdapterOfSeriesEntity` = SqlStatementProvider(`__db`, 27)
                this.`__privateKeysetName` = SqlStatementProvider(`__db`, 28)
                this.`__updateAdapterOfGroupEntity` = SqlStatementProvider(`__db`, 29)
                this.runTaskGroup = CleanupStatement(`__db`, 0)
            }
            else -> {
                this.`__db` = `__db`
                this.`__itemAdapter` = ChannelInsertAdapter(`__db`, 5)
                ChannelUpdateAdapter(`__db`, 6)
                this.`__deleteAdapterOfSeriesEntity` = ChannelUpdateAdapter(`__db`, 7)
                this.`__updateAdapterOfSeriesEntity` = PlaylistStatement(`__db`, 2)
                PlaylistStatement(`__db`, 3)
                PlaylistStatement(`__db`, 4)
                PlaylistStatement(`__db`, 5)
                PlaylistStatement(`__db`, 6)
                this.`__privateKeysetName` = PlaylistStatement(`__db`, 7)
                this.`__updateAdapterOfGroupEntity` = UserDataStatement(`__db`, 29)
                PlaylistStatement(`__db`, 0)
                this.runTaskGroup = PlaylistStatement(`__db`, 1)
            }
        }
    }

    public companion object {
        // Maps the current cursor row to a SerieEntity, skipping columns the cursor does not contain.
        @JvmStatic
        fun __getCurrentElevatedTitle(cursor: Cursor): SerieEntity {
            // Column names do not match the property names: "nom" feeds title, "urlStream" feeds
            // coverUrl, and so on. findByGroupAndTitle uses exactly this pairing, so change both
            // together or the two read paths will disagree.
            val _cursorIndexOfId: Int = CursorColumns.columnIndex("id", cursor)
            val _cursorIndexOfTitle: Int = CursorColumns.columnIndex("nom", cursor)
            val _cursorIndexOfCoverUrl: Int = CursorColumns.columnIndex("urlStream", cursor)
            val _cursorIndexOfPlaylistId: Int = CursorColumns.columnIndex("userId", cursor)
            val _cursorIndexOfAddedAt: Int = CursorColumns.columnIndex("playlistId", cursor)
            val _cursorIndexOfLastWatchedAt: Int = CursorColumns.columnIndex("groupId", cursor)
            val _cursorIndexOfTvgId: Int = CursorColumns.columnIndex("logoUrl", cursor)
            val _cursorIndexOfGroupTitle: Int = CursorColumns.columnIndex("groupe", cursor)
            val _cursorIndexOfGenre: Int = CursorColumns.columnIndex("description", cursor)
            val _cursorIndexOfPlot: Int = CursorColumns.columnIndex("note", cursor)
            val _cursorIndexOfReleaseYear: Int = CursorColumns.columnIndex("idGroupe", cursor)
            val _cursorIndexOfWatchedPosition: Int = CursorColumns.columnIndex("episodeProgress", cursor)
            val _cursorIndexOfDuration: Int = CursorColumns.columnIndex("episodeDuration", cursor)
            val _cursorIndexOfCast: Int = CursorColumns.columnIndex("tvgId", cursor)
            val _cursorIndexOfDirector: Int = CursorColumns.columnIndex("qualite", cursor)
            val _cursorIndexOfFavorite: Int = CursorColumns.columnIndex("isWatched", cursor)
            val _cursorIndexOfRating: Int = CursorColumns.columnIndex("backdropUrl", cursor)
            val _cursorIndexOfCountry: Int = CursorColumns.columnIndex("trailerUrl", cursor)
            val _cursorIndexOfSeasonCount: Int = CursorColumns.columnIndex("dateAjout", cursor)
            val _cursorIndexOfBackdropUrl: Int = CursorColumns.columnIndex("extension", cursor)
            val _cursorIndexOfTrailerUrl: Int = CursorColumns.columnIndex("category_id", cursor)
            val _cursorIndexOfEpisodeCount: Int = CursorColumns.columnIndex("group_order", cursor)
            val _cursorIndexOfTmdbId: Int = CursorColumns.columnIndex("tmdb_id", cursor)
            val _cursorIndexOfImdbId: Int = CursorColumns.columnIndex("nomSerie", cursor)
            val _cursorIndexOfWatchedEpisodes: Int = CursorColumns.columnIndex("saisonN", cursor)
            val _cursorIndexOfTotalEpisodes: Int = CursorColumns.columnIndex("episodeN", cursor)
            val _cursorIndexOfLastEpisodeTitle: Int = CursorColumns.columnIndex("titreEpisode", cursor)
            val _cursorIndexOfLastEpisodeUrl: Int = CursorColumns.columnIndex("genres", cursor)
            val _cursorIndexOfOriginalTitle: Int = CursorColumns.columnIndex("dateSortie", cursor)
            val _cursorIndexOfStudio: Int = CursorColumns.columnIndex("dureeEpisode", cursor)
            val _cursorIndexOfSortOrder: Int = CursorColumns.columnIndex("acteurs", cursor)
            val _cursorIndexOfTotalEpisodes1: Int = CursorColumns.columnIndex("realisateur", cursor)
            val _result: SerieEntity = SerieEntity()
            // This one scratch variable is reused by several text columns. Each block sets it
            // before reading it, so no value carries over from one column to the next.
            var _tmp: String?
            if (_cursorIndexOfId != -1) {
                _result.seriesId = cursor.getInt(_cursorIndexOfId)
            }
            if (_cursorIndexOfTitle != -1) {
                if (cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null
                } else {
                    _result.title = cursor.getString(_cursorIndexOfTitle)
                }
            }
            if (_cursorIndexOfCoverUrl != -1) {
                if (cursor.isNull(_cursorIndexOfCoverUrl)) {
                    _result.coverUrl = null
                } else {
                    _result.coverUrl = cursor.getString(_cursorIndexOfCoverUrl)
                }
            }
            if (_cursorIndexOfPlaylistId != -1) {
                _result.playlistId = cursor.getLong(_cursorIndexOfPlaylistId)
            }
            if (_cursorIndexOfAddedAt != -1) {
                _result.addedAt = cursor.getLong(_cursorIndexOfAddedAt)
            }
            if (_cursorIndexOfLastWatchedAt != -1) {
                if (cursor.isNull(_cursorIndexOfLastWatchedAt)) {
                    _result.lastWatchedAt = null
                } else {
                    _result.lastWatchedAt = cursor.getLong(_cursorIndexOfLastWatchedAt)
                }
            }
            if (_cursorIndexOfTvgId != -1) {
                if (cursor.isNull(_cursorIndexOfTvgId)) {
                    _result.tvgId = null
                } else {
                    _result.tvgId = cursor.getString(_cursorIndexOfTvgId)
                }
            }
            if (_cursorIndexOfGroupTitle != -1) {
                if (cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _result.groupTitle = null
                } else {
                    _result.groupTitle = cursor.getString(_cursorIndexOfGroupTitle)
                }
            }
            if (_cursorIndexOfGenre != -1) {
                if (cursor.isNull(_cursorIndexOfGenre)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfGenre)
                }
                _result.genre = _tmp
            }
            if (_cursorIndexOfPlot != -1) {
                if (cursor.isNull(_cursorIndexOfPlot)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfPlot)
                }
                _result.plot = _tmp
            }
            if (_cursorIndexOfReleaseYear != -1) {
                _result.releaseYear = cursor.getInt(_cursorIndexOfReleaseYear)
            }
            if (_cursorIndexOfWatchedPosition != -1) {
                _result.watchedPosition = cursor.getLong(_cursorIndexOfWatchedPosition)
            }
            if (_cursorIndexOfDuration != -1) {
                _result.duration = cursor.getLong(_cursorIndexOfDuration)
            }
            if (_cursorIndexOfCast != -1) {
                if (cursor.isNull(_cursorIndexOfCast)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfCast)
                }
                _result.cast = _tmp
            }
            if (_cursorIndexOfDirector != -1) {
                if (cursor.isNull(_cursorIndexOfDirector)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfDirector)
                }
                _result.director = _tmp
            }
            if (_cursorIndexOfFavorite != -1) {
                val _tmpFavorite: Int = cursor.getInt(_cursorIndexOfFavorite)
                // Any nonzero stored value counts as true. For example, 1 or 2 gives favorite =
                // true and 0 gives false.
                _result.favorite = _tmpFavorite != 0
            }
            if (_cursorIndexOfRating != -1) {
                if (cursor.isNull(_cursorIndexOfRating)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfRating)
                }
                _result.rating = _tmp
            }
            if (_cursorIndexOfCountry != -1) {
                if (cursor.isNull(_cursorIndexOfCountry)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfCountry)
                }
                _result.country = _tmp
            }
            if (_cursorIndexOfSeasonCount != -1) {
                _result.seasonCount = cursor.getInt(_cursorIndexOfSeasonCount)
            }
            if (_cursorIndexOfBackdropUrl != -1) {
                if (cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _result.backdropUrl = _tmp
            }
            if (_cursorIndexOfTrailerUrl != -1) {
                if (cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _result.trailerUrl = _tmp
            }
            if (_cursorIndexOfEpisodeCount != -1) {
                _result.episodeCount = cursor.getInt(_cursorIndexOfEpisodeCount)
            }
            if (_cursorIndexOfTmdbId != -1) {
                if (cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmp = null
                } else {
                    _tmp = cursor.getString(_cursorIndexOfTmdbId)
                }
                // tmdb_id goes through setSanitizedValue, unlike the other text columns, which are
                // assigned directly.
                _result.setSanitizedValue(_tmp)
            }
            if (_cursorIndexOfImdbId != -1) {
                if (cursor.isNull(_cursorIndexOfImdbId)) {
                    _result.imdbId = null
                } else {
                    _result.imdbId = cursor.getString(_cursorIndexOfImdbId)
                }
            }
            if (_cursorIndexOfWatchedEpisodes != -1) {
                _result.watchedEpisodes = cursor.getInt(_cursorIndexOfWatchedEpisodes)
            }
            if (_cursorIndexOfTotalEpisodes != -1) {
                _result.totalEpisodes = cursor.getInt(_cursorIndexOfTotalEpisodes)
            }
            // titreEpisode feeds tmdbId here, while tmdb_id went through setSanitizedValue above.
            // Keep this pairing in step with findByGroupAndTitle.
            if (_cursorIndexOfLastEpisodeTitle != -1) {
                if (cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
                    _result.tmdbId = null
                } else {
                    _result.tmdbId = cursor.getString(_cursorIndexOfLastEpisodeTitle)
                }
            }
            if (_cursorIndexOfLastEpisodeUrl != -1) {
                if (cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
                    _result.originalTitle = null
                } else {
                    _result.originalTitle = cursor.getString(_cursorIndexOfLastEpisodeUrl)
                }
            }
            if (_cursorIndexOfOriginalTitle != -1) {
                if (cursor.isNull(_cursorIndexOfOriginalTitle)) {
                    _result.studio = null
                } else {
                    _result.studio = cursor.getString(_cursorIndexOfOriginalTitle)
                }
            }
            if (_cursorIndexOfStudio != -1) {
                _result.sortOrder = cursor.getInt(_cursorIndexOfStudio)
            }
            if (_cursorIndexOfSortOrder != -1) {
                if (cursor.isNull(_cursorIndexOfSortOrder)) {
                    _result.lastEpisodeTitle = null
                } else {
                    _result.lastEpisodeTitle = cursor.getString(_cursorIndexOfSortOrder)
                }
            }
            if (_cursorIndexOfTotalEpisodes1 != -1) {
                if (cursor.isNull(_cursorIndexOfTotalEpisodes1)) {
                    _result.lastEpisodeUrl = null
                } else {
                    _result.lastEpisodeUrl = cursor.getString(_cursorIndexOfTotalEpisodes1)
                }
            }
            return _result
        }

        // Resolves a group's display name by id (cached per id), falling back to the given name.
        @JvmStatic
        fun `__getRelocatedTypefaceStyles`(
            dao: SerieDaoImpl,
            idGroupe: Long?,
            nomGroupe: String?,
            groupNameCache: LinkedHashMap<Long, String?>
        ): String? {
            // Only a positive id is looked up. For example, idGroupe null, 0 or -3 skips the DAO
            // and goes straight to nomGroupe.
            val mappedName: String? = if (idGroupe != null && idGroupe > 0L) {
                // getOrPut treats a stored null as missing. An id whose group is absent, or whose
                // three names are all null, is looked up again on every call.
                groupNameCache.getOrPut(idGroupe) {
                    (dao.`__itemAdapter` as GroupDao).getGroupById(idGroupe)?.let { group ->
                        group.customName ?: group.originalName ?: group.categoryId
                    }
                }?.takeIf { it.isNotBlank() }
            } else {
                null
            }
            // A blank result counts as missing, even when it came from the cache. For example, a
            // cached "  " for id 7 with nomGroupe "Drama" gives "Drama". A blank nomGroupe gives
            // null.
            return mappedName ?: nomGroupe?.takeIf { it.isNotBlank() }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun `__getRelocatedAppStrings`(context: Context, keysetName: String?, value: String?): ByteArray? {
            // keysetName is required. Only value may be null, and null selects the default
            // preferences.
            if (keysetName == null) {
                throw IllegalArgumentException("keysetName cannot be null")
            }
            val store: SharedPreferences
            // Using the application context means the same preference store is opened whichever
            // component context the caller passed.
            val applicationContext: Context = context.getApplicationContext()
            if (value == null) {
                store = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            } else {
                // Mode 0 is Context.MODE_PRIVATE. value is used as the preferences file name.
                store = applicationContext.getSharedPreferences(value, 0)
            }
            try {
                // A missing key returns null rather than throwing, so callers must handle "no
                // keyset stored".
                val storedValue: String = store.getString(keysetName, null) ?: return null
                return CommonUtils.hexToBytes(storedValue)
            } catch (e: ClassCastException) {
                // Both failures are rethrown as CharConversionException, which is an IOException.
                // Callers therefore handle the single checked type declared by @Throws.
                throw CharConversionException(StringUtils.concat(
                    "can't read keyset; the pref value ",
                    keysetName, " is not a valid hex string"
                ))
            } catch (e: IllegalArgumentException) {
                throw CharConversionException(StringUtils.concat(
                    "can't read keyset; the pref value ",
                    keysetName, " is not a valid hex string"
                ))
            }
        }

        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun `__getRelocatedAppBoolean`(keyset: ByteArray): KeysetEditor {
            // The stream is closed in finally, so it is released even when parsing throws.
            val `is`: ByteArrayInputStream = ByteArrayInputStream(keyset)
            val masterKeysetHandle: KeysetMessage = try {
                // The second argument comes from p_2.a(). Parsing uses whatever that supplies, not
                // a default.
                KeysetMessage.parseFrom(`is`, p_2.a())
            } finally {
                `is`.close()
            }
            val holder: ProviderHolder = ProviderHolder.create(masterKeysetHandle)
            // toBuilder gives a builder seeded with the parsed message's fields, so the returned
            // editor works on that builder, not on the parsed message. The cast needs holder.value
            // to be a KeysetMessage.
            return KeysetEditor((holder.value as KeysetMessage).toBuilder() as KeysetMessageBuilder, 3)
        }
    }

    public override fun getPlaylistsForUser(userId: Long): ArrayList<PlaylistEntity> {
        // Ties are broken twice. For example, two playlists with displayOrder 1 appear newest
        // addedDate first. If addedDate also ties, the higher playlistId comes first.
        val _sql: String = "SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder ASC, addedDate DESC, playlistId DESC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.d(1, _sql)
        var _argIndex: Int = 1
        // Bind positions are 1-based, matching the order of the ? marks in _sql.
        _statement.t(_argIndex, userId)
        val db: RoomDatabase = this.`__db` as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = DbUtil.query(db, _statement, false)
        try {
            // Column indexes are resolved once, before the loop, rather than once per row.
            val _cursorIndexOfPlaylistId: Int = CursorColumns.requiredColumnIndex("playlistId", _cursor)
            val _cursorIndexOfUserOwnerId: Int = CursorColumns.requiredColumnIndex("userOwnerId", _cursor)
            val _cursorIndexOfName: Int = CursorColumns.requiredColumnIndex("name", _cursor)
            val _cursorIndexOfType: Int = CursorColumns.requiredColumnIndex("type", _cursor)
            val _cursorIndexOfServerUrl: Int = CursorColumns.requiredColumnIndex("serverUrl", _cursor)
            val _cursorIndexOfUsername: Int = CursorColumns.requiredColumnIndex("username", _cursor)
            val _cursorIndexOfPassword: Int = CursorColumns.requiredColumnIndex("password", _cursor)
            val _cursorIndexOfIsActive: Int = CursorColumns.requiredColumnIndex("isActive", _cursor)
            val _cursorIndexOfDisplayOrder: Int = CursorColumns.requiredColumnIndex("displayOrder", _cursor)
            val _cursorIndexOfAddedDate: Int = CursorColumns.requiredColumnIndex("addedDate", _cursor)
            val _cursorIndexOfLastUpdateDate: Int = CursorColumns.requiredColumnIndex("lastUpdateDate", _cursor)
            val _cursorIndexOfEpgUrl: Int = CursorColumns.requiredColumnIndex("epgUrl", _cursor)
            // The list is presized to the cursor's row count, so adding every row never grows it.
            val _result: ArrayList<PlaylistEntity> = ArrayList<PlaylistEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: PlaylistEntity = PlaylistEntity()
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId)
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                    _item.serverUrl = null
                } else {
                    _item.serverUrl = _cursor.getString(_cursorIndexOfServerUrl)
                }
                if (_cursor.isNull(_cursorIndexOfUsername)) {
                    _item.username = null
                } else {
                    _item.username = _cursor.getString(_cursorIndexOfUsername)
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _item.password = null
                } else {
                    _item.password = _cursor.getString(_cursorIndexOfPassword)
                }
                // Any nonzero value makes the playlist active. For example, 0 gives false and 1
                // gives true.
                val _tmpIsActive: Int = _cursor.getInt(_cursorIndexOfIsActive)
                _item.isActive = _tmpIsActive != 0
                _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder)
                // A NULL timestamp is passed to AppUtils.fromTimestamp as null, not as 0.
                val _tmpAddedDate: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmpAddedDate = null
                } else {
                    _tmpAddedDate = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                _item.addedDate = AppUtils.fromTimestamp(_tmpAddedDate)
                val _tmpLastUpdateDate: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate = null
                } else {
                    _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _item.lastUpdateDate = AppUtils.fromTimestamp(_tmpLastUpdateDate)
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _item.epgUrl = null
                } else {
                    _item.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed and the statement released on both the return path and any
            // exception thrown while mapping rows.
            _cursor.close()
            _statement.release()
        }
    }

    public override fun countPlaylists(): Int {
        val _sql: String = "SELECT COUNT(*) FROM playlists"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.d(0, _sql)
        val db: RoomDatabase = this.`__db` as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = DbUtil.query(db, _statement, false)
        try {
            val _result: Int
            // The fallback to 0 covers a cursor with no rows. COUNT(*) over an empty table still
            // returns one row holding 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    public override fun findByGroupAndTitle(
        limit: Int,
        query: String?,
        userId: Long
    ): ArrayList<SerieEntity> {
        // LIMIT caps the page, and OFFSET is always bound to 0, so this returns only the first
        // page. For example, limit 20 gives at most the 20 rows with the latest dateAjout.
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND (nom LIKE ? OR nomSerie LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.d(6, _sql)
        var _argIndex: Int = 1
        // Bind order must follow the ? marks: userId, the query for nom, for nomSerie and for
        // description, then limit, then offset.
        _statement.t(_argIndex, userId)
        _argIndex = 2
        // query is bound unchanged, so LIKE wildcards such as % must already be in it. Without
        // them, SQLite LIKE only matches the whole value, ignoring ASCII case.
        _statement.j(_argIndex, query)
        _argIndex = 3
        _statement.j(_argIndex, query)
        _argIndex = 4
        _statement.j(_argIndex, query)
        _argIndex = 5
        // In SQLite a negative LIMIT means no limit, so a negative value returns every matching
        // row.
        _statement.t(_argIndex, limit.toLong())
        _argIndex = 6
        _statement.t(_argIndex, 0L)
        val db: RoomDatabase = this.`__db` as AppDatabase_Impl
        db.b()
        val _cursor: Cursor = DbUtil.query(db, _statement, false)
        try {
            // The column-to-property pairing here must match __getCurrentElevatedTitle.
            val _cursorIndexOfId: Int = CursorColumns.requiredColumnIndex("id", _cursor)
            val _cursorIndexOfTitle: Int = CursorColumns.requiredColumnIndex("nom", _cursor)
            val _cursorIndexOfCoverUrl: Int = CursorColumns.requiredColumnIndex("urlStream", _cursor)
            val _cursorIndexOfPlaylistId: Int = CursorColumns.requiredColumnIndex("userId", _cursor)
            val _cursorIndexOfAddedAt: Int = CursorColumns.requiredColumnIndex("playlistId", _cursor)
            val _cursorIndexOfLastWatchedAt: Int = CursorColumns.requiredColumnIndex("groupId", _cursor)
            val _cursorIndexOfTvgId: Int = CursorColumns.requiredColumnIndex("logoUrl", _cursor)
            val _cursorIndexOfGroupTitle: Int = CursorColumns.requiredColumnIndex("groupe", _cursor)
            val _cursorIndexOfGenre: Int = CursorColumns.requiredColumnIndex("description", _cursor)
            val _cursorIndexOfPlot: Int = CursorColumns.requiredColumnIndex("note", _cursor)
            val _cursorIndexOfReleaseYear: Int = CursorColumns.requiredColumnIndex("idGroupe", _cursor)
            val _cursorIndexOfWatchedPosition: Int = CursorColumns.requiredColumnIndex("episodeProgress", _cursor)
            val _cursorIndexOfDuration: Int = CursorColumns.requiredColumnIndex("episodeDuration", _cursor)
            val _cursorIndexOfCast: Int = CursorColumns.requiredColumnIndex("tvgId", _cursor)
            val _cursorIndexOfDirector: Int = CursorColumns.requiredColumnIndex("qualite", _cursor)
            val _cursorIndexOfFavorite: Int = CursorColumns.requiredColumnIndex("isWatched", _cursor)
            val _cursorIndexOfRating: Int = CursorColumns.requiredColumnIndex("backdropUrl", _cursor)
            val _cursorIndexOfCountry: Int = CursorColumns.requiredColumnIndex("trailerUrl", _cursor)
            val _cursorIndexOfSeasonCount: Int = CursorColumns.requiredColumnIndex("dateAjout", _cursor)
            val _cursorIndexOfBackdropUrl: Int = CursorColumns.requiredColumnIndex("extension", _cursor)
            val _cursorIndexOfTrailerUrl: Int = CursorColumns.requiredColumnIndex("category_id", _cursor)
            val _cursorIndexOfEpisodeCount: Int = CursorColumns.requiredColumnIndex("group_order", _cursor)
            val _cursorIndexOfTmdbId: Int = CursorColumns.requiredColumnIndex("tmdb_id", _cursor)
            val _cursorIndexOfImdbId: Int = CursorColumns.requiredColumnIndex("nomSerie", _cursor)
            val _cursorIndexOfWatchedEpisodes: Int = CursorColumns.requiredColumnIndex("saisonN", _cursor)
            val _cursorIndexOfTotalEpisodes: Int = CursorColumns.requiredColumnIndex("episodeN", _cursor)
            val _cursorIndexOfLastEpisodeTitle: Int = CursorColumns.requiredColumnIndex("titreEpisode", _cursor)
            val _cursorIndexOfLastEpisodeUrl: Int = CursorColumns.requiredColumnIndex("genres", _cursor)
            val _cursorIndexOfOriginalTitle: Int = CursorColumns.requiredColumnIndex("dateSortie", _cursor)
            val _cursorIndexOfStudio: Int = CursorColumns.requiredColumnIndex("dureeEpisode", _cursor)
            val _cursorIndexOfSortOrder: Int = CursorColumns.requiredColumnIndex("acteurs", _cursor)
            val _cursorIndexOfTotalEpisodes1: Int = CursorColumns.requiredColumnIndex("realisateur", _cursor)
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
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
                if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
                    _tmpCoverUrl = null
                } else {
                    _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl)
                }
                _item.coverUrl = _tmpCoverUrl
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.playlistId = _tmpPlaylistId
                val _tmpAddedAt: Long
                _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt)
                _item.addedAt = _tmpAddedAt
                val _tmpLastWatchedAt: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedAt)) {
                    _tmpLastWatchedAt = null
                } else {
                    _tmpLastWatchedAt = _cursor.getLong(_cursorIndexOfLastWatchedAt)
                }
                _item.lastWatchedAt = _tmpLastWatchedAt
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId)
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
                val _tmpFavorite: Int
                _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite)
                // Any nonzero isWatched value sets favorite. 0 leaves it false.
                _item.favorite = _tmpFavorite != 0
                val _tmpRating: String?
                if (_cursor.isNull(_cursorIndexOfRating)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _cursor.getString(_cursorIndexOfRating)
                }
                _item.rating = _tmpRating
                val _tmpCountry: String?
                if (_cursor.isNull(_cursorIndexOfCountry)) {
                    _tmpCountry = null
                } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfCountry)
                }
                _item.country = _tmpCountry
                val _tmpSeasonCount: Int
                _tmpSeasonCount = _cursor.getInt(_cursorIndexOfSeasonCount)
                _item.seasonCount = _tmpSeasonCount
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
                val _tmpEpisodeCount: Int
                _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                _item.episodeCount = _tmpEpisodeCount
                val _tmpTmdbId: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmpTmdbId = null
                } else {
                    _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId)
                }
                _item.setSanitizedValue(_tmpTmdbId)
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
                val _tmpLastEpisodeTitle: String?
                if (_cursor.isNull(_cursorIndexOfLastEpisodeTitle)) {
                    _tmpLastEpisodeTitle = null
                } else {
                    _tmpLastEpisodeTitle = _cursor.getString(_cursorIndexOfLastEpisodeTitle)
                }
                // titreEpisode feeds tmdbId here, as in __getCurrentElevatedTitle. tmdb_id went
                // through setSanitizedValue above.
                _item.tmdbId = _tmpLastEpisodeTitle
                val _tmpLastEpisodeUrl: String?
                if (_cursor.isNull(_cursorIndexOfLastEpisodeUrl)) {
                    _tmpLastEpisodeUrl = null
                } else {
                    _tmpLastEpisodeUrl = _cursor.getString(_cursorIndexOfLastEpisodeUrl)
                }
                _item.originalTitle = _tmpLastEpisodeUrl
                val _tmpOriginalTitle: String?
                if (_cursor.isNull(_cursorIndexOfOriginalTitle)) {
                    _tmpOriginalTitle = null
                } else {
                    _tmpOriginalTitle = _cursor.getString(_cursorIndexOfOriginalTitle)
                }
                _item.studio = _tmpOriginalTitle
                val _tmpStudio: Int
                _tmpStudio = _cursor.getInt(_cursorIndexOfStudio)
                _item.sortOrder = _tmpStudio
                val _tmpSortOrder: String?
                if (_cursor.isNull(_cursorIndexOfSortOrder)) {
                    _tmpSortOrder = null
                } else {
                    _tmpSortOrder = _cursor.getString(_cursorIndexOfSortOrder)
                }
                _item.lastEpisodeTitle = _tmpSortOrder
                val _tmpTotalEpisodes1: String?
                if (_cursor.isNull(_cursorIndexOfTotalEpisodes1)) {
                    _tmpTotalEpisodes1 = null
                } else {
                    _tmpTotalEpisodes1 = _cursor.getString(_cursorIndexOfTotalEpisodes1)
                }
                _item.lastEpisodeUrl = _tmpTotalEpisodes1
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor and statement are released even if mapping a row throws.
            _cursor.close()
            _statement.release()
        }
    }
}
