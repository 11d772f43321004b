/*
 * Serves a media app's series, playlist and custom-group data from a Room database. Query methods
 * take a pooled RoomSQLiteQuery, bind their arguments in SQL order, read the cursor column by
 * column into SerieEntity, PlaylistEntity or small row types, and close the cursor and release the
 * query in a finally. Write methods open a transaction and run an entity adapter or a shared
 * prepared statement kept in one of the Any-typed fields. They mark the transaction successful
 * only when nothing threw. The constructor used decides what those fields hold, and each field is
 * cast to a concrete type at every use. The custom-group section at the end goes through the DAOs
 * the database hands out rather than raw SQL.
 */
package app.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.preference.PreferenceManager
import android.transition.TransitionInflater
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.contenthash.CleanupStatement
import app.contenthash.PlaylistLoader
import app.lookup.LoadGroupsLambda
import androidx.room.util.appendPlaceholders
import app.contenthash.UserDataStatement
import app.sync.StringUtils
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.ui.PlaylistStatement
import app.ui.SerieRow
import app.ui.SqlStatementProvider
import app.ui.TimingState
import app.ui.ValueTimestamp
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.apollogroup.tvplayer.R
import java.io.ByteArrayInputStream
import java.io.CharConversionException
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStoreException
import java.security.ProviderException
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.room.RoomDatabase


class SerieDaoImpl : SerieDao, PlaylistDao {

    /**
     * Holds the database that every method reaches through a cast. The raw queries and
     * transactions cast it to AppDatabase_Impl; the custom-group section casts it to AppDatabase
     * through the database getter. It stays null until one of the constructors assigns it.
     */
    var `__db`: Any? = null

    /**
     * The AppDatabase constructor puts the group DAO here, and the delegateNotifier constructor
     * puts a ChannelInsertAdapter here. __getRelocatedTypefaceStyles casts this field to GroupDao
     * and insertPlaylist casts it to ChannelInsertAdapter, so each of those callers needs an
     * instance built by the matching constructor.
     */
    var `__itemAdapter`: Any? = null

    /**
     * The delegateNotifier 4 branch copies this adapter into __updateAdapterOfPlaylistEntity, and
     * updatePlaylist reads it from there.
     */
    var `__deleteAdapterOfSeriesEntity`: Any? = null

    var `__updateAdapterOfSeriesEntity`: Any? = null

    var `__privateKeysetName`: Any? = null

    var `__updateAdapterOfGroupEntity`: Any? = null

    var `runTaskGroup`: Any? = null

    /**
     * Builds the object from an AppDatabase by storing the DAOs the database hands out. The group
     * lookups, addToCustomGroup and the custom-group section read them back from here. The raw-SQL
     * methods cast __db to AppDatabase_Impl, so they need the passed instance to be that class.
     */
    public constructor(database: AppDatabase) {
        this.`__db` = database
        // __getRelocatedTypefaceStyles reads this field as a GroupDao, which is what this
        // constructor stores in it.
        this.`__itemAdapter` = database.getGroupDao()
        this.`__deleteAdapterOfSeriesEntity` = database.getCustomGroupEntryDao()
        this.`__updateAdapterOfSeriesEntity` = database.getFilmDao()
        this.`__privateKeysetName` = database.getSerieDao()
        this.`__updateAdapterOfGroupEntity` = database.getChaineTVDao()
        this.runTaskGroup = database.getPlaylistDao()
        // The custom group lookups (app.lookup) read the group and entry DAOs under these names,
        // addToCustomGroup the entry DAO under groupEntryDao.
        this.keysetName = database.getGroupDao()
        // Under this constructor insertAdapter and groupEntryDao both point at the same
        // custom-group entry DAO instance.
        this.insertAdapter = database.getCustomGroupEntryDao()
        // addToCustomGroup casts this field to CustomGroupEntryDao before both its lookup and its
        // insert.
        this.groupEntryDao = database.getCustomGroupEntryDao()
    }

    /**
     * The Int argument picks one of two fixed sets of adapters and statements: one set for the
     * value 4 and one for every other value. Both branches store the given database in __db. They
     * build every adapter and statement against that same instance, so the transactions the
     * methods open cover the statements they run.
     */
    public constructor(`__db`: AppDatabase_Impl, delegateNotifier: Int) {
        when (delegateNotifier) {
            // The value 4 sets the object up for playlist writes. It supplies the insert and
            // update adapters that insertPlaylist and updatePlaylist use, the CleanupStatement
            // fields read by updateActiveState, deletePlaylist and countChannels, and the
            // statement updateLastAccessed runs.
            4 -> {
                this.`__db` = `__db`
                // insertPlaylist casts __itemAdapter to ChannelInsertAdapter, and this branch
                // supplies one.
                this.`__itemAdapter` = ChannelInsertAdapter(`__db`, 21)
                ChannelUpdateAdapter(`__db`, 19)
                // updatePlaylist does not read this field directly; it finds the same object
                // through __updateAdapterOfPlaylistEntity, which is copied from here a few lines
                // below.
                this.`__deleteAdapterOfSeriesEntity` = ChannelUpdateAdapter(`__db`, 20)
                this.`__updateAdapterOfSeriesEntity` = SqlStatementProvider(`__db`, 27)
                this.`__privateKeysetName` = SqlStatementProvider(`__db`, 28)
                this.`__updateAdapterOfGroupEntity` = SqlStatementProvider(`__db`, 29)
                // runTaskGroup gets a CleanupStatement here and a PlaylistStatement in the other
                // branch, so its type depends on delegateNotifier.
                this.runTaskGroup = CleanupStatement(`__db`, 0)
                // insertPlaylist and updatePlaylist (from the merged pieces) read the playlist
                // adapters under these names.
                this.__insertAdapterOfPlaylistEntity = this.`__itemAdapter`
                // The copy runs after __deleteAdapterOfSeriesEntity is set above. Swapping the two
                // assignments would store null.
                this.__updateAdapterOfPlaylistEntity = this.`__deleteAdapterOfSeriesEntity`
                // deletePlaylists casts insertAdapter to ChannelUpdateAdapter, and under this
                // branch the field holds a ChannelUpdateAdapter.
                this.insertAdapter = ChannelUpdateAdapter(`__db`, 19)
                // updateActiveState acquires from masterKeyUri as a CleanupStatement and binds
                // playlistId then userId.
                this.masterKeyUri = CleanupStatement(`__db`, 27)
                // deletePlaylist reads masterKey as a CleanupStatement and binds a single
                // playlistId.
                this.masterKey = CleanupStatement(`__db`, 28)
                // countChannels reads autoMetadata as a CleanupStatement, binds playlistId and
                // returns the count executeUpdateDelete reports.
                this.autoMetadata = CleanupStatement(`__db`, 29)
                // updateLastAccessed casts this field to UserDataStatement and binds a converted
                // date and an id to it.
                this.__preparedStmtOfUpdateLastAccessed = UserDataStatement(`__db`, 0)
            }
            else -> {
                // Any value other than 4 sets the object up for series writes. insertAll uses
                // keysetName, insert and update use insertAdapter, delete uses deleteAdapter,
                // deleteAllSeriesForProfile uses dataStore, clearForProfile uses masterKey and
                // deleteOne uses autoMetadata.
                this.`__db` = `__db`
                // Here too __itemAdapter is a ChannelInsertAdapter. It is reused below as both
                // keysetName and insertAdapter, so insertAll, insert and update write through one
                // object.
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
                // runTaskGroup gets a PlaylistStatement in this branch and a CleanupStatement in
                // the other.
                this.runTaskGroup = PlaylistStatement(`__db`, 1)
                // The series writes of the merged pieces read their adapters and statements under
                // these names.
                this.keysetName = this.`__itemAdapter`
                // insert and update both cast this to EntityInsertionAdapter and call insert on
                // it, so both go through the same adapter.
                this.insertAdapter = this.`__itemAdapter`
                // delete casts deleteAdapter to EntityDeletionOrUpdateAdapter and calls handle on
                // it inside a transaction.
                this.deleteAdapter = ChannelUpdateAdapter(`__db`, 6)
                // deleteAllSeriesForProfile acquires its statement from dataStore, binds userId
                // and playlistId, and releases it afterwards.
                this.dataStore = SqlStatementProvider(`__db`, 1)
                // clearForProfile casts masterKey to SqlStatementProvider in this set-up and binds
                // userId then playlistId.
                this.masterKey = SqlStatementProvider(`__db`, 7)
                // deleteOne reads autoMetadata as a PlaylistStatement, which it treats as a
                // SharedSQLiteStatement.
                this.autoMetadata = PlaylistStatement(`__db`, 29)
            }
        }
    }

