package app.dao

import android.content.Context
import app.contenthash.PlaylistLoader
import app.ui.SqlStatementProvider
import app.ui.ValueTimestamp
import backend.BackendLookup
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import dbaccess.CursorColumns
import dbaccess.QueryRunner
import eventstore.EventDatabase
import eventstore.MetricsStore
import inject.Provider
import persistence.ItemSummary
import persistence.SqlQuery
import provision.SortListener
import query.FilmFilter
import runtime.ContextHolder
import scheduling.UploadRunner
import scheduling.UploadScheduler
import support.ExecutorFactory
import support.HelperFactory
import synchronization.LockGuard
import text.TextUtil
import transport.EncodedPayload
import transport.ProviderHolder
import transport.TransportEvent
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Date
import java.util.concurrent.Executor

/**
 * Each field is read as a different type depending on the method. For example, masterKey is a
 * Provider in get(), an SqlStatementProvider in clearForProfile and a Long in buildEvent. A caller
 * must set the type the method it calls casts to, or that cast throws ClassCastException.
 */
class SerieDaoImpl : SerieDao, PlaylistDao, SortListener {
    @JvmField
    var database: Any? = null

    @JvmField
    var keysetName: Any? = null

    @JvmField
    var groupEntryDao: Any? = null

    @JvmField
    var masterKeyUri: Any? = null

    @JvmField
    var masterKey: Any? = null

    @JvmField
    var autoMetadata: Any? = null

    @JvmField
    var keyset: Any? = null