    /**
     * Static helpers shared by the query methods and by callers elsewhere. One maps a row while
     * tolerating partial projections, one fills the screen-facing fields, and two resolve group
     * names while remembering lookups in a map the caller supplies.
     */
    public companion object {
        // Maps the current cursor row to a SerieEntity, skipping columns the cursor does not contain.
        @JvmStatic
        fun __getCurrentElevatedTitle(cursor: Cursor): SerieEntity {
            // getColumnIndex returns -1 for a column the cursor does not carry, so this mapper
            // also works on custom projections such as the ones findByQuery runs. Each field below
            // is set only when its column is present; otherwise it keeps the SerieEntity default
            // until fillAsTheScreensRead runs at the end.
            val _cursorIndexOfId: Int = getColumnIndex(cursor, "id")
            val _cursorIndexOfTitle: Int = getColumnIndex(cursor, "nom")
            // Each index variable is named after the entity field it fills, not after its column.
            // For example, the urlStream column goes into coverUrl, userId into playlistId and
            // playlistId into addedAt.
            val _cursorIndexOfCoverUrl: Int = getColumnIndex(cursor, "urlStream")
            val _cursorIndexOfPlaylistId: Int = getColumnIndex(cursor, "userId")
            val _cursorIndexOfAddedAt: Int = getColumnIndex(cursor, "playlistId")
            val _cursorIndexOfLastWatchedAt: Int = getColumnIndex(cursor, "groupId")
            val _cursorIndexOfTvgId: Int = getColumnIndex(cursor, "logoUrl")
            val _cursorIndexOfGroupTitle: Int = getColumnIndex(cursor, "groupe")
            val _cursorIndexOfGenre: Int = getColumnIndex(cursor, "description")
            val _cursorIndexOfPlot: Int = getColumnIndex(cursor, "note")
            val _cursorIndexOfReleaseYear: Int = getColumnIndex(cursor, "idGroupe")
            val _cursorIndexOfWatchedPosition: Int = getColumnIndex(cursor, "episodeProgress")
            val _cursorIndexOfDuration: Int = getColumnIndex(cursor, "episodeDuration")
            val _cursorIndexOfCast: Int = getColumnIndex(cursor, "tvgId")
            val _cursorIndexOfDirector: Int = getColumnIndex(cursor, "qualite")
            val _cursorIndexOfFavorite: Int = getColumnIndex(cursor, "isWatched")
            val _cursorIndexOfRating: Int = getColumnIndex(cursor, "backdropUrl")
            val _cursorIndexOfCountry: Int = getColumnIndex(cursor, "trailerUrl")
            val _cursorIndexOfSeasonCount: Int = getColumnIndex(cursor, "dateAjout")
            val _cursorIndexOfBackdropUrl: Int = getColumnIndex(cursor, "extension")
            val _cursorIndexOfTrailerUrl: Int = getColumnIndex(cursor, "category_id")
            val _cursorIndexOfEpisodeCount: Int = getColumnIndex(cursor, "group_order")
            val _cursorIndexOfTmdbId: Int = getColumnIndex(cursor, "tmdb_id")
            // nom is resolved a second time here. Both lookups return the same index, so title and
            // imdbId receive the same text.
            val _cursorIndexOfImdbId: Int = getColumnIndex(cursor, "nom")
            val _cursorIndexOfWatchedEpisodes: Int = getColumnIndex(cursor, "saisonN")
            val _cursorIndexOfTotalEpisodes: Int = getColumnIndex(cursor, "episodeN")
            val _cursorIndexOfLastEpisodeTitle: Int = getColumnIndex(cursor, "titreEpisode")
            val _cursorIndexOfLastEpisodeUrl: Int = getColumnIndex(cursor, "genres")
            val _cursorIndexOfOriginalTitle: Int = getColumnIndex(cursor, "dateSortie")
            val _cursorIndexOfStudio: Int = getColumnIndex(cursor, "dureeEpisode")
            val _cursorIndexOfSortOrder: Int = getColumnIndex(cursor, "acteurs")
            val _cursorIndexOfTotalEpisodes1: Int = getColumnIndex(cursor, "realisateur")
            // The method builds one entity per call. The caller moves the cursor and calls it once
            // for each row.
            val _result: SerieEntity = SerieEntity()
            // _tmp is shared by several nullable text columns. Each block assigns it before
            // copying it out, so no value carries over from one column to the next.
            var _tmp: String?
            if (_cursorIndexOfId != -1) {
                // Integer columns are read without an isNull check. A NULL stored there comes back
                // as 0 from an Android SQLite cursor.
                _result.seriesId = cursor.getInt(_cursorIndexOfId)
            }
            // Text columns check isNull first, so a NULL becomes a null field rather than a
            // string. Both branches run only when the column is present in the cursor.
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
            // The Long columns here have no null check either, so a NULL userId or playlistId
            // reads as 0.
            if (_cursorIndexOfPlaylistId != -1) {
                _result.playlistId = cursor.getLong(_cursorIndexOfPlaylistId)
            }
            if (_cursorIndexOfAddedAt != -1) {
                _result.addedAt = cursor.getLong(_cursorIndexOfAddedAt)
            }
            // groupId may be NULL and lastWatchedAt is nullable, so a series without a group keeps
            // null here instead of 0.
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
            // idGroupe is read as an Int into releaseYear. The episodeProgress and episodeDuration
            // columns below are read as Longs into watchedPosition and duration.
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
                // The isWatched column is read into favorite as an integer flag: 0 gives false,
                // while 1, 2 or any other non-zero value gives true.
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
            // dateAjout is read with getInt into seasonCount. The same column is what several
            // queries in this class sort on.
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
                // tmdb_id goes through setSanitizedValue rather than a plain field.
                // fillAsTheScreensRead later copies sanitizedValue into tmdbId, so whatever the
                // setter keeps is what callers see as tmdbId.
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
            // titreEpisode is read into tmdbId here. fillAsTheScreensRead then overwrites tmdbId
            // with sanitizedValue, so this value does not survive the call whenever
            // fillAsTheScreensRead runs.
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
            // dureeEpisode is read as an Int into sortOrder. fillAsTheScreensRead sets the same
            // field again from the same column.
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
            // This call runs last, so its assignments override the ones above. A column the
            // projection lacks turns its target fields into null or 0 even when they were filled
            // earlier. For example, a projection without logoUrl ends with both tvgId and coverUrl
            // null, although coverUrl was read from urlStream above.
            fillAsTheScreensRead(_result, cursor)
            // The cursor position is left untouched, so the caller's loop can move on to the next
            // row.
            return _result
        }

        /**
         * The members the series screens read, from a series row, as the first commit's readers take them (the films
         * screen's panel, the details screen and its clicks): imdbId the name, genre (the panel) and summary (the
         * details) the description, plot the rating, originalTitle the genres, studio the release date, sortOrder the
         * episode length, lastEpisodeTitle/lastEpisodeUrl (cast/director on the details) the cast and director, tvgId
         * the poster, country the trailer, sanitizedValue the TMDB id; with the row's own id, profile and playlist.
         * The Series grid's (getSeries), Favourites' and search's (findByQuery) and History's rows all go through it.
         */
        @JvmStatic
        fun fillAsTheScreensRead(item: SerieEntity, cursor: Cursor): SerieEntity {
            // text() gives null both for a missing column and for a NULL value. number() gives 0
            // for a missing column, and a NULL value also reads as 0 because getLong on an Android
            // SQLite cursor returns 0 for NULL.
            fun text(column: String): String? = getColumnIndex(cursor, column).let { if (it < 0 || cursor.isNull(it)) null else cursor.getString(it) }
            fun number(column: String): Long = getColumnIndex(cursor, column).let { if (it < 0) 0L else cursor.getLong(it) }
            // Both id and seriesId come from the id column, so readers of either field see the
            // same row key.
            item.id = number("id").toInt(); item.seriesId = item.id
            item.userId = number("userId"); item.playlistId = number("playlistId"); item.addedAt = item.playlistId
            item.title = text("nom"); item.imdbId = item.title
            item.genre = text("description"); item.summary = item.genre
            item.plot = text("note"); item.rating = item.plot // the sort reads the rating as rating
            item.originalTitle = text("genres"); item.studio = text("dateSortie"); item.dateSortie = item.studio
            // The episode-length column lands in sortOrder as an Int; a projection without
            // dureeEpisode leaves sortOrder at 0.
            item.sortOrder = number("dureeEpisode").toInt()
            item.lastEpisodeTitle = text("acteurs"); item.cast = item.lastEpisodeTitle
            item.lastEpisodeUrl = text("realisateur"); item.director = item.lastEpisodeUrl
            // The poster URL comes from logoUrl and is copied into both tvgId and coverUrl, so
            // either field gives the same image. backdropUrl is read on its own.
            item.tvgId = text("logoUrl"); item.coverUrl = item.tvgId; item.backdropUrl = text("backdropUrl")
            item.country = text("trailerUrl"); item.trailerUrl = item.country
            // sanitizedValue is read back after setSanitizedValue, so tmdbId holds whatever the
            // setter kept rather than the raw column text.
            item.setSanitizedValue(text("tmdb_id")); item.tmdbId = item.sanitizedValue
            // Returns the same instance it was given, which lets callers write
            // _result.add(fillAsTheScreensRead(item, cursor)) in one step.
            return item
        }

        // Resolves a group's display name by id (cached per id), falling back to the given name.
        @JvmStatic
        fun `__getRelocatedTypefaceStyles`(
            dao: SerieDaoImpl,
            idGroupe: Long?,
            nomGroupe: String?,
            groupNameCache: LinkedHashMap<Long, String?>
        ): String? {
            // The database is consulted only for a positive id. A null, 0 or negative id goes
            // straight to the fallback. Example: idGroupe 0 with nomGroupe "Drama" returns "Drama"
            // without touching the group DAO or the cache.
            val mappedName: String? = if (idGroupe != null && idGroupe > 0L) {
                // getOrPut treats a stored null as missing. A group that does not exist or has no
                // name is therefore looked up again on every call, while a found name is served
                // from the map afterwards. A name that is found but blank is rejected by takeIf,
                // and the method then falls back to nomGroupe.
                groupNameCache.getOrPut(idGroupe) {
                    (dao.`__itemAdapter` as GroupDao).getGroupById(idGroupe)?.let { group ->
                        group.customName ?: group.originalName ?: group.categoryId
                    }
                }?.takeIf { it.isNotBlank() }
            } else {
                null
            }
            // The fallback is used only when it is not blank. A nomGroupe of "  " makes the method
            // return null.
            return mappedName ?: nomGroupe?.takeIf { it.isNotBlank() }
        }

    
        /**
         * Name of the group [groupId] (its custom name, else its original name), looked up once per
         * id through [cache]; [fallback] when the id is null or the group has no name.
         */
        @JvmStatic
        fun resolveGroupName(database: AppDatabase, groupId: Long?, fallback: String?, cache: MutableMap<Long, String?>): String? {
            // A null id skips both the cache and the database and returns the fallback unchanged.
            if (groupId == null) return fallback
            // containsKey is checked instead of get, so a null result is remembered as well.
            // Example: the first call for id 7 with no such group stores 7 → null, and later calls
            // with the same cache return the fallback without a query.
            val name = if (cache.containsKey(groupId)) cache[groupId] else {
                val group = database.getGroupDao().findById(groupId)
                // customName wins over originalName. There is no categoryId step and no blank
                // check, so a customName of "" is returned as it is, and the fallback is not used.
                val resolved = group?.let { it.customName ?: it.originalName }
                cache[groupId] = resolved
                resolved
            }
            return name ?: fallback
        }
    }

    /**
     * Lists one user's playlists in display order. Equal displayOrder values fall back to the
     * newest addedDate and then the highest playlistId, so the order is fully determined. Every
     * column is resolved with getColumnIndexOrThrow, so a table missing any of them fails with
     * IllegalArgumentException before any row is read.
     */
    public override fun getPlaylistsForUser(userId: Long): ArrayList<PlaylistEntity> {
        val _sql: String = "SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder ASC, addedDate DESC, playlistId DESC"
        // acquire takes a query object from Room's shared pool, sized for one argument. The
        // finally below hands it back with release.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // Arguments are 1-based and follow the order of the ? marks in the SQL.
        _statement.bindLong(_argIndex, userId)
        val db: RoomDatabase = this.`__db` as AppDatabase_Impl
        // Room throws IllegalStateException here when this blocking query is called from a
        // coroutine context inherited from a suspending Room transaction.
        db.assertNotSuspendingTransaction()
        // false keeps the live cursor instead of copying it into memory, and null means no
        // cancellation signal, so the query runs to completion.
        val _cursor: Cursor = query(db, _statement, false, null)
        try {
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfUserOwnerId: Int = getColumnIndexOrThrow(_cursor, "userOwnerId")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfServerUrl: Int = getColumnIndexOrThrow(_cursor, "serverUrl")
            val _cursorIndexOfUsername: Int = getColumnIndexOrThrow(_cursor, "username")
            val _cursorIndexOfPassword: Int = getColumnIndexOrThrow(_cursor, "password")
            val _cursorIndexOfIsActive: Int = getColumnIndexOrThrow(_cursor, "isActive")
            val _cursorIndexOfDisplayOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedDate: Int = getColumnIndexOrThrow(_cursor, "addedDate")
            val _cursorIndexOfLastUpdateDate: Int = getColumnIndexOrThrow(_cursor, "lastUpdateDate")
            val _cursorIndexOfEpgUrl: Int = getColumnIndexOrThrow(_cursor, "epgUrl")
            // getCount only sizes the list up front; the loop below still adds exactly one entry
            // per row.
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
                // isActive is stored as an integer: 0 means false and any other value means true.
                val _tmpIsActive: Int = _cursor.getInt(_cursorIndexOfIsActive)
                _item.isActive = _tmpIsActive != 0
                _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder)
                val _tmpAddedDate: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmpAddedDate = null
                } else {
                    _tmpAddedDate = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                // The stored Long, or null for a NULL column, is turned into the entity's date by
                // AppUtils.toDate. lastUpdateDate below goes through the same converter.
                _item.addedDate = AppUtils.toDate(_tmpAddedDate)
                val _tmpLastUpdateDate: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate = null
                } else {
                    _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _item.lastUpdateDate = AppUtils.toDate(_tmpLastUpdateDate)
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _item.epgUrl = null
                } else {
                    _item.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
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
     * Counts the playlists of every user, not just one. COUNT(*) always returns a single row, so
     * the 0 branch only covers an empty cursor.
     */
    public override fun countPlaylists(): Int {
        val _sql: String = "SELECT COUNT(*) FROM playlists"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        val db: RoomDatabase = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(db, _statement, false, null)
        try {
            val _result: Int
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

    /**
     * Searches one user's series across all playlists whose nom, nomSerie or description matches
     * the query with SQL LIKE, newest dateAjout first. The string is bound exactly as given, so
     * the caller supplies any % wildcards. "%war%" finds any text containing war; a plain "war"
     * matches only the whole value, ignoring ASCII case as SQLite's LIKE does.
     */
    public override fun findByGroupAndTitle(
        limit: Int,
        query: String?,
        userId: Long
    ): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND (nom LIKE ? OR nomSerie LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 6)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        // A null query binds NULL to all three LIKE slots. Since x LIKE NULL is never true, a null
        // query returns an empty list.
        if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
        _argIndex = 3
        if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
        _argIndex = 4
        if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
        _argIndex = 5
        // limit is bound as the SQL LIMIT. A limit of 0 returns no rows, while in SQLite a
        // negative limit removes the cap.
        _statement.bindLong(_argIndex, limit.toLong())
        _argIndex = 6
        // The offset is fixed at 0, so this method always returns the first page of matches.
        _statement.bindLong(_argIndex, 0L)
        val db: RoomDatabase = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(db, _statement, false, null)
        try {
            // Columns are resolved by name once, before the loop. Each index is then read into the
            // field its variable is named after; for example, the logoUrl column fills tvgId and
            // the tvgId column fills cast.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfCoverUrl: Int = getColumnIndexOrThrow(_cursor, "urlStream")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfAddedAt: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfTvgId: Int = getColumnIndexOrThrow(_cursor, "logoUrl")
            val _cursorIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupe")
            val _cursorIndexOfGenre: Int = getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfPlot: Int = getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfReleaseYear: Int = getColumnIndexOrThrow(_cursor, "idGroupe")
            val _cursorIndexOfWatchedPosition: Int = getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfCast: Int = getColumnIndexOrThrow(_cursor, "tvgId")
            val _cursorIndexOfDirector: Int = getColumnIndexOrThrow(_cursor, "qualite")
            val _cursorIndexOfFavorite: Int = getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _cursorIndexOfCountry: Int = getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _cursorIndexOfSeasonCount: Int = getColumnIndexOrThrow(_cursor, "dateAjout")
            val _cursorIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_cursor, "extension")
            val _cursorIndexOfTrailerUrl: Int = getColumnIndexOrThrow(_cursor, "category_id")
            val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "group_order")
            val _cursorIndexOfTmdbId: Int = getColumnIndexOrThrow(_cursor, "tmdb_id")
            // nom is looked up twice. Both indices are equal, so title and imdbId end up with the
            // same name.
            val _cursorIndexOfImdbId: Int = getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfWatchedEpisodes: Int = getColumnIndexOrThrow(_cursor, "saisonN")
            val _cursorIndexOfTotalEpisodes: Int = getColumnIndexOrThrow(_cursor, "episodeN")
            val _cursorIndexOfLastEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _cursorIndexOfLastEpisodeUrl: Int = getColumnIndexOrThrow(_cursor, "genres")
            val _cursorIndexOfOriginalTitle: Int = getColumnIndexOrThrow(_cursor, "dateSortie")
            val _cursorIndexOfStudio: Int = getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _cursorIndexOfSortOrder: Int = getColumnIndexOrThrow(_cursor, "acteurs")
            val _cursorIndexOfTotalEpisodes1: Int = getColumnIndexOrThrow(_cursor, "realisateur")
            // The list is sized from the row count, and the loop fills it in the SQL order, newest
            // dateAjout first.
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
                // isWatched is turned into favorite with != 0, so any non-zero stored value reads
                // as true.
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
                // tmdb_id goes through setSanitizedValue, and this method does not call
                // fillAsTheScreensRead, so tmdbId below keeps what titreEpisode supplied.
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
                // titreEpisode is what lands in tmdbId in this mapping; the tmdb_id column itself
                // went to setSanitizedValue above.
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
            // The return happens inside the try, so the finally below still closes the cursor and
            // releases the query before the list reaches the caller.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    // ---- from SerieDaoImpl.2.kt ----
    // Active playlist lookup for a user, shared-statement updates, and the
    // series queries that filter by a list of TMDB ids.

    @JvmField
    var masterKeyUri: Any? = null

    /**
     * Like every field declared below the constructors, this field's = null initializer runs
     * before any constructor body, because Kotlin runs property initializers first in a class
     * without a primary constructor. The values the constructors assign therefore are not reset to
     * null.
     */
    @JvmField
    var autoMetadata: Any? = null

    /**
     * Sets only __db, masterKeyUri and autoMetadata; every other adapter and statement field stays
     * null. Methods that cast one of those other fields need an instance from another constructor.
     */
    constructor(database: Any?, masterKeyUri: Any?, autoMetadata: Any?) {
        this.`__db` = database
        this.masterKeyUri = masterKeyUri
        this.autoMetadata = autoMetadata
    }

  /**
   * Returns the series of one user and playlist whose tmdb_id is among the given ids. The SQL is
   * rebuilt per call with one ? per id, so the argument count is 2 + n: three ids give five bound
   * values. A null list still gets one placeholder bound to NULL, and tmdb_id IN (NULL) matches no
   * row.
   */
  override fun findByIds(
    tmdbIds: MutableList<String>?,
    userId: Long,
    playlistId: Long,
  ): ArrayList<SerieEntity> {
    // The index variables are declared before the try and assigned inside it. Kotlin accepts this
    // because each is assigned exactly once before it is read.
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
    val _stringBuilder = StringBuilder("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND tmdb_id IN (")
    // With an empty list, appendPlaceholders writes nothing and the SQL ends IN (). SQLite accepts
    // that and matches no row, so the result is empty.
    val _inputSize = if (tmdbIds == null) 1 else tmdbIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql = _stringBuilder.toString()
    var _argCount = 2
    _argCount += _inputSize
    // The pooled query is acquired with the exact argument count computed above; binding past that
    // count would fail.
    val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    if (tmdbIds == null) {
      _statement.bindNull(_argIndex)
    } else {
      // Ids are bound from position 3 upward in list order. A repeated id only repeats a
      // placeholder and does not return the same row twice.
      for (_item in tmdbIds) {
        _statement.bindString(_argIndex, _item)
        _argIndex++
      }
    }
    // This local has the concrete type and hides the field of the same name for the rest of the
    // method.
    val `__db` = this.`__db` as AppDatabase_Impl
    `__db`.assertNotSuspendingTransaction()
    val _cursor = androidx.room.util.query(`__db`, _statement, false, null)
    try {
      _cursorIndexOfId = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      _cursorIndexOfTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      _cursorIndexOfCoverUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      _cursorIndexOfPlaylistId = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      _cursorIndexOfAddedAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      _cursorIndexOfLastWatchedAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      _cursorIndexOfTvgId = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      _cursorIndexOfGroupTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      _cursorIndexOfGenre = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      _cursorIndexOfPlot = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      _cursorIndexOfReleaseYear = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      _cursorIndexOfWatchedPosition = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      _cursorIndexOfDuration = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      _cursorIndexOfCast = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      _cursorIndexOfDirector = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      _cursorIndexOfFavorite = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      // In this mapping the backdropUrl column fills country, category_id fills categoryId and
      // nomSerie fills imdbId. Other methods in this class pair some of these columns with other
      // fields, so check the mapping of the method that produced an entity before relying on a
      // field.
      _cursorIndexOfCountry = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      _cursorIndexOfTrailerUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      _cursorIndexOfSeasonCount = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      _cursorIndexOfBackdropUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      _cursorIndexOfImdbRating = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      _cursorIndexOfEpisodeCount = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      _cursorIndexOfSanitizedValue = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      _cursorIndexOfImdbId = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      _cursorIndexOfWatchedEpisodes = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      _cursorIndexOfTotalEpisodes = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      _cursorIndexOfOriginalTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      _cursorIndexOfStudio = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      _cursorIndexOfLastWatchedAt_1 = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      _cursorIndexOfSortOrder = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      _cursorIndexOfLastEpisodeTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      _cursorIndexOfLastEpisodeUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
      val _result = ArrayList<SerieEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item_1: SerieEntity
        _item_1 = SerieEntity()
        val _tmpSeriesId: Int
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfId)
        _item_1.seriesId = _tmpSeriesId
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
        // category_id is stored in categoryId as text; a NULL column leaves categoryId null.
        _item_1.categoryId = _tmpImdbRating
        val _tmpEpisodeCount: Int
        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
        _item_1.episodeCount = _tmpEpisodeCount
        val _tmpSanitizedValue: String?
        if(_cursor.isNull(_cursorIndexOfSanitizedValue)) {
          _tmpSanitizedValue = null
        } else {
          _tmpSanitizedValue = _cursor.getString(_cursorIndexOfSanitizedValue)
        }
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
        // dateSortie is kept as text in dateSortie, and genres lands in studio just above.
        _item_1.dateSortie = _tmpLastWatchedAt_1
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
   * Returns the active playlist of a user, or null when none is active. Only one row is read. With
   * several active playlists and no ORDER BY, SQLite decides which one comes first.
   */
  override fun findById(userId: Long): PlaylistEntity? {
    val _sql: String = "SELECT * FROM playlists WHERE userOwnerId = ? AND isActive = 1 LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    val `__db` = this.`__db` as AppDatabase_Impl
    `__db`.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(`__db`, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _cursorIndexOfUserOwnerId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userOwnerId")
      val _cursorIndexOfName: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfType: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfServerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "serverUrl")
      val _cursorIndexOfUsername: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "username")
      val _cursorIndexOfPassword: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "password")
      val _cursorIndexOfIsActive: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isActive")
      val _cursorIndexOfDisplayOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "displayOrder")
      val _cursorIndexOfAddedDate: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "addedDate")
      val _cursorIndexOfLastUpdateDate: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "lastUpdateDate")
      val _cursorIndexOfEpgUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "epgUrl")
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
        _tmpIsActive = _tmp != 0
        _result.isActive = _tmpIsActive
        val _tmpDisplayOrder: Int
        _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder)
        _result.displayOrder = _tmpDisplayOrder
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
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  // Binds 1 and the key to the shared statement and runs it in a transaction.
  fun updateFlagByKey(key: String) {
    val `__db` = this.`__db` as AppDatabase_Impl
    `__db`.assertNotSuspendingTransaction()
    val masterKeyUri = this.masterKeyUri as SqlStatementProvider
    // acquire takes the statement held in masterKeyUri. It must go back through release, which the
    // outer finally does even if beginTransaction or the update throws.
    val _stmt = masterKeyUri.acquire()
    // Position 1 gets the constant 1 and position 2 gets the key. The statement's own SQL decides
    // which column these set and match.
    _stmt.bindLong(1, 1)
    _stmt.bindString(2, key)
    try {
      `__db`.beginTransaction()
      // If _stmt.executeUpdateDelete() throws, `__db`.setTransactionSuccessful() is skipped, but `__db`.endTransaction() still runs in the inner
      // finally.
      try {
        _stmt.executeUpdateDelete()
        `__db`.setTransactionSuccessful()
      } finally {
        `__db`.endTransaction()
      }
    } finally {
      masterKeyUri.release(_stmt)
    }
  }

  /**
   * Binds playlistId as the only argument of the statement from autoMetadata and returns the Int
   * that _stmt.executeUpdateDelete() gives back. The statement is handed back through autoMetadata.l on every path.
   */
  override fun countChannels(playlistId: Long): Int {
    val `__db` = this.`__db` as AppDatabase_Impl
    `__db`.assertNotSuspendingTransaction()
    val autoMetadata = this.autoMetadata as CleanupStatement
    // The statement is acquired and bound before the transaction begins. Binding does not touch
    // the database, and the outer finally releases the statement whatever happens next.
    val _stmt = autoMetadata.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, playlistId)
    try {
      // If executeUpdateDelete throws, setTransactionSuccessful is never reached and
      // endTransaction rolls the change back, so a failure leaves the table as it was.
      `__db`.beginTransaction()
      try {
        // The result is captured before `__db`.setTransactionSuccessful(). The return inside this try still runs both
        // finally blocks, and the value is kept through them.
        val _result: Int = _stmt.executeUpdateDelete()
        `__db`.setTransactionSuccessful()
        return _result
      } finally {
        `__db`.endTransaction()
      }
    } finally {
      autoMetadata.release(_stmt)
    }
  }

  /**
   * Returns the user's series across all playlists whose tmdb_id is one of ids. The argument count
   * is 1 + n. For ids ["12", "34"] the SQL ends IN (?,?), with userId at position 1 and the ids at
   * positions 2 and 3.
   */
  override fun findExcluding(userId: Long, ids: ArrayList<String>): ArrayList<SerieEntity> {
    val _stringBuilder: StringBuilder = StringBuilder("SELECT * FROM series WHERE userId = ? AND tmdb_id IN (")
    // An empty list leaves IN () with no placeholders, and the query returns no series.
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 1 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    // Each id is bound as text. tmdb_id is compared as text, so "12" and "012" are different
    // values.
    for (_item: String in ids) {
      _statement.bindString(_argIndex, _item)
      _argIndex++
    }
    val `__db` = this.`__db` as AppDatabase_Impl
    `__db`.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(`__db`, _statement, false, null)
    try {
      // As in findByIds, every column is required. A missing one throws IllegalArgumentException
      // before the loop starts, and the finally still releases the query.
      val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _cursorIndexOfCoverUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _cursorIndexOfAddedAt: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _cursorIndexOfLastWatchedAt: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _cursorIndexOfGroupTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _cursorIndexOfGenre: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _cursorIndexOfPlot: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _cursorIndexOfReleaseYear: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _cursorIndexOfWatchedPosition: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _cursorIndexOfDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _cursorIndexOfCast: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _cursorIndexOfDirector: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _cursorIndexOfFavorite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _cursorIndexOfCountry: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _cursorIndexOfSeasonCount: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _cursorIndexOfImdbRating: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _cursorIndexOfEpisodeCount: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _cursorIndexOfSanitizedValue: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _cursorIndexOfImdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _cursorIndexOfWatchedEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _cursorIndexOfTotalEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _cursorIndexOfOriginalTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _cursorIndexOfStudio: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _cursorIndexOfLastWatchedAt_1: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _cursorIndexOfSortOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _cursorIndexOfLastEpisodeTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _cursorIndexOfLastEpisodeUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
        // category_id fills categoryId here too, matching findByIds but not the mapping
        // findByGroupAndTitle uses.
        _item_1.categoryId = _tmpImdbRating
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
        _item_1.dateSortie = _tmpLastWatchedAt_1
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

    // ---- from SerieDaoImpl.3.kt ----
    // Series and playlist data-access class: reads series rows into entities, counts series
    // per group or custom group, updates a stored date and writes playlist rows.


  @JvmField
  var __updateAdapterOfPlaylistEntity: Any? = null

  @JvmField
  var __insertAdapterOfPlaylistEntity: Any? = null

  @JvmField
  var __preparedStmtOfUpdateLastAccessed: Any? = null

  /**
   * Newest 30 series of one user and playlist, by dateAjout. This method calls assertNotMainThread
   * instead of assertNotSuspendingTransaction, so calling it from the UI thread throws
   * IllegalStateException unless the database allows main-thread queries.
   */
  override fun getSeriesForAdmin(
      userId: Long,
      playlistId: Long,
  ): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // The 30-row cap is bound as an argument of the LIMIT placeholder rather than written into the
    // SQL text.
    _statement.bindLong(_argIndex, 30.toLong())
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = query(_db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "nom")
      val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_cursor, "urlStream")
      val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "userId")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_cursor, "playlistId")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_cursor, "logoUrl")
      val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupe")
      val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_cursor, "note")
      val _columnIndexOfReleaseYear: Int = getColumnIndexOrThrow(_cursor, "idGroupe")
      val _columnIndexOfWatchedPosition: Int = getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _columnIndexOfCast: Int = getColumnIndexOrThrow(_cursor, "tvgId")
      val _columnIndexOfDirector: Int = getColumnIndexOrThrow(_cursor, "qualite")
      val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_cursor, "isWatched")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _columnIndexOfSeasonCount: Int = getColumnIndexOrThrow(_cursor, "dateAjout")
      val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_cursor, "extension")
      val _columnIndexOfTrailerUrl: Int = getColumnIndexOrThrow(_cursor, "category_id")
      val _columnIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "group_order")
      val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _columnIndexOfImdbId: Int = getColumnIndexOrThrow(_cursor, "nomSerie")
      val _columnIndexOfSaisonN: Int = getColumnIndexOrThrow(_cursor, "saisonN")
      val _columnIndexOfEpisodeN: Int = getColumnIndexOrThrow(_cursor, "episodeN")
      val _columnIndexOfTitreEpisode: Int = getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_cursor, "genres")
      val _columnIndexOfDateSortie: Int = getColumnIndexOrThrow(_cursor, "dateSortie")
      val _columnIndexOfDureeEpisode: Int = getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _columnIndexOfActeurs: Int = getColumnIndexOrThrow(_cursor, "acteurs")
      val _columnIndexOfRealisateur: Int = getColumnIndexOrThrow(_cursor, "realisateur")
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        // seriesId takes the id column directly, and there is no later fillAsTheScreensRead in
        // this method to overwrite it.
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
          // A NULL tmdb_id is passed on as null to setSanitizedValue, so the setter sees both
          // cases.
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
      // Returning from inside the try still runs the finally, which closes the cursor and releases
      // the query.
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Counts the series in one group of a user and playlist. DISTINCT id keeps a repeated id from
   * being counted twice, and rows whose groupId is NULL never match the = ? test.
   */
  override fun getCountForContentType(
    userId: Long,
    playlistId: Long,
    groupId: Long,
  ): Int {
    val _sql: String = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ? AND groupId = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    _statement.bindLong(_argIndex, groupId)
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = query(_db, _statement, false, null)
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
   * Counts the series in custom group groupId for userId by joining custom_group_entries on
   * content id, user and playlist. UPPER on contentType means entries stored as "serie" or "Serie"
   * count too. An entry whose series row is gone drops out of the inner join and is not counted.
   */
  override fun getCountFromProfile(userId: Long, groupId: Long): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM series s INNER JOIN custom_group_entries c ON c.contentId = s.id AND c.userId = s.userId AND c.playlistId = s.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'SERIE'"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    // groupId is bound first and userId second, following the order of the WHERE clause, which is
    // the reverse of most methods here.
    _statement.bindLong(_argIndex, groupId)
    _argIndex = 2
    _statement.bindLong(_argIndex, userId)
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = query(_db, _statement, false, null)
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
   * Returns every series of the user across playlists whose nom or nomSerie matches the query by
   * LIKE. There is no ORDER BY and no LIMIT, so the row order is whatever SQLite produces and the
   * list can be as large as the user's library.
   */
  override fun searchRandom(
    userId: Long,
    query: String,
  ): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND (nom LIKE ? OR nomSerie LIKE ?)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
    _argIndex = 3
    if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = query(_db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "nom")
      val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_cursor, "urlStream")
      val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "userId")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_cursor, "playlistId")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_cursor, "logoUrl")
      val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupe")
      val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_cursor, "note")
      val _columnIndexOfReleaseYear: Int = getColumnIndexOrThrow(_cursor, "idGroupe")
      val _columnIndexOfWatchedPosition: Int = getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _columnIndexOfCast: Int = getColumnIndexOrThrow(_cursor, "tvgId")
      val _columnIndexOfDirector: Int = getColumnIndexOrThrow(_cursor, "qualite")
      val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_cursor, "isWatched")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _columnIndexOfSeasonCount: Int = getColumnIndexOrThrow(_cursor, "dateAjout")
      val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_cursor, "extension")
      val _columnIndexOfTrailerUrl: Int = getColumnIndexOrThrow(_cursor, "category_id")
      val _columnIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "group_order")
      val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _columnIndexOfImdbId: Int = getColumnIndexOrThrow(_cursor, "nomSerie")
      val _columnIndexOfSaisonN: Int = getColumnIndexOrThrow(_cursor, "saisonN")
      val _columnIndexOfEpisodeN: Int = getColumnIndexOrThrow(_cursor, "episodeN")
      val _columnIndexOfTitreEpisode: Int = getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_cursor, "genres")
      val _columnIndexOfDateSortie: Int = getColumnIndexOrThrow(_cursor, "dateSortie")
      val _columnIndexOfDureeEpisode: Int = getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _columnIndexOfActeurs: Int = getColumnIndexOrThrow(_cursor, "acteurs")
      val _columnIndexOfRealisateur: Int = getColumnIndexOrThrow(_cursor, "realisateur")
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
   * Updates a stored date on the row with the given id through the shared UserDataStatement. The
   * date is turned into a number by Converters.toMillis and bound at position 1; the id goes to
   * position 2.
   */
  override fun updateLastAccessed(id: Long, tombstoneSeenAtMs: Date) {
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _sharedStatement = __preparedStmtOfUpdateLastAccessed as UserDataStatement
    val _stmtTarget = _sharedStatement.acquire()
    var _argIndex: Int = 1
    val _tmp: Long? = convert.Converters.toMillis(tombstoneSeenAtMs)
    // When the converter returns null, NULL is bound, so the column is cleared rather than set to
    // 0.
    if (_tmp == null) {
      _stmtTarget.bindNull(_argIndex)
    } else {
      _stmtTarget.bindLong(_argIndex, _tmp)
    }
    _argIndex = 2
    _stmtTarget.bindLong(_argIndex, id)
    // The outer try only guarantees release. The inner try pairs beginTransaction with
    // endTransaction, so the statement goes back to its holder after the transaction has ended.
    try {
      _db.beginTransaction()
      try {
        _stmtTarget.executeUpdateDelete()
        _db.setTransactionSuccessful()
      } finally {
        _db.endTransaction()
      }
    } finally {
      _sharedStatement.release(_stmtTarget)
    }
  }

  /**
   * Runs the playlist update adapter on one entity inside a transaction. If handle throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the change back.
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
   * Inserts a playlist and returns the row id reported by insertAndReturnId. _result is a val
   * assigned inside the try. If the insert throws, the finally rolls back and the exception
   * propagates, so no value is returned.
   */
  override fun insertPlaylist(playlist: PlaylistEntity): Long {
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    _db.beginTransaction()
    val _result: Long
    try {
      _result = (`__itemAdapter` as ChannelInsertAdapter).insertAndReturnId(playlist)
      _db.setTransactionSuccessful()
    } finally {
      _db.endTransaction()
    }
    return _result
  }

  /**
   * Pages through one user's series in one playlist, 50 rows per page, newest dateAjout first.
   * offset counts rows, not pages: offset 100 returns rows 101 to 150. Rows with equal dateAjout
   * have no tie-breaker, so their order across pages is left to SQLite.
   */
  override fun getChannelsPaginated(
    offset: Int,
    userId: Long,
    playlistId: Long,
  ): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // The page size is fixed at 50 here; callers step offset by 50 to move one page forward.
    _statement.bindLong(_argIndex, 50.toLong())
    _argIndex = 4
    _statement.bindLong(_argIndex, offset.toLong())
    val _db = __db as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor: Cursor = query(_db, _statement, false, null)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "nom")
      val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_cursor, "urlStream")
      val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "userId")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_cursor, "playlistId")
      val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_cursor, "logoUrl")
      val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupe")
      val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_cursor, "note")
      val _columnIndexOfReleaseYear: Int = getColumnIndexOrThrow(_cursor, "idGroupe")
      val _columnIndexOfWatchedPosition: Int = getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _columnIndexOfCast: Int = getColumnIndexOrThrow(_cursor, "tvgId")
      val _columnIndexOfDirector: Int = getColumnIndexOrThrow(_cursor, "qualite")
      val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_cursor, "isWatched")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _columnIndexOfSeasonCount: Int = getColumnIndexOrThrow(_cursor, "dateAjout")
      val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_cursor, "extension")
      val _columnIndexOfTrailerUrl: Int = getColumnIndexOrThrow(_cursor, "category_id")
      val _columnIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "group_order")
      val _columnIndexOfTmdbId: Int = getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _columnIndexOfImdbId: Int = getColumnIndexOrThrow(_cursor, "nomSerie")
      val _columnIndexOfSaisonN: Int = getColumnIndexOrThrow(_cursor, "saisonN")
      val _columnIndexOfEpisodeN: Int = getColumnIndexOrThrow(_cursor, "episodeN")
      val _columnIndexOfTitreEpisode: Int = getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_cursor, "genres")
      val _columnIndexOfDateSortie: Int = getColumnIndexOrThrow(_cursor, "dateSortie")
      val _columnIndexOfDureeEpisode: Int = getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _columnIndexOfActeurs: Int = getColumnIndexOrThrow(_cursor, "acteurs")
      val _columnIndexOfRealisateur: Int = getColumnIndexOrThrow(_cursor, "realisateur")
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        // Like getSeriesForAdmin, this mapper fills the title-style fields and does not call
        // fillAsTheScreensRead.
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

    // ---- from SerieDaoImpl.4.kt ----
    // Room DAO for the series table. Maps rows of series onto SerieEntity, writes
    // entities through the entity adapters and counts a user's favourite series.


  /**
   * Cast to l0 on every write in insert and update. A null or wrongly typed value fails the same
   * way as `__db`.
   */
  @JvmField
  public var insertAdapter: Any? = null

  /**
   * Only the constructor branch for delegateNotifier values other than 4 sets this field; delete
   * casts it to EntityDeletionOrUpdateAdapter.
   */
  @JvmField
  public var deleteAdapter: Any? = null

  /**
   * Writes the entity through insertAdapter's insert inside a transaction, exactly the path insert
   * takes. How an existing row with the same key is treated depends on that adapter.
   */
  public override fun update(item: SerieEntity) {
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    db.beginTransaction()
    try {
      (insertAdapter as androidx.room.EntityInsertionAdapter<Any>).insert(item)
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  /**
   * Runs the deletion adapter on one entity inside a transaction. The adapter locates the row from
   * the entity's own key fields, so the entity must carry the key it was read with.
   */
  public override fun delete(item: SerieEntity) {
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    db.beginTransaction()
    try {
      (deleteAdapter as androidx.room.EntityDeletionOrUpdateAdapter<Any>).handle(item)
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  /**
   * Matches only nom, by LIKE against the query as given, for one user and playlist, and returns
   * the 60 newest rows. This mapper fills the entity's column-named fields (nom, urlStream, groupe
   * and so on) rather than the title-style fields other queries use, and it does not call
   * fillAsTheScreensRead.
   */
  public override fun findBySearch(
    userId: Long,
    playlistId: Long,
    query: String,
  ): ArrayList<SerieEntity> {
    val _sql: String =
        "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 5)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // The parameter type does not allow null, so the query is bound with bindString and has no
    // NULL branch.
    _stmt.bindString(_argIndex, query)
    _argIndex = 4
    // 60 rows at offset 0: this method only returns the first page.
    _stmt.bindLong(_argIndex, 60)
    _argIndex = 5
    _stmt.bindLong(_argIndex, 0)
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
    try {
      val _columnIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _columnIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _columnIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _columnIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _columnIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _columnIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _columnIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _columnIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _columnIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _columnIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _columnIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _columnIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _columnIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _columnIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _columnIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _columnIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _columnIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _columnIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _columnIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _columnIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _columnIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _columnIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _columnIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _columnIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _columnIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _columnIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _columnIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _columnIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _columnIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        // The id column goes to id here, not seriesId; readers that look at seriesId see the
        // entity default.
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
        // tmdb_id goes through setTmdbId in these column-named mappers and through
        // setSanitizedValue in the title-style ones.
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
   * Looks up a user's series by exact tmdb_id across all playlists. Each row is mapped twice:
   * first into the column-named fields and then through fillAsTheScreensRead, so both sets of
   * fields are filled. A null tmdbId throws NullPointerException at the !! before the query runs.
   */
  public override fun findByTmdbId(userId: Long, tmdbId: String?): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND tmdb_id = ?"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    // !! throws NullPointerException for a null tmdbId instead of binding NULL; tmdb_id = NULL
    // would never match anyway.
    _stmt.bindString(_argIndex, tmdbId!!)
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
    try {
      val _columnIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _columnIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _columnIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _columnIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _columnIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _columnIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _columnIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _columnIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _columnIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _columnIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _columnIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _columnIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _columnIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _columnIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _columnIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _columnIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _columnIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _columnIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _columnIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _columnIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _columnIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _columnIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _columnIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _columnIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _columnIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _columnIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _columnIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _columnIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _columnIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
        // fillAsTheScreensRead sets the screen fields on the same entity and returns it, so the
        // list gets the fully filled instance.
        _result.add(fillAsTheScreensRead(_item, _cursor))
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Returns up to 30 series whose groupe equals group exactly, ordered by nomSerie, with no user
   * or playlist filter. A null group throws NullPointerException at !!.
   */
  public override fun findByPlaylist(group: String?): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie LIMIT ?"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    _stmt.bindString(_argIndex, group!!)
    _argIndex = 2
    // 30 is the fixed cap, and there is no OFFSET, so only the first 30 by nomSerie come back.
    _stmt.bindLong(_argIndex, 30)
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
    try {
      val _columnIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _columnIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _columnIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _columnIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _columnIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _columnIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _columnIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _columnIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _columnIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _columnIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _columnIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _columnIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _columnIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _columnIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _columnIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _columnIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _columnIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _columnIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _columnIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _columnIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _columnIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _columnIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _columnIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _columnIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _columnIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _columnIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _columnIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _columnIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _columnIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _columnIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _columnIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
   * Counts series joined to serie_favorites, filtered on the favourite row's userId and playlistId
   * rather than the series'. COUNT(s.id) counts join rows, so a series with two favourite rows in
   * the same scope counts twice.
   */
  public override fun countUnwatched(userId: Long, playlistId: Long): Int {
    val _sql: String =
        "SELECT COUNT(s.id) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId WHERE sf.userId = ? AND sf.playlistId = ?"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, playlistId)
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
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
      _stmt.release()
    }
  }

  /**
   * Inserts one entity through insertAdapter inside its own transaction; for many rows, insertAll
   * puts them all in a single transaction.
   */
  public override fun insert(item: SerieEntity) {
    val db: RoomDatabase = `__db` as AppDatabase_Impl
    db.assertNotSuspendingTransaction()
    db.beginTransaction()
    try {
      (insertAdapter as androidx.room.EntityInsertionAdapter<Any>).insert(item)
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

    // ---- from SerieDaoImpl.5.kt ----


    @JvmField
    var keysetName: Any? = null



    @JvmField
    var masterKey: Any? = null

    /**
     * deleteAllSeriesForProfile acquires and releases its statement here. Only the constructor
     * branch for values other than 4 sets this field.
     */
    @JvmField
    var dataStore: Any? = null

    // --- MÉTHODE DE RÉCUPÉRATION ---
    override fun getSeriesByIdsAndProfile(
        userId: Long,
        playlistId: Long,
        ids: ArrayList<Int?>
    ): ArrayList<SerieEntity> {
        // Builds IN (?,…) with one placeholder per list element, after userId and playlistId at
        // positions 1 and 2. Example: ids [5, null, 9] give IN (?,?,?) bound to 5, NULL and 9. The
        // NULL matches no row, so at most series 5 and 9 come back.
        val _builder = StringBuilder()
        _builder.append("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        val _inputSize = ids.size
        appendPlaceholders(_builder, _inputSize)
        // append returns the same builder, so the closing parenthesis is in place before toString
        // builds the SQL, and the argument count of n + 2 matches it.
        val _stmt = RoomSQLiteQuery.acquire(_builder.append(")").toString(), _inputSize + 2)
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        var _argIndex = 3
        for (_id in ids) {
            // A null element binds NULL instead of being skipped, which keeps every later id at
            // its own position.
            if (_id == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindLong(_argIndex, _id.toLong())
            }
            _argIndex++
        }
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
        val _result: ArrayList<SerieEntity>
        try {
            val _columnIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _columnIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
            val _columnIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
            val _columnIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
            val _columnIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
            val _columnIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
            val _columnIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            val _columnIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
            val _columnIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
            val _columnIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _columnIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
            val _columnIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
            val _columnIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _columnIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _columnIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _columnIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
            val _columnIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
            val _columnIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
            val _columnIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
            val _columnIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _columnIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
            val _columnIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
            val _columnIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
            val _columnIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _columnIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
            val _columnIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
            val _columnIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _columnIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
            val _columnIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
            // _result is assigned inside the try and returned after it. On an exception the
            // finally still closes and releases, then the throw propagates with no value returned.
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
                // Every row is passed through fillAsTheScreensRead after the column mapping, so
                // the screen fields are set as well.
                _result.add(fillAsTheScreensRead(_item, _cursor))
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    /**
     * Runs the dataStore statement with userId at position 1 and playlistId at position 2 in a
     * transaction. The statement goes back to its holder even if beginTransaction or the delete
     * throws.
     */
    override fun deleteAllSeriesForProfile(userId: Long, playlistId: Long) {
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _statementSource = dataStore as SqlStatementProvider
        val _stmt = _statementSource.acquire()
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        try {
            db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            _statementSource.release(_stmt)
        }
    }

    /**
     * Hands the whole list to the adapter in one transaction, so either every playlist is handled
     * or, on an exception, none is. An empty list opens and commits an empty transaction.
     */
    override fun deletePlaylists(playlists: List<PlaylistEntity>) {
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val _adapter = insertAdapter as ChannelUpdateAdapter
            // Each entity is bound to the shared statement and executed in turn.
            _adapter.handleMultiple(playlists)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Passes the list to the adapter in keysetName inside one transaction. An exception on any row
     * rolls back every row of the batch.
     */
    override fun insertAll(series: List<SerieEntity>) {
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (keysetName as ChannelInsertAdapter).s(series)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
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
        // Returns one page of a group's series, newest dateAjout first. With limit 20 and offset
        // 40 the third page of 20 comes back; rows with equal dateAjout have no tie-breaker.
        val _stmt = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 5)
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        _stmt.bindLong(3, groupId)
        _stmt.bindLong(4, limit.toLong())
        _stmt.bindLong(5, offset.toLong())
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
        val _result: ArrayList<SerieEntity>
        try {
            val _columnIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _columnIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
            val _columnIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
            val _columnIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
            val _columnIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
            val _columnIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
            val _columnIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            val _columnIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
            val _columnIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
            val _columnIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _columnIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
            val _columnIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
            val _columnIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _columnIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _columnIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _columnIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
            val _columnIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
            val _columnIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
            val _columnIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
            val _columnIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _columnIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
            val _columnIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
            val _columnIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
            val _columnIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _columnIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
            val _columnIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
            val _columnIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _columnIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
            val _columnIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                _item.id = _cursor.getInt(_columnIndexOfId)
                _item.seriesId = _item.id // the grid, its favourite toggle and the details screen read it as seriesId
                _item.nom = if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.title = _item.nom // the series screens read the name as title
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
                _item.imdbId = _item.nom // the details screen, the grid's panel and the player read the name as imdbId
                _item.nomSerie = if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
                _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.titreEpisode = if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.genres = if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.dateSortie = if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.acteurs = if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.realisateur = if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                // fillAsTheScreensRead reads the same row again. It overwrites seriesId, title and
                // imdbId set above with the same values and fills the remaining screen fields.
                _result.add(fillAsTheScreensRead(_item, _cursor))
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    /**
     * Counts every row of the user and playlist; COUNT(*) always yields one row, so the 0 branch
     * only covers an empty cursor.
     */
    override fun countSeries(userId: Long, playlistId: Long): Int {
        val _stmt = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ?", 2)
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
        try {
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Binding order is playlistId at position 1 and userId at position 2, the reverse of most
     * methods here. The statement in masterKeyUri must expect that order.
     */
    override fun updateActiveState(userId: Long, playlistId: Long) {
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _statementSource = masterKeyUri as CleanupStatement
        val _stmt = _statementSource.acquire()
        _stmt.bindLong(1, playlistId)
        _stmt.bindLong(2, userId)
        try {
            db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            _statementSource.release(_stmt)
        }
    }

    /**
     * Deletes the listed series ids of one user and playlist. The statement is compiled fresh on
     * each call, with one placeholder per id, inside a transaction.
     */
    override fun markUnwatchedSeriesForProfile(
        ids: List<Int?>?,
        userId: Long,
        playlistId: Long
    ) {
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _builder = StringBuilder()
        _builder.append("DELETE FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        // A null list still gets one placeholder. Binding NULL to it makes id IN (NULL), which
        // deletes nothing.
        appendPlaceholders(_builder, if (ids == null) 1 else ids.size)
        // The statement is compiled directly from the database on each call rather than taken from
        // a shared holder, since the number of placeholders changes with the list.
        val _stmt = db.compileStatement(_builder.append(")").toString())
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        var _argIndex = 3
        if (ids == null) {
            _stmt.bindNull(3)
        } else {
            // Example: ids [3, null, 7] bind 3, NULL and 7 at positions 3 to 5, and only rows 3
            // and 7 are deleted.
            for (_id in ids) {
                if (_id == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, _id.toLong())
                }
                _argIndex++
            }
        }
        db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * COUNT(DISTINCT id) skips NULL ids and counts a repeated id once.
     */
    override fun countWatched(userId: Long, playlistId: Long): Int {
        val _stmt = RoomSQLiteQuery.acquire("SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ?", 2)
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
        try {
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Reads by fixed positions 0 to 3, which match the order of the SELECT list. Reordering that
     * list means changing these indices too.
     */
    override fun getWatchingStates(userId: Long, playlistId: Long): ArrayList<TimingState> {
        val _stmt = RoomSQLiteQuery.acquire("SELECT id, episodeProgress, episodeDuration, isWatched FROM series WHERE userId = ? AND playlistId = ?", 2)
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
        val _result: ArrayList<TimingState>
        try {
            _result = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = TimingState()
                _item.id = _cursor.getInt(0)
                _item.episodeProgress = _cursor.getLong(1)
                _item.episodeDuration = _cursor.getLong(2)
                // isWatched is turned into a Boolean with != 0, like everywhere else in this
                // class.
                _item.isWatched = _cursor.getInt(3) != 0
                _result.add(_item)
            }
        } finally {
            _cursor.close()
            _stmt.release()
        }
        return _result
    }

    /**
     * Binds playlistId as the only argument of the masterKey statement and runs it in a
     * transaction; the statement is released even if the update throws.
     */
    override fun deletePlaylist(playlistId: Long) {
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _statementSource = masterKey as CleanupStatement
        val _stmt = _statementSource.acquire()
        _stmt.bindLong(1, playlistId)
        try {
            db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            _statementSource.release(_stmt)
        }
    }

    /**
     * Returns all series ids of the user and playlist in no set order. A NULL id comes back as a
     * null element instead of being skipped.
     */
    override fun getRecentSeries(userId: Long, playlistId: Long): ArrayList<Int?> {
        val _stmt = RoomSQLiteQuery.acquire("SELECT id FROM series WHERE userId = ? AND playlistId = ?", 2)
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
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

    /**
     * Returns every playlist grouped by owner, userOwnerId ascending. Within one owner the order
     * is the one getPlaylistsForUser uses.
     */
    override fun getAllPlaylists(): ArrayList<PlaylistEntity> {
        val _stmt = RoomSQLiteQuery.acquire("SELECT * FROM playlists ORDER BY userOwnerId ASC, displayOrder ASC, addedDate DESC, playlistId DESC", 0)
        val db = `__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _stmt, false, null)
        val _result: ArrayList<PlaylistEntity>
        try {
            val _columnIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfUserOwnerId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userOwnerId")
            val _columnIndexOfName: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "name")
            val _columnIndexOfType: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "type")
            val _columnIndexOfServerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "serverUrl")
            val _columnIndexOfUsername: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "username")
            val _columnIndexOfPassword: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "password")
            val _columnIndexOfIsActive: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isActive")
            val _columnIndexOfDisplayOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "displayOrder")
            val _columnIndexOfAddedDate: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "addedDate")
            val _columnIndexOfLastUpdateDate: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "lastUpdateDate")
            val _columnIndexOfEpgUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "epgUrl")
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
                // Here the isNull checks are written inline, but every column is read the same way
                // as in getPlaylistsForUser.
                _item.isActive = _cursor.getInt(_columnIndexOfIsActive) != 0
                _item.displayOrder = _cursor.getInt(_columnIndexOfDisplayOrder)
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

    // ---- from SerieDaoImpl.6.kt ----


    @JvmField
    var groupEntryDao: Any? = null



    @JvmField
    var keyset: Any? = null

    // ---- Returns IDs of series with empty TMDb IDs ----
    override fun findHistory(userId: Long, playlistId: Long): ArrayList<Int?> {
        // Three values count as empty: NULL, '' and the text '0'. Values such as ' ' or '00' are
        // not matched.
        val query = RoomSQLiteQuery.acquire("SELECT id FROM series WHERE userId = ? AND playlistId = ? AND (tmdb_id IS NULL OR tmdb_id = '' OR tmdb_id = '0')", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // query(…) here calls Room's query function. The local named query is a RoomSQLiteQuery
        // without an invoke operator, so Kotlin resolves the call to the function and passes the
        // local as its argument.
        val cursor = query(db, query, false, null)
        return try {
            val list = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            list
        } finally {
            cursor.close()
            query.release()
        }
    }

    // ---- Returns all series matching a filter query ----
    override fun findByQuery(filter: androidx.sqlite.db.SimpleSQLiteQuery): ArrayList<SerieEntity> {
        // Runs a query the caller built and maps each row with __getCurrentElevatedTitle, so any
        // projection works and missing columns leave their fields unset. There is no release call,
        // since a SimpleSQLiteQuery is not taken from Room's pool.
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, filter, false, null)
        return try {
            val list = ArrayList<SerieEntity>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(__getCurrentElevatedTitle(cursor))
            }
            list
        } finally {
            cursor.close()
        }
    }

    // ---- Returns true if at least one series belongs to the given group ----
    override fun existsByTitle(group: String): Boolean {
        // COUNT(*) > 0 gives 1 or 0, read as a Boolean. The false branch covers an empty cursor.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM series WHERE groupe = ?", 1)
        query.bindString(1, group)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs the interface's default updateSeriesMetadata inside one transaction, so all its writes
     * commit together or not at all. The returned count is whatever that default reports.
     */
    override fun updateSeriesMetadata(userId: Long, playlistId: Long, updates: ArrayList<Any?>): Int {
        val db = this.`__db` as AppDatabase_Impl
        db.beginTransaction()
        return try {
            // super<SerieDao> picks the interface's default body; this class does not repeat that
            // logic.
            val updated = super<SerieDao>.updateSeriesMetadata(userId, playlistId, updates)
            db.setTransactionSuccessful()
            updated
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Counts series across all users and playlists.
     */
    override fun getCount(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM series", 0)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Binds userId at position 1 and playlistId at position 2 of the masterKey statement and runs
     * it in a transaction; the statement is released afterwards in every case.
     */
    override fun clearForProfile(userId: Long, playlistId: Long) {
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val statementProvider = masterKey as SqlStatementProvider
        val statement = statementProvider.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            statementProvider.release(statement)
        }
    }

    // ---- Next free display position among a user's playlists ----
    override fun nextDisplayOrder(userOwnerId: Long): Int {
        // COALESCE turns the NULL MAX of a user with no playlists into -1, so the first playlist
        // gets position 0. With display orders 0, 1 and 4 the next one is 5.
        val query = RoomSQLiteQuery.acquire("SELECT COALESCE(MAX(displayOrder), -1) + 1 FROM playlists WHERE userOwnerId = ?", 1)
        query.bindLong(1, userOwnerId)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    // ---- Number of series per group ----
    override fun findUnfinished(userId: Long, playlistId: Long): ArrayList<ValueTimestamp> {
        // Series without a group form one bucket whose groupId is NULL, and that bucket is
        // returned with groupId set to null.
        val query = RoomSQLiteQuery.acquire("SELECT groupId, COUNT(id) as count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            val list = ArrayList<ValueTimestamp>(cursor.count)
            while (cursor.moveToNext()) {
                val item = ValueTimestamp()
                if (cursor.isNull(0)) {
                    item.groupId = null
                } else {
                    item.groupId = cursor.getLong(0)
                }
                // The count column comes second in the SELECT, so it is read from position 1.
                item.count = cursor.getInt(1)
                list.add(item)
            }
            list
        } finally {
            cursor.close()
            query.release()
        }
    }

    // ---- Most recently added series of a user, newest first ----
    override fun findByIdOnly(userId: Long): ArrayList<SerieEntity> {
        // Returns the 40 newest series of a user across all playlists, mapped into the
        // column-named fields only.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, 40)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val nomIndex = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamIndex = getColumnIndexOrThrow(cursor, "urlStream")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val logoUrlIndex = getColumnIndexOrThrow(cursor, "logoUrl")
            val groupeIndex = getColumnIndexOrThrow(cursor, "groupe")
            val descriptionIndex = getColumnIndexOrThrow(cursor, "description")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val idGroupeIndex = getColumnIndexOrThrow(cursor, "idGroupe")
            val episodeProgressIndex = getColumnIndexOrThrow(cursor, "episodeProgress")
            val episodeDurationIndex = getColumnIndexOrThrow(cursor, "episodeDuration")
            val tvgIdIndex = getColumnIndexOrThrow(cursor, "tvgId")
            val qualiteIndex = getColumnIndexOrThrow(cursor, "qualite")
            val isWatchedIndex = getColumnIndexOrThrow(cursor, "isWatched")
            val backdropUrlIndex = getColumnIndexOrThrow(cursor, "backdropUrl")
            val trailerUrlIndex = getColumnIndexOrThrow(cursor, "trailerUrl")
            val dateAjoutIndex = getColumnIndexOrThrow(cursor, "dateAjout")
            val extensionIndex = getColumnIndexOrThrow(cursor, "extension")
            val categoryIdIndex = getColumnIndexOrThrow(cursor, "category_id")
            val groupOrderIndex = getColumnIndexOrThrow(cursor, "group_order")
            val tmdbIdIndex = getColumnIndexOrThrow(cursor, "tmdb_id")
            val nomSerieIndex = getColumnIndexOrThrow(cursor, "nomSerie")
            val saisonNIndex = getColumnIndexOrThrow(cursor, "saisonN")
            val episodeNIndex = getColumnIndexOrThrow(cursor, "episodeN")
            val titreEpisodeIndex = getColumnIndexOrThrow(cursor, "titreEpisode")
            val genresIndex = getColumnIndexOrThrow(cursor, "genres")
            val dateSortieIndex = getColumnIndexOrThrow(cursor, "dateSortie")
            val dureeEpisodeIndex = getColumnIndexOrThrow(cursor, "dureeEpisode")
            val acteursIndex = getColumnIndexOrThrow(cursor, "acteurs")
            val realisateurIndex = getColumnIndexOrThrow(cursor, "realisateur")
            val list = ArrayList<SerieEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = SerieEntity()
                entity.id = cursor.getInt(idIndex)
                entity.nom = if (cursor.isNull(nomIndex)) null else cursor.getString(nomIndex)
                entity.urlStream = if (cursor.isNull(urlStreamIndex)) null else cursor.getString(urlStreamIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.groupId = if (cursor.isNull(groupIdIndex)) null else cursor.getLong(groupIdIndex)
                entity.logoUrl = if (cursor.isNull(logoUrlIndex)) null else cursor.getString(logoUrlIndex)
                entity.groupe = if (cursor.isNull(groupeIndex)) null else cursor.getString(groupeIndex)
                entity.description = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
                entity.note = if (cursor.isNull(noteIndex)) null else cursor.getString(noteIndex)
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.tvgId = if (cursor.isNull(tvgIdIndex)) null else cursor.getString(tvgIdIndex)
                entity.qualite = if (cursor.isNull(qualiteIndex)) null else cursor.getString(qualiteIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.backdropUrl = if (cursor.isNull(backdropUrlIndex)) null else cursor.getString(backdropUrlIndex)
                entity.trailerUrl = if (cursor.isNull(trailerUrlIndex)) null else cursor.getString(trailerUrlIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.extension = if (cursor.isNull(extensionIndex)) null else cursor.getString(extensionIndex)
                entity.categoryId = if (cursor.isNull(categoryIdIndex)) null else cursor.getString(categoryIdIndex)
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                entity.setTmdbId(if (cursor.isNull(tmdbIdIndex)) null else cursor.getString(tmdbIdIndex))
                entity.nomSerie = if (cursor.isNull(nomSerieIndex)) null else cursor.getString(nomSerieIndex)
                entity.saisonN = cursor.getInt(saisonNIndex)
                entity.episodeN = cursor.getInt(episodeNIndex)
                entity.titreEpisode = if (cursor.isNull(titreEpisodeIndex)) null else cursor.getString(titreEpisodeIndex)
                entity.genres = if (cursor.isNull(genresIndex)) null else cursor.getString(genresIndex)
                entity.dateSortie = if (cursor.isNull(dateSortieIndex)) null else cursor.getString(dateSortieIndex)
                entity.dureeEpisode = cursor.getInt(dureeEpisodeIndex)
                entity.acteurs = if (cursor.isNull(acteursIndex)) null else cursor.getString(acteursIndex)
                entity.realisateur = if (cursor.isNull(realisateurIndex)) null else cursor.getString(realisateurIndex)
                list.add(entity)
            }
            list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns a LiveData backed by the invalidation tracker. Whenever the playlists table changes,
     * the PlaylistLoader runs the bound query again and observers receive the new result. The
     * query runs only while the LiveData has active observers.
     */
    override fun getPlaylistSummary(playlistId: Long): androidx.lifecycle.LiveData<*> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE playlistId = ?", 1)
        query.bindLong(1, playlistId)
        val db = this.`__db` as AppDatabase_Impl
        val tableNames = arrayOf("playlists")
        val loader = PlaylistLoader(this, query, 1)
        return db.invalidationTracker.createLiveData(tableNames, loader)
    }

    // Returns false when the content is already in the group.
    fun addToCustomGroup(
        groupId: Long,
        userId: Long,
        playlistId: Long,
        contentType: String,
        contentId: Long
    ): Boolean {
        // An existing entry with the same group, content id, playlist and type makes the method
        // return false, so a second call with the same arguments adds nothing.
        if ((this.groupEntryDao as CustomGroupEntryDao).findEntry(groupId, contentId, playlistId, contentType) != null) {
            return false
        }
        val localGroupEntryDao = this.groupEntryDao as CustomGroupEntryDao
        // The entry is appended: its position is the count before the insert, so a group holding
        // three entries gives the new one position 3.
        val position = localGroupEntryDao.countEntries(groupId)
        val entity = CustomGroupEntryEntity()
        entity.groupId = groupId
        entity.userId = userId
        entity.playlistId = playlistId
        entity.contentType = contentType
        entity.contentId = contentId
        // addedAt is the moment of insertion, which findAllUnder later uses as its newest-first
        // sort key.
        entity.addedAt = Date()
        entity.position = position
        localGroupEntryDao.insertEntry(entity)
        return true
    }

    // ---- Number of watched series ----
    override fun countByGroup(userId: Long, playlistId: Long): Int {
        // Only serie_progress rows with isWatched = 1 count, and each such row counts once, so a
        // series with two watched progress rows in the same scope counts twice.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(s.id) FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? AND sp.isWatched = 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    // Non-numeric ids yield null.
    override fun findByStringId(id: String?): SerieEntity? {
        // Integer.parseInt throws NumberFormatException for null, for text such as "12a" and for
        // values beyond Int range such as "2147483648", and each of these returns null here. A
        // parsed id that has no row also returns null, from findById.
        var entity: SerieEntity? = null
        try {
            entity = findById(Integer.parseInt(id))
        } catch (e: NumberFormatException) {
        }
        return entity
    }

    /**
     * The LiveData counterpart of getPlaylistsForUser, with the same ordering. It is refreshed
     * whenever the playlists table changes.
     */
    override fun getUserPlaylistList(userId: Long): androidx.lifecycle.LiveData<*> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder ASC, addedDate DESC, playlistId DESC", 1)
        query.bindLong(1, userId)
        val db = this.`__db` as AppDatabase_Impl
        val tableNames = arrayOf("playlists")
        val loader = PlaylistLoader(this, query, 0)
        return db.invalidationTracker.createLiveData(tableNames, loader)
    }

    /**
     * Returns all series of one user and playlist ordered by nom, with no cap. playlistContent
     * uses it to list SERIE items for searchContent.
     */
    override fun findWatching(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY nom", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.`__db` as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val nomIndex = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamIndex = getColumnIndexOrThrow(cursor, "urlStream")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val logoUrlIndex = getColumnIndexOrThrow(cursor, "logoUrl")
            val groupeIndex = getColumnIndexOrThrow(cursor, "groupe")
            val descriptionIndex = getColumnIndexOrThrow(cursor, "description")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val idGroupeIndex = getColumnIndexOrThrow(cursor, "idGroupe")
            val episodeProgressIndex = getColumnIndexOrThrow(cursor, "episodeProgress")
            val episodeDurationIndex = getColumnIndexOrThrow(cursor, "episodeDuration")
            val tvgIdIndex = getColumnIndexOrThrow(cursor, "tvgId")
            val qualiteIndex = getColumnIndexOrThrow(cursor, "qualite")
            val isWatchedIndex = getColumnIndexOrThrow(cursor, "isWatched")
            val backdropUrlIndex = getColumnIndexOrThrow(cursor, "backdropUrl")
            val trailerUrlIndex = getColumnIndexOrThrow(cursor, "trailerUrl")
            val dateAjoutIndex = getColumnIndexOrThrow(cursor, "dateAjout")
            val extensionIndex = getColumnIndexOrThrow(cursor, "extension")
            val categoryIdIndex = getColumnIndexOrThrow(cursor, "category_id")
            val groupOrderIndex = getColumnIndexOrThrow(cursor, "group_order")
            val tmdbIdIndex = getColumnIndexOrThrow(cursor, "tmdb_id")
            val nomSerieIndex = getColumnIndexOrThrow(cursor, "nomSerie")
            val saisonNIndex = getColumnIndexOrThrow(cursor, "saisonN")
            val episodeNIndex = getColumnIndexOrThrow(cursor, "episodeN")
            val titreEpisodeIndex = getColumnIndexOrThrow(cursor, "titreEpisode")
            val genresIndex = getColumnIndexOrThrow(cursor, "genres")
            val dateSortieIndex = getColumnIndexOrThrow(cursor, "dateSortie")
            val dureeEpisodeIndex = getColumnIndexOrThrow(cursor, "dureeEpisode")
            val acteursIndex = getColumnIndexOrThrow(cursor, "acteurs")
            val realisateurIndex = getColumnIndexOrThrow(cursor, "realisateur")
            val list = ArrayList<SerieEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = SerieEntity()
                entity.id = cursor.getInt(idIndex)
                entity.nom = if (cursor.isNull(nomIndex)) null else cursor.getString(nomIndex)
                entity.urlStream = if (cursor.isNull(urlStreamIndex)) null else cursor.getString(urlStreamIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.groupId = if (cursor.isNull(groupIdIndex)) null else cursor.getLong(groupIdIndex)
                entity.logoUrl = if (cursor.isNull(logoUrlIndex)) null else cursor.getString(logoUrlIndex)
                entity.groupe = if (cursor.isNull(groupeIndex)) null else cursor.getString(groupeIndex)
                entity.description = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
                entity.note = if (cursor.isNull(noteIndex)) null else cursor.getString(noteIndex)
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.tvgId = if (cursor.isNull(tvgIdIndex)) null else cursor.getString(tvgIdIndex)
                entity.qualite = if (cursor.isNull(qualiteIndex)) null else cursor.getString(qualiteIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.backdropUrl = if (cursor.isNull(backdropUrlIndex)) null else cursor.getString(backdropUrlIndex)
                entity.trailerUrl = if (cursor.isNull(trailerUrlIndex)) null else cursor.getString(trailerUrlIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.extension = if (cursor.isNull(extensionIndex)) null else cursor.getString(extensionIndex)
                entity.categoryId = if (cursor.isNull(categoryIdIndex)) null else cursor.getString(categoryIdIndex)
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                entity.setTmdbId(if (cursor.isNull(tmdbIdIndex)) null else cursor.getString(tmdbIdIndex))
                entity.nomSerie = if (cursor.isNull(nomSerieIndex)) null else cursor.getString(nomSerieIndex)
                entity.saisonN = cursor.getInt(saisonNIndex)
                entity.episodeN = cursor.getInt(episodeNIndex)
                entity.titreEpisode = if (cursor.isNull(titreEpisodeIndex)) null else cursor.getString(titreEpisodeIndex)
                entity.genres = if (cursor.isNull(genresIndex)) null else cursor.getString(genresIndex)
                entity.dateSortie = if (cursor.isNull(dateSortieIndex)) null else cursor.getString(dateSortieIndex)
                entity.dureeEpisode = cursor.getInt(dureeEpisodeIndex)
                entity.acteurs = if (cursor.isNull(acteursIndex)) null else cursor.getString(acteursIndex)
                entity.realisateur = if (cursor.isNull(realisateurIndex)) null else cursor.getString(realisateurIndex)
                list.add(entity)
            }
            list
        } finally {
            cursor.close()
            query.release()
        }
    }

    // ---- from SerieDaoImpl.7.kt ----


    @JvmField
    var extraAdapter: Any? = null

    /**
     * Returns all series of a user across playlists in no set order. The index variables name the
     * fields they fill; for example, urlStream goes into coverUrl, logoUrl into tvgId and
     * dateAjout into seasonCount.
     */
    override fun findAllForProfile(userId: Long): ArrayList<com.albevo.wave_iptv.SerieEntity> {
        val _sql = "SELECT * FROM series WHERE userId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        (`__db` as AppDatabase_Impl).assertNotSuspendingTransaction()
        val _cursor = androidx.room.util.query(`__db` as AppDatabase_Impl, _statement, false, null)
        try {
            val _cursorIndexOfId = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfPlaylistId = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
            val _cursorIndexOfUserId = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId_1 = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfLastWatchedAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfCoverUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
            val _cursorIndexOfGroupTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
            val _cursorIndexOfGenre = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfPlot = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfReleaseYear = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
            val _cursorIndexOfWatchedPosition = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfDuration = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfCast = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
            val _cursorIndexOfDirector = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
            val _cursorIndexOfIsFavorite = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfBackdropUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _cursorIndexOfTrailerUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _cursorIndexOfAddedAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
            val _cursorIndexOfCountry = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
            val _cursorIndexOfRating = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
            val _cursorIndexOfSeasonCount = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
            val _cursorIndexOfTmdbId = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _cursorIndexOfImdbId = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
            val _cursorIndexOfWatchedEpisodes = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
            val _cursorIndexOfTotalEpisodes = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
            val _cursorIndexOfDateSortie = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _cursorIndexOfGenres = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
            val _cursorIndexOfNextAiringAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
            val _cursorIndexOfStatut = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _cursorIndexOfLastAiredAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
            val _cursorIndexOfNextEpisodeLabel = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
                _item.favorite = _tmpIsFavorite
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
                // setSanitizedValue receives the tmdb_id text, NULL included, and titreEpisode
                // then fills tmdbId further down.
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
     * Moves the LoadGroupsLambda work onto the IO dispatcher, so a suspending caller on the main
     * thread does not block. A null result becomes an empty list.
     */
    suspend fun searchSeries(
        userId: Long,
        playlistId: Long,
        query: String
    ): Any {
        return withContext(Dispatchers.IO) { LoadGroupsLambda(this@SerieDaoImpl, userId, playlistId, query).invoke() } ?: ArrayList<Any>()
    }

    /**
     * The same search as findByGroupAndTitle, but limited to one playlist. nameFilter is bound to
     * all three LIKE slots and limit once, and the offset is fixed at 0. The caller supplies any %
     * wildcards.
     */
    override fun findByNameFilter(nameFilter: String, userId: Long, limit: Int, playlistId: Long): ArrayList<com.albevo.wave_iptv.SerieEntity> {
        val _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR nomSerie LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 7)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindString(_argIndex, nameFilter)
        _argIndex = 4
        _statement.bindString(_argIndex, nameFilter)
        _argIndex = 5
        _statement.bindString(_argIndex, nameFilter)
        _argIndex = 6
        _statement.bindLong(_argIndex, limit.toLong())
        _argIndex = 7
        _statement.bindLong(_argIndex, 0)
        (`__db` as AppDatabase_Impl).assertNotSuspendingTransaction()
        val _cursor = androidx.room.util.query(`__db` as AppDatabase_Impl, _statement, false, null)
        try {
            val _cursorIndexOfId = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfPlaylistId = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
            val _cursorIndexOfUserId = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId_1 = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfLastWatchedAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfCoverUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
            val _cursorIndexOfGroupTitle = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
            val _cursorIndexOfGenre = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfPlot = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfReleaseYear = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
            val _cursorIndexOfWatchedPosition = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfDuration = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfCast = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
            val _cursorIndexOfDirector = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
            val _cursorIndexOfIsFavorite = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfBackdropUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _cursorIndexOfTrailerUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _cursorIndexOfAddedAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
            val _cursorIndexOfCountry = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
            val _cursorIndexOfRating = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
            val _cursorIndexOfSeasonCount = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
            val _cursorIndexOfTmdbId = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _cursorIndexOfImdbId = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
            val _cursorIndexOfWatchedEpisodes = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
            val _cursorIndexOfTotalEpisodes = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
            val _cursorIndexOfDateSortie = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _cursorIndexOfGenres = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
            val _cursorIndexOfNextAiringAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
            val _cursorIndexOfStatut = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _cursorIndexOfLastAiredAt = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
            val _cursorIndexOfNextEpisodeLabel = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
                _item.favorite = _tmpIsFavorite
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
     * Fetches one playlist by primary key, or null if there is none. playlistContent uses it to
     * find the playlist's owner.
     */
    override fun getPlaylist(playlistId: Long): PlaylistEntity? {
        val _sql = "SELECT * FROM playlists WHERE playlistId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, playlistId)
        (`__db` as AppDatabase_Impl).assertNotSuspendingTransaction()
        val _cursor = androidx.room.util.query(`__db` as AppDatabase_Impl, _statement, false, null)
        try {
            val _cursorIndexOfPlaylistId = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfUserOwnerId = androidx.room.util.getColumnIndexOrThrow(_cursor, "userOwnerId")
            val _cursorIndexOfName = androidx.room.util.getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfType = androidx.room.util.getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfServerUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "serverUrl")
            val _cursorIndexOfUsername = androidx.room.util.getColumnIndexOrThrow(_cursor, "username")
            val _cursorIndexOfPassword = androidx.room.util.getColumnIndexOrThrow(_cursor, "password")
            val _cursorIndexOfIsActive = androidx.room.util.getColumnIndexOrThrow(_cursor, "isActive")
            val _cursorIndexOfDisplayOrder = androidx.room.util.getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedDate = androidx.room.util.getColumnIndexOrThrow(_cursor, "addedDate")
            val _cursorIndexOfLastUpdateDate = androidx.room.util.getColumnIndexOrThrow(_cursor, "lastUpdateDate")
            val _cursorIndexOfEpgUrl = androidx.room.util.getColumnIndexOrThrow(_cursor, "epgUrl")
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
     * Reads light rows in pages of up to 2000, ordered by id ascending and keyed by id > afterId
     * rather than an OFFSET. To walk a whole playlist, call with an afterId below every id, then
     * call again with the last id returned until a page comes back empty.
     */
    override fun findByProfileAndId(userId: Long, playlistId: Long, afterId: Long): ArrayList<app.ui.SerieRow> {
        val _sql = "SELECT id, userId, playlistId, groupId, nomSerie, nom, description, acteurs, realisateur FROM series WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, afterId)
        _argIndex = 4
        _statement.bindLong(_argIndex, 2000)
        (`__db` as AppDatabase_Impl).assertNotSuspendingTransaction()
        val _cursor = androidx.room.util.query(`__db` as AppDatabase_Impl, _statement, false, null)
        try {
            // The positions match the SELECT list, so the nine columns are read by index rather
            // than by name.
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
                val _tmpGroupId: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _item.groupId = _tmpGroupId
                // These text columns are read without an isNull check. A NULL value comes back as
                // null from getString on an Android SQLite cursor.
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

    // ---- from SerieDaoImpl.8.kt ----


    override fun findOne(
        id: Int,
        userId: Long,
        serieId: Long,
    ): SerieEntity? {
        // Returns the series with this id in the user's playlist, where serieId fills the
        // playlistId placeholder, or null when no row matches.
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = _argIndex + 1
        _statement.bindLong(_argIndex, serieId)
        _argIndex = _argIndex + 1
        _statement.bindLong(_argIndex, id.toLong())
        // Every query casts `__db` to AppDatabase_Impl. Any other value in that field fails here
        // with ClassCastException.
        val _db: RoomDatabase = `__db` as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(_db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
            val _cursorIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
            val _cursorIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
            val _cursorIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
            val _cursorIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
            val _cursorIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
            val _cursorIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _cursorIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
            val _cursorIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
            val _cursorIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
            val _cursorIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
            val _cursorIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _cursorIndexOfImdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
            val _cursorIndexOfWatchedEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
            val _cursorIndexOfTotalEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
            val _cursorIndexOfTmdbId_1: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _cursorIndexOfOriginalTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
            val _cursorIndexOfStudio: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
            val _cursorIndexOfSortOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _cursorIndexOfLastEpisodeTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
            val _cursorIndexOfLastEpisodeUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
                _result.titreEpisode = _tmpTmdbId_1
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
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the series that have progress rows for the user and playlist, most recently watched
     * first; serieIds fills the playlistId placeholder. The read runs inside a transaction that is
     * committed only after every row is mapped.
     */
    override fun findAllByOwner(
        userId: Long,
        serieIds: Long,
    ): ArrayList<SerieEntity> {
        val _sql: String = "SELECT s.* FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? ORDER BY sp.lastWatchedDate DESC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = _argIndex + 1
        _statement.bindLong(_argIndex, serieIds)
        val _db: RoomDatabase = `__db` as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        // this query runs inside a transaction
        _db.beginTransaction()
        try {
            val _cursor: Cursor = androidx.room.util.query(_db, _statement, false, null)
            try {
                val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
                val _cursorIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
                val _cursorIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
                val _cursorIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
                val _cursorIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
                val _cursorIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
                val _cursorIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
                val _cursorIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
                val _cursorIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
                val _cursorIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
                val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
                val _cursorIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
                val _cursorIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
                val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
                val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
                val _cursorIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
                val _cursorIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
                val _cursorIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
                val _cursorIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
                val _cursorIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
                val _cursorIndexOfImdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
                val _cursorIndexOfWatchedEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
                val _cursorIndexOfTotalEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
                val _cursorIndexOfTmdbId_1: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
                val _cursorIndexOfOriginalTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
                val _cursorIndexOfStudio: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
                val _cursorIndexOfSortOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
                val _cursorIndexOfLastEpisodeTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
                val _cursorIndexOfLastEpisodeUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
                    _item.titreEpisode = _tmpTmdbId_1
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
                // The transaction is marked successful just before the return. The inner finally
                // then closes the cursor, and the outer finally ends the transaction, committing
                // it.
                _db.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * Binds the constant 0, then id, userId and serieId at positions 1 to 4 of the statement in
     * autoMetadata and runs it in a transaction. The statement's SQL decides what each slot sets
     * or matches.
     */
    override fun deleteOne(
        id: Int,
        userId: Long,
        serieId: Long,
    ) {
        val _db: RoomDatabase = `__db` as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _statementHolder: SharedSQLiteStatement = autoMetadata as PlaylistStatement
        val _stmt: SupportSQLiteStatement = _statementHolder.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, 0L)
        _argIndex = _argIndex + 1
        _stmt.bindLong(_argIndex, id.toLong())
        _argIndex = _argIndex + 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = _argIndex + 1
        _stmt.bindLong(_argIndex, serieId)
        try {
            _db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                _db.setTransactionSuccessful()
            } finally {
                _db.endTransaction()
            }
        } finally {
            _statementHolder.release(_stmt)
        }
    }

    /**
     * id fills the LIMIT placeholder. findOneByType(10, u, p) returns up to the 10 newest series
     * of user u in playlist p.
     */
    override fun findOneByType(
        id: Int,
        userId: Long,
        serieId: Long,
    ): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = _argIndex + 1
        _statement.bindLong(_argIndex, serieId)
        _argIndex = _argIndex + 1
        _statement.bindLong(_argIndex, id.toLong())
        val _db: RoomDatabase = `__db` as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(_db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
            val _cursorIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
            val _cursorIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
            val _cursorIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
            val _cursorIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
            val _cursorIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
            val _cursorIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _cursorIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
            val _cursorIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
            val _cursorIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
            val _cursorIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
            val _cursorIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _cursorIndexOfImdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
            val _cursorIndexOfWatchedEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
            val _cursorIndexOfTotalEpisodes: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
            val _cursorIndexOfTmdbId_1: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
            val _cursorIndexOfOriginalTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
            val _cursorIndexOfStudio: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
            val _cursorIndexOfSortOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
            val _cursorIndexOfLastEpisodeTitle: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
            val _cursorIndexOfLastEpisodeUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
                _item.titreEpisode = _tmpTmdbId_1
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

    // ---- from SerieDaoImpl.9.kt ----
    // Series queries that read SerieEntity rows from the database by id, by owner and by custom group.


  public override fun findById(id: Int): SerieEntity? {
    // Looks up a series by primary id alone, with no user or playlist filter, and maps it into the
    // column-named fields only. findByStringId and getGroupContent both depend on it.
    val _sql: String = "SELECT * FROM series WHERE id = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, id.toLong())
    val _db: RoomDatabase = __db as AppDatabase_Impl
    _db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(_db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _cursorIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _cursorIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _cursorIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _cursorIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _cursorIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _cursorIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _cursorIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _cursorIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _cursorIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _cursorIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _cursorIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _cursorIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _cursorIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _cursorIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _cursorIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _cursorIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _cursorIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _cursorIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _cursorIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _cursorIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _cursorIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _cursorIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _cursorIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _cursorIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _cursorIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _cursorIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
      val _result: SerieEntity?
      if (_cursor.moveToFirst()) {
        _result = SerieEntity()
        _result.id = _cursor.getInt(_cursorIndexOfId)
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
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns all series of one group for a user and playlist, newest first, with no cap.
   * categoryItems and buildGroupSummaries rely on it to list and count a category.
   */
  public override fun findAllMatching(
    userId: Long,
    playlistId: Long,
    groupId: Long,
  ): ArrayList<SerieEntity> {
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, userId)
    _argIndex = 2
    _statement.bindLong(_argIndex, playlistId)
    _argIndex = 3
    _statement.bindLong(_argIndex, groupId)
    val _db: RoomDatabase = __db as AppDatabase_Impl
    _db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(_db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _cursorIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _cursorIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _cursorIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _cursorIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _cursorIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _cursorIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _cursorIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _cursorIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _cursorIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _cursorIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _cursorIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _cursorIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _cursorIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _cursorIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _cursorIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _cursorIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _cursorIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _cursorIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _cursorIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _cursorIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _cursorIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _cursorIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _cursorIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _cursorIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _cursorIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _cursorIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the series members of one custom group, most recently added entries first, with ties
   * broken by entry id descending. UPPER on contentType accepts any letter case.
   */
  public override fun findAllUnder(userId: Long, groupId: Long): ArrayList<SerieEntity> {
    val _sql: String = "SELECT s.* FROM series s INNER JOIN custom_group_entries c ON c.contentId = s.id AND c.userId = s.userId AND c.playlistId = s.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'SERIE' ORDER BY c.addedAt DESC, c.id DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    // The group id is bound first, the user id second, as the query expects.
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, groupId)
    _argIndex = 2
    _statement.bindLong(_argIndex, userId)
    val _db: RoomDatabase = __db as AppDatabase_Impl
    _db.assertNotSuspendingTransaction()
    val _cursor: Cursor = androidx.room.util.query(_db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfNom: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nom")
      val _cursorIndexOfUrlStream: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "urlStream")
      val _cursorIndexOfUserId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
      val _cursorIndexOfPlaylistId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
      val _cursorIndexOfGroupId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupId")
      val _cursorIndexOfLogoUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "logoUrl")
      val _cursorIndexOfGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "groupe")
      val _cursorIndexOfDescription: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
      val _cursorIndexOfNote: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "note")
      val _cursorIndexOfIdGroupe: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "idGroupe")
      val _cursorIndexOfEpisodeProgress: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
      val _cursorIndexOfEpisodeDuration: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
      val _cursorIndexOfTvgId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tvgId")
      val _cursorIndexOfQualite: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "qualite")
      val _cursorIndexOfIsWatched: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
      val _cursorIndexOfBackdropUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "backdropUrl")
      val _cursorIndexOfTrailerUrl: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "trailerUrl")
      val _cursorIndexOfDateAjout: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateAjout")
      val _cursorIndexOfExtension: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "extension")
      val _cursorIndexOfCategoryId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "category_id")
      val _cursorIndexOfGroupOrder: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "group_order")
      val _cursorIndexOfTmdbId: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "tmdb_id")
      val _cursorIndexOfNomSerie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "nomSerie")
      val _cursorIndexOfSaisonN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "saisonN")
      val _cursorIndexOfEpisodeN: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeN")
      val _cursorIndexOfTitreEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "titreEpisode")
      val _cursorIndexOfGenres: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "genres")
      val _cursorIndexOfDateSortie: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dateSortie")
      val _cursorIndexOfDureeEpisode: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "dureeEpisode")
      val _cursorIndexOfActeurs: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "acteurs")
      val _cursorIndexOfRealisateur: Int = androidx.room.util.getColumnIndexOrThrow(_cursor, "realisateur")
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
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

    // ---- Custom group repository: CustomGroupManagementActivity builds this class from an
    // AppDatabase (repository.CustomGroupRepository). Custom groups belong to a user and may hold
    // content of several playlists; an item is keyed by type, content id and playlist id.

    val database: AppDatabase
        get() = `__db` as AppDatabase

    /**
     * Custom groups of one type for the user, sorted by order and then by id, so groups with equal
     * order always come out in the same sequence. A null list from the DAO becomes empty.
     */
    private fun customGroupsOfType(userId: Long, type: String): List<com.albevo.wave_iptv.entity.GroupEntity> =
        database.getGroupDao().getCustomGroupsForUser(userId, type).orEmpty()
            .sortedWith(compareBy({ it.order }, { it.id }))

    /**
     * Pairs a group with its entry count, which costs one count query per group.
     */
    private fun summarize(group: com.albevo.wave_iptv.entity.GroupEntity): app.lookup.GroupSummary =
        app.lookup.GroupSummary(group, database.getCustomGroupEntryDao().countEntries(group.id))

    /** Custom groups of the user by type (LIVE, VOD, SERIE), each with its entry count. */
    fun getGroupsByType(userId: Long, playlistId: Long): Map<String, List<app.lookup.GroupSummary>> =
        linkedMapOf(
            "LIVE" to customGroupsOfType(userId, "LIVE").map { summarize(it) },
            "VOD" to customGroupsOfType(userId, "VOD").map { summarize(it) },
            "SERIE" to customGroupsOfType(userId, "SERIE").map { summarize(it) }
        )

    /**
     * One type's part of getGroupsByType, using the same order and the same counts.
     */
    fun loadGroupsWithCounts(userId: Long, playlistId: Long, type: String): List<app.lookup.GroupSummary> =
        customGroupsOfType(userId, type).map { summarize(it) }

    /** The playlist's own visible categories of one type, as (group id, name) pairs. */
    private fun categoriesOf(userId: Long, playlistId: Long, type: String): List<com.albevo.wave_iptv.entity.GroupEntity> =
        database.getGroupDao().getGroupsByType(playlistId, type).orEmpty()
            .filterIsInstance<com.albevo.wave_iptv.entity.GroupEntity>()
            .filter { !it.isCustom && it.isVisible && (it.userId == null || it.userId == userId) }

    /**
     * Keys come out in the order LIVE, VOD, SERIE. Each name falls back from customName to
     * originalName to categoryId, and finally to "".
     */
    fun getContentCategories(userId: Long, playlistId: Long): Map<String, List<Pair<Long, String>>> =
        listOf("LIVE", "VOD", "SERIE").associateWith { type ->
            categoriesOf(userId, playlistId, type).map { group ->
                group.id to (group.customName ?: group.originalName ?: group.categoryId ?: "")
            }
        }

    /** Categories with content, for every playlist of the user or only the given one. */
    fun buildGroupSummaries(userId: Long, playlistFilter: Long?, type: String): List<app.lookup.GroupSummary> {
        // A null playlistFilter keeps every playlist of the user. Otherwise only the playlist with
        // that id is kept, which means none if the user does not own it.
        val playlists = userPlaylists(userId).filter { playlistFilter == null || it.first == playlistFilter }
        val result = ArrayList<app.lookup.GroupSummary>()
        for ((playlistId, playlistName) in playlists) {
            for (group in categoriesOf(userId, playlistId, type)) {
                // The count is the size of the category's full item list. Categories with no items
                // are left out of the result.
                val count = categoryItems(userId, playlistId, type, group.id).size
                if (count > 0) result.add(app.lookup.GroupSummary(group, count, count, playlistName))
            }
        }
        return result
    }

    /**
     * Each playlist becomes an (id, name) pair, with "" for a null name, in the DAO's order.
     */
    private fun userPlaylists(userId: Long): List<Pair<Long, String>> =
        database.getPlaylistDao().getPlaylistsForUser(userId).orEmpty()
            .filterIsInstance<PlaylistEntity>()
            .map { it.playlistId to (it.name ?: "") }

    fun getPlaylists(userId: Long): List<Pair<Long, String>> = userPlaylists(userId)

    fun createGroup(userId: Long, type: String, name: String): com.albevo.wave_iptv.entity.GroupEntity {
        val groupDao = database.getGroupDao()
        // The order is one past the highest order of that type, or 1 when the user has no such
        // group yet: orders 2 and 5 give 6.
        val nextOrder = (customGroupsOfType(userId, type).maxOfOrNull { it.order } ?: 0) + 1
        val group = com.albevo.wave_iptv.entity.GroupEntity()
        // A custom group belongs to the profile (read back by user and type), but groups.playlistId
        // must name a playlist: it hangs on the profile's first playlist.
        group.playlistId = database.getPlaylistDao().getPlaylistsByUser(userId).orEmpty()
            .filterIsInstance<com.albevo.wave_iptv.entity.PlaylistEntity>().firstOrNull()?.playlistId ?: 0L
        // categoryId records the type in lower case, so type SERIE gives "custom:serie".
        group.categoryId = "custom:" + type.lowercase()
        group.originalName = name
        group.customName = name
        group.type = type
        group.order = nextOrder
        group.addedOn = Date()
        group.isVisible = true
        group.userId = userId
        group.isCustom = true
        group.accentColor = ""
        // The id addGroup returns is stored on the entity, so the returned group can be passed
        // straight to later updates.
        group.id = groupDao.addGroup(group)
        return group
    }

    /**
     * A missing group returns without opening a transaction. Otherwise the entries are deleted
     * before the group, in one transaction, so a failure leaves both in place.
     */
    fun deleteGroup(groupId: Long) {
        val groupDao = database.getGroupDao()
        val group = groupDao.findById(groupId) ?: return
        database.runInTransaction {
            database.getCustomGroupEntryDao().deleteByGroup(groupId)
            groupDao.deleteGroup(group)
        }
    }

    /**
     * Only customName changes; originalName keeps the name given at creation, and a missing group
     * is ignored.
     */
    fun renameGroup(groupId: Long, name: String) {
        val groupDao = database.getGroupDao()
        val group = groupDao.findById(groupId) ?: return
        group.customName = name
        groupDao.updateGroup(group)
    }

    /**
     * Category groups are renamed the same way, through customName, so their originalName stays as
     * the playlist supplied it.
     */
    fun updateCategoryGroupName(groupId: Long, name: String) = renameGroup(groupId, name)

    /**
     * A null colour clears the colour by storing "" in accentColor.
     */
    fun setGroupColor(groupId: Long, colorHex: String?) {
        val groupDao = database.getGroupDao()
        val group = groupDao.findById(groupId) ?: return
        group.accentColor = colorHex ?: ""
        groupDao.updateGroup(group)
    }

    /** Adds the item to the group or removes it from it. */
    fun setContentSelected(groupId: Long, type: String, itemId: Long, playlistId: Long, selected: Boolean) {
        // Deselecting deletes the matching entry without checking that it exists. Selecting adds
        // an entry only when none matches.
        val entryDao = database.getCustomGroupEntryDao()
        if (!selected) {
            entryDao.deleteEntry(groupId, itemId, playlistId, type)
            return
        }
        // The duplicate check compares content id, playlist and the exact type string, so an entry
        // whose type differs only in letter case is treated as a different entry.
        if (entryDao.getEntries(groupId).orEmpty().any {
                it.contentId == itemId && it.playlistId == playlistId && it.contentType == type
            }) return
        val entry = CustomGroupEntryEntity()
        entry.groupId = groupId
        // The entry belongs to the group's owner, or to user 0 when the group cannot be found.
        entry.userId = database.getGroupDao().findById(groupId)?.userId ?: 0L
        entry.playlistId = playlistId
        entry.contentType = type
        entry.contentId = itemId
        entry.addedAt = Date()
        // As in addToCustomGroup, the count before the insert becomes the position, which places
        // the item at the end.
        entry.position = entryDao.countEntries(groupId)
        entryDao.insertEntry(entry)
    }

    /** Suspends like a Room query: the screen asks for the keys from the main thread. */
    suspend fun getGroupContentKeys(groupId: Long): List<app.lookup.GroupEntryItem> = withContext(Dispatchers.IO) {
        // Each entry becomes a key of content id, playlist and type, with a null contentType
        // turned into "".
        database.getCustomGroupEntryDao().getEntries(groupId).orEmpty()
            .map { app.lookup.GroupEntryItem(it.contentId, it.playlistId, it.contentType ?: "") }
    }

    /** The group's items in their stored order; entries whose content is gone are skipped. */
    fun getGroupContent(groupId: Long, userId: Long): List<data.ContentEntry> {
        // The names map gives each entry its playlist name. Entries of another user are dropped,
        // and the rest are sorted by position with a stable sort, so equal positions keep the
        // DAO's order.
        val names = userPlaylists(userId).toMap()
        return database.getCustomGroupEntryDao().getEntries(groupId).orEmpty()
            .filter { it.userId == userId }
            .sortedBy { it.position }
            .mapNotNull { entry ->
                val id = entry.contentId.toInt()
                // The type must be exactly LIVE, VOD or SERIE. Any other value, or content that
                // can no longer be found, yields null, and mapNotNull drops the entry.
                when (entry.contentType) {
                    "LIVE" -> database.getChaineTVDao().findById(id)?.let { toContentEntry(it, names) }
                    "VOD" -> database.getFilmDao().findById(id)?.let { toContentEntry(it, names) }
                    "SERIE" -> database.getSerieDao().findById(id)?.let { toContentEntry(it, names) }
                    else -> null
                }
            }
    }

    /**
     * The SERIE branch needs an owner, so it looks up the playlist first and uses 0 when the
     * playlist is missing. Any type other than LIVE or SERIE is listed from the film DAO.
     */
    private fun playlistContent(playlistId: Long, type: String): List<Any> = when (type) {
        "LIVE" -> database.getChaineTVDao().findAllByPlaylist(playlistId).orEmpty().filterNotNull()
        "SERIE" -> database.getSerieDao().findWatching(getPlaylist(playlistId)?.userOwnerId ?: 0L, playlistId).orEmpty().filterNotNull()
        else -> database.getFilmDao().listByPlaylist(playlistId).orEmpty().filterNotNull()
    }

    /**
     * As in playlistContent, any type other than LIVE or SERIE is listed from the film DAO, here
     * by category and playlist.
     */
    private fun categoryItems(userId: Long, playlistId: Long, type: String, categoryId: Long): List<Any> = when (type) {
        "LIVE" -> database.getChaineTVDao().findVisible(userId, playlistId, categoryId).orEmpty().filterNotNull()
        "SERIE" -> database.getSerieDao().findAllMatching(userId, playlistId, categoryId).orEmpty().filterNotNull()
        else -> database.getFilmDao().listByGroup(categoryId, playlistId).orEmpty().filterNotNull()
    }

    /**
     * Content of one type whose title matches one of the terms (normalized; '_' stands for any
     * character). A blank query lists everything, up to 2000 items.
     */
    fun searchContent(
        userId: Long,
        playlistFilter: Long?,
        type: String,
        query: String,
        terms: List<String>,
        normalizedQuery: String
    ): List<data.ContentEntry> {
        // Playlist names come first, so every ContentEntry can carry the name of the playlist it
        // came from.
        val names = userPlaylists(userId).toMap()
        // Without a filter every playlist of the user is searched, in the order userPlaylists
        // returned them, because toMap keeps insertion order.
        val playlistIds = if (playlistFilter != null) listOf(playlistFilter) else names.keys.toList()
        // Each term is normalized, split on '_', each piece escaped, and the pieces joined with
        // '.', so '_' matches any single character. If normalization leaves "a_c" unchanged, its
        // pattern matches "abc" and "a c" but not "ac".
        val patterns = terms.map { term ->
            Regex(
                util.SearchTextNormalizer.normalizeSearchText(term)
                    .split('_').joinToString(".") { Regex.escape(it) }
            )
        }
        val result = ArrayList<data.ContentEntry>()
        for (playlistId in playlistIds) {
            for (item in playlistContent(playlistId, type)) {
                val entry = toContentEntry(item, names) ?: continue
                // A blank query skips matching entirely, so every item of the type is listed, up
                // to the cap.
                if (query.isNotBlank()) {
                    val text = listOfNotNull(entry.title, entry.originalTitle, entry.groupName)
                        .joinToString(" ") { util.SearchTextNormalizer.normalizeSearchText(it) }
                    // An item passes when its normalized title, original title and group text
                    // contains normalizedQuery as a whole, or when any term pattern matches
                    // somewhere in it.
                    if (!text.contains(normalizedQuery) && patterns.none { it.containsMatchIn(text) }) continue
                }
                result.add(entry)
                // The 2000-item cap ends the whole search at once, not just the current playlist.
                if (result.size >= 2000) return result
            }
        }
        return result
    }

    fun getCategoryContent(userId: Long, playlistFilter: Long?, type: String, categoryId: Long): List<data.ContentEntry> {
        val names = userPlaylists(userId).toMap()
        // Without a filter the category's own playlist is used. An unknown category returns an
        // empty list.
        val playlistId = playlistFilter ?: database.getGroupDao().findById(categoryId)?.playlistId ?: return emptyList()
        return categoryItems(userId, playlistId, type, categoryId).mapNotNull { toContentEntry(it, names) }
    }

    /**
     * Turns a channel, film or series into a ContentEntry tagged LIVE, VOD or SERIE. Title and
     * image fall back, from title to name or nom and from coverUrl to logoUrl, and the playlist
     * name is null for a playlist that is not in the map. Any other object gives null.
     */
    private fun toContentEntry(item: Any, playlistNames: Map<Long, String>): data.ContentEntry? = when (item) {
        is com.albevo.wave_iptv.ChaineTVEntity -> data.ContentEntry(
            item.id.toLong(), item.playlistId, playlistNames[item.playlistId],
            item.getDisplayName(), item.groupName, item.logoUrl, "LIVE", item, item.groupName
        )
        is com.albevo.wave_iptv.FilmEntity -> data.ContentEntry(
            item.id.toLong(), item.playlistId, playlistNames[item.playlistId],
            item.title ?: item.name, item.genre, item.coverUrl ?: item.logoUrl, "VOD", item, item.getGroupName()
        )
        is SerieEntity -> data.ContentEntry(
            item.id.toLong(), item.playlistId, playlistNames[item.playlistId],
            item.title ?: item.nom, item.genre, item.coverUrl ?: item.logoUrl, "SERIE", item, item.groupTitle
        )
        else -> null
    }

    /** Adds a category's items to a custom group (see AddBulkCountQuery); returns the number added. */
    fun AddBulkCountCustomGroup(
        dsQuery: app.customgroup.AddBulkCountQuery,
        userID: Long,
        groupFilterID: Long,
        groupName: String,
        idOfGroupWhereYouWantToAdd: Long,
        excludeGroupKeys: Set<app.customgroup.GroupKey>
    ): Int = database.runInTransaction<Int> {
        // Runs the query's logic inside runInTransaction and passes it this DAO. An exception
        // rolls back every entry it added and propagates; otherwise the query's count is returned.
        dsQuery.run(this, userID, groupFilterID, groupName, idOfGroupWhereYouWantToAdd, excludeGroupKeys)
    }

    /** Removes a category's items from a custom group (see RemoveBulkCountQuery); returns the number removed. */
    fun removeBulkCountCustomGroup(
        query: app.customgroup.RemoveBulkCountQuery,
        userId: Long,
        groupFilterId: Long,
        groupId: Long,
        memberKeys: Set<app.customgroup.GroupKey>
    ): Int = database.runInTransaction<Int> {
        // Runs the removal in one transaction with the same all-or-nothing rule, and returns the
        // number the query reports as removed.
        query.run(this, userId, groupFilterId, groupId, memberKeys)
    }
}