    // ---- Returns IDs of series with empty TMDb IDs ----
    override fun findHistory(userId: Long, playlistId: Long): ArrayList<Int?> {
        // An unset TMDb id may be stored as NULL, an empty string or '0'. All three count as
        // missing.
        val query = SqlQuery.create(
            2,
            "SELECT id FROM series WHERE userId = ? AND playlistId = ? AND (tmdb_id IS NULL OR tmdb_id = '' OR tmdb_id = '0')"
        )
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            // The cursor's count sets the list capacity, so the list does not grow while rows are
            // added.
            val list = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                // An id column that is NULL is kept as a null entry rather than skipped.
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            list
        } finally {
            cursor.close()
            query.release()
        }
    }

    // ---- Returns all series matching a filter query ----
    override fun findByQuery(filter: FilmFilter): ArrayList<SerieEntity> {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // The filter is run as the query itself. Only the cursor is closed here; the filter is not
        // released.
        val cursor = QueryRunner.query(db, filter, false)
        return try {
            val list = ArrayList<SerieEntity>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(readSerieEntity(cursor))
            }
            list
        } finally {
            cursor.close()
        }
    }

    // ---- Returns true if at least one series belongs to the given group ----
    override fun existsByTitle(group: String): Boolean {
        // The group name must match the groupe column exactly. With no row returned the result is
        // false.
        val query = SqlQuery.create(1, "SELECT COUNT(*) > 0 FROM series WHERE groupe = ?")
        query.bindString(1, group)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun updateSeriesMetadata(userId: Long, playlistId: Long, updates: ArrayList<Any?>): Int {
        val db = this.database as AppDatabase_Impl
        // All updates from the interface default run in one transaction. If it throws,
        // setTransactionSuccessful is skipped and endTransaction rolls every update back. The
        // count is only returned after success.
        db.beginTransaction()
        return try {
            val updated = super<SerieDao>.updateSeriesMetadata(userId, playlistId, updates)
            db.setTransactionSuccessful()
            updated
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Every provider is asked again on each call, so each call builds a new UploadRunner. database
     * must be a ContextHolder here, and masterKeyUri a ProviderHolder rather than a Provider.
     */
    override fun get(): Any {
        val context = (database as ContextHolder).context as Context?
        val backends = (keysetName as Provider).get() as BackendLookup?
        val eventStore = (groupEntryDao as Provider).get() as EventDatabase?
        val scheduler = (masterKeyUri as ProviderHolder).get() as UploadScheduler?
        val executor = (masterKey as Provider).get() as Executor?
        val guard = (autoMetadata as Provider).get() as LockGuard?
        val executorFactory = ExecutorFactory(19)
        val helperFactory = HelperFactory(19)
        val metricsStore = (keyset as Provider).get() as MetricsStore?
        return UploadRunner(
            context,
            backends,
            eventStore,
            scheduler,
            executor,
            guard,
            executorFactory,
            helperFactory,
            metricsStore
        )
    }

    /**
     * An empty cursor yields 0, the same as an empty table.
     */
    override fun getCount(): Int {
        val query = SqlQuery.create(0, "SELECT COUNT(*) FROM series")
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun clearForProfile(userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // The statement takes userId at position 1 and playlistId at position 2. This bind order
        // must match its SQL.
        val statementProvider = masterKey as SqlStatementProvider
        val statement = statementProvider.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            // The delete runs in its own transaction, which ends before the statement is released.
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            // The statement is handed back to the provider even when the delete or the transaction
            // throws.
            statementProvider.release(statement)
        }
    }

    // ---- Next free display position among a user's playlists ----
    override fun nextDisplayOrder(userOwnerId: Long): Int {
        // With no playlists for the owner, MAX is NULL and COALESCE gives -1 + 1 = 0. With a
        // highest displayOrder of 4 the result is 5.
        val query = SqlQuery.create(
            1,
            "SELECT COALESCE(MAX(displayOrder), -1) + 1 FROM playlists WHERE userOwnerId = ?"
        )
        query.bindLong(1, userOwnerId)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            // An empty cursor also yields 0, matching the result for an owner with no playlists.
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    // ---- Number of series per group ----
    override fun findUnfinished(userId: Long, playlistId: Long): ArrayList<ValueTimestamp> {
        // Series with a NULL groupId form one group of their own, which comes back with groupId
        // null. COUNT(id) skips rows whose id is NULL.
        val query = SqlQuery.create(
            2,
            "SELECT groupId, COUNT(id) as count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId"
        )
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            val list = ArrayList<ValueTimestamp>(cursor.count)
            while (cursor.moveToNext()) {
                val item = ValueTimestamp()
                if (cursor.isNull(0)) {
                    item.groupId = null
                } else {
                    item.groupId = cursor.getLong(0)
                }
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
        // The limit is bound as a parameter, so at most 40 series are returned.
        val query = SqlQuery.create(2, "SELECT * FROM series WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?")
        query.bindLong(1, userId)
        query.bindLong(2, 40)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            // Column indexes are looked up by name once, before the loop, so the mapping does not
            // depend on the table's column order.
            val idIndex = CursorColumns.indexOf("id", cursor)
            val nomIndex = CursorColumns.indexOf("nom", cursor)
            val urlStreamIndex = CursorColumns.indexOf("urlStream", cursor)
            val userIdIndex = CursorColumns.indexOf("userId", cursor)
            val playlistIdIndex = CursorColumns.indexOf("playlistId", cursor)
            val groupIdIndex = CursorColumns.indexOf("groupId", cursor)
            val logoUrlIndex = CursorColumns.indexOf("logoUrl", cursor)
            val groupeIndex = CursorColumns.indexOf("groupe", cursor)
            val descriptionIndex = CursorColumns.indexOf("description", cursor)
            val noteIndex = CursorColumns.indexOf("note", cursor)
            val idGroupeIndex = CursorColumns.indexOf("idGroupe", cursor)
            val episodeProgressIndex = CursorColumns.indexOf("episodeProgress", cursor)
            val episodeDurationIndex = CursorColumns.indexOf("episodeDuration", cursor)
            val tvgIdIndex = CursorColumns.indexOf("tvgId", cursor)
            val qualiteIndex = CursorColumns.indexOf("qualite", cursor)
            val isWatchedIndex = CursorColumns.indexOf("isWatched", cursor)
            val backdropUrlIndex = CursorColumns.indexOf("backdropUrl", cursor)
            val trailerUrlIndex = CursorColumns.indexOf("trailerUrl", cursor)
            val dateAjoutIndex = CursorColumns.indexOf("dateAjout", cursor)
            val extensionIndex = CursorColumns.indexOf("extension", cursor)
            val categoryIdIndex = CursorColumns.indexOf("category_id", cursor)
            val groupOrderIndex = CursorColumns.indexOf("group_order", cursor)
            val tmdbIdIndex = CursorColumns.indexOf("tmdb_id", cursor)
            val nomSerieIndex = CursorColumns.indexOf("nomSerie", cursor)
            val saisonNIndex = CursorColumns.indexOf("saisonN", cursor)
            val episodeNIndex = CursorColumns.indexOf("episodeN", cursor)
            val titreEpisodeIndex = CursorColumns.indexOf("titreEpisode", cursor)
            val genresIndex = CursorColumns.indexOf("genres", cursor)
            val dateSortieIndex = CursorColumns.indexOf("dateSortie", cursor)
            val dureeEpisodeIndex = CursorColumns.indexOf("dureeEpisode", cursor)
            val acteursIndex = CursorColumns.indexOf("acteurs", cursor)
            val realisateurIndex = CursorColumns.indexOf("realisateur", cursor)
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
                // isWatched is stored as an integer. Any non-zero value reads as true.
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

    override fun getPlaylistSummary(playlistId: Long): ItemSummary {
        val query = SqlQuery.create(1, "SELECT * FROM playlists WHERE playlistId = ?")
        query.bindLong(1, playlistId)
        val db = this.database as AppDatabase_Impl
        val tableNames = arrayOf("playlists")
        val loader = PlaylistLoader(this, query, 1)
        // The LiveData reruns the query whenever the playlists table is invalidated, so the
        // summary follows later changes to that table.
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
        // An entry counts as a duplicate only when group, contentId, playlistId and contentType
        // all match. The same contentId with another contentType is added.
        if ((this.groupEntryDao as CustomGroupEntryDao).findEntry(groupId, contentId, playlistId, contentType) != null) {
            return false
        }
        val localGroupEntryDao = this.groupEntryDao as CustomGroupEntryDao
        // The position is read from the group before the insert, so the new entry takes the value
        // nextPosition returns for the current entries.
        val position = localGroupEntryDao.nextPosition(groupId)
        val entity = CustomGroupEntryEntity()
        entity.groupId = groupId
        entity.userId = userId
        entity.playlistId = playlistId
        entity.contentType = contentType
        entity.contentId = contentId
        entity.addedAt = Date()
        entity.position = position
        localGroupEntryDao.insert(entity)
        return true
    }

    // ---- Number of watched series ----
    override fun countByGroup(userId: Long, playlistId: Long): Int {
        // The user and playlist filters apply to serie_progress rows, not to the series rows. Each
        // joined row with isWatched = 1 adds one to the count.
        val query = SqlQuery.create(
            2,
            "SELECT COUNT(s.id) FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? AND sp.isWatched = 1"
        )
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * autoMetadata must already hold a HashMap, or this throws IllegalStateException. A null key
     * or value is stored as given, and an existing key is overwritten.
     */
    fun addMetadata(key: String?, value: String?) {
        @Suppress("UNCHECKED_CAST")
        val metadata = this.autoMetadata as HashMap<String?, String?>?
            ?: throw IllegalStateException("Property \"autoMetadata\" has not been set")
        metadata[key] = value
    }

    // Non-numeric ids yield null.
    override fun findByStringId(id: String?): SerieEntity? {
        var entity: SerieEntity? = null
        try {
            // A NumberFormatException thrown from inside findById is caught here too and also
            // gives null.
            entity = findById(Integer.parseInt(id))
        } catch (e: NumberFormatException) {
        }
        return entity
    }

    // Loads the stored keyset, or creates one when none is stored.
    @Synchronized
    @Throws(IOException::class, GeneralSecurityException::class)
    fun getKeysetManager(): KeysetManager {
        // keysetName must be set first. Without it the call throws IllegalArgumentException before
        // any storage is read.
        if (keysetName as String? == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        val manager: KeysetManager
        // The lock is taken through the class, so it is shared by every instance. @Synchronized
        // only guards this instance. The shared lock serializes reading and creating the stored
        // keyset, so two callers never both see no data and both create one.
        synchronized(KeysetManager.lock) {
            val keysetData = readKeysetBytes(database as Context?, keysetName as String?, groupEntryDao as String?)
            // No stored data means a new keyset is made with saveKeyset. The master key is loaded
            // first only when masterKeyUri is set. Otherwise masterKey keeps whatever it held.
            if (keysetData == null) {
                if (masterKeyUri as String? != null) {
                    masterKey = loadMasterKey()
                }
                keyset = saveKeyset()
            } else if (masterKeyUri as String? != null) {
                keyset = readKeyset(keysetData)
            } else {
                keyset = readKeysetHandle(keysetData)
            }
            // The manager is built inside the lock, so it sees the keyset assigned just above.
            manager = KeysetManager(this)
        }
        return manager
    }

    override fun getUserPlaylistList(userId: Long): ItemSummary {
        val query = SqlQuery.create(
            1,
            "SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder ASC, addedDate DESC, playlistId DESC"
        )
        query.bindLong(1, userId)
        val db = this.database as AppDatabase_Impl
        val tableNames = arrayOf("playlists")
        // The order is displayOrder first. Ties are broken by the newest addedDate, then the
        // highest playlistId, so the order is stable.
        val loader = PlaylistLoader(this, query, 0)
        return db.invalidationTracker.createLiveData(tableNames, loader)
    }

    // Collects the names of unset required properties before building.
    fun buildEvent(): TransportEvent {
        // Here the fields carry transport properties: keysetName is transportName, groupEntryDao
        // the encoded payload, masterKeyUri eventMillis and masterKey uptimeMillis. Each missing
        // name is added with a leading space. If only the payload and uptimeMillis are missing,
        // the message is "Missing required properties: encodedPayload uptimeMillis".
        var missing = if (keysetName as String? == null) " transportName" else ""
        if (groupEntryDao as EncodedPayload? == null) {
            missing = missing + " encodedPayload"
        }
        if (masterKeyUri as Long? == null) {
            missing = TextUtil.join(missing, " eventMillis")
        }
        if (masterKey as Long? == null) {
            missing = TextUtil.join(missing, " uptimeMillis")
        }
        if (autoMetadata as HashMap<*, *>? == null) {
            missing = TextUtil.join(missing, " autoMetadata")
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        // database and keyset are optional and are passed on as Int values that may be null.
        @Suppress("UNCHECKED_CAST")
        return TransportEvent(
            keysetName as String?,
            database as Int?,
            groupEntryDao as EncodedPayload?,
            masterKeyUri as Long?,
            masterKey as Long?,
            autoMetadata as HashMap<String, String>?,
            keyset as Int?
        )
    }

    override fun findWatching(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        // The mapping matches findByIdOnly. A column added to one of them must be added to the
        // other as well.
        val query = SqlQuery.create(2, "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY nom")
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = QueryRunner.query(db, query, false)
        return try {
            val idIndex = CursorColumns.indexOf("id", cursor)
            val nomIndex = CursorColumns.indexOf("nom", cursor)
            val urlStreamIndex = CursorColumns.indexOf("urlStream", cursor)
            val userIdIndex = CursorColumns.indexOf("userId", cursor)
            val playlistIdIndex = CursorColumns.indexOf("playlistId", cursor)
            val groupIdIndex = CursorColumns.indexOf("groupId", cursor)
            val logoUrlIndex = CursorColumns.indexOf("logoUrl", cursor)
            val groupeIndex = CursorColumns.indexOf("groupe", cursor)
            val descriptionIndex = CursorColumns.indexOf("description", cursor)
            val noteIndex = CursorColumns.indexOf("note", cursor)
            val idGroupeIndex = CursorColumns.indexOf("idGroupe", cursor)
            val episodeProgressIndex = CursorColumns.indexOf("episodeProgress", cursor)
            val episodeDurationIndex = CursorColumns.indexOf("episodeDuration", cursor)
            val tvgIdIndex = CursorColumns.indexOf("tvgId", cursor)
            val qualiteIndex = CursorColumns.indexOf("qualite", cursor)
            val isWatchedIndex = CursorColumns.indexOf("isWatched", cursor)
            val backdropUrlIndex = CursorColumns.indexOf("backdropUrl", cursor)
            val trailerUrlIndex = CursorColumns.indexOf("trailerUrl", cursor)
            val dateAjoutIndex = CursorColumns.indexOf("dateAjout", cursor)
            val extensionIndex = CursorColumns.indexOf("extension", cursor)
            val categoryIdIndex = CursorColumns.indexOf("category_id", cursor)
            val groupOrderIndex = CursorColumns.indexOf("group_order", cursor)
            val tmdbIdIndex = CursorColumns.indexOf("tmdb_id", cursor)
            val nomSerieIndex = CursorColumns.indexOf("nomSerie", cursor)
            val saisonNIndex = CursorColumns.indexOf("saisonN", cursor)
            val episodeNIndex = CursorColumns.indexOf("episodeN", cursor)
            val titreEpisodeIndex = CursorColumns.indexOf("titreEpisode", cursor)
            val genresIndex = CursorColumns.indexOf("genres", cursor)
            val dateSortieIndex = CursorColumns.indexOf("dateSortie", cursor)
            val dureeEpisodeIndex = CursorColumns.indexOf("dureeEpisode", cursor)
            val acteursIndex = CursorColumns.indexOf("acteurs", cursor)
            val realisateurIndex = CursorColumns.indexOf("realisateur", cursor)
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
}
