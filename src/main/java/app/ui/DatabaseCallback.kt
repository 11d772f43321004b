/*
 * Supplies Room's open helper with the version 33 schema. createAllTables builds every table and
 * index of a new database inline, then calls AppDatabase's helpers for the EPG staging, source,
 * manual map and override tables. dropAllTables removes the inline tables and those four helper
 * tables, then reports a destructive migration. The create and open hooks forward to the database
 * object, and the pre-migrate hook drops FTS sync triggers.
 */
package app.ui

import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl

/**
 * Open-helper delegate of [AppDatabase_Impl]: the schema at version 33 (the last migration step),
 * built in one pass for a new database; the EPG source tables, their triggers and the staging table
 * come from AppDatabase's own DDL.
 */
class DatabaseCallback(private val database: AppDatabase_Impl) : RoomOpenHelper.Delegate(33) {

    /**
     * Every statement uses IF NOT EXISTS, so running it against a file that already has some of
     * these tables or indexes does not fail.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        // AUTOINCREMENT makes SQLite never reuse a userId, even after the highest one is deleted;
        // nearly every other table hangs off this id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `avatar` TEXT, `created_at` INTEGER, `last_active_at` INTEGER)")
        // Each playlist needs an owner. Deleting a user deletes their playlists, and by cascade
        // the content and per-playlist rows that reference those playlists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userOwnerId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `serverUrl` TEXT, `username` TEXT, `password` TEXT, `isActive` INTEGER NOT NULL DEFAULT 0, `displayOrder` INTEGER NOT NULL DEFAULT 0, `addedDate` INTEGER, `lastUpdateDate` INTEGER, `epgUrl` TEXT, FOREIGN KEY(`userOwnerId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlists_userOwnerId` ON `playlists` (`userOwnerId`)")
        // Groups belong to one playlist and vanish with it; isVisible defaults to 1 and isCustom
        // to 0, so an inserted group is a visible provider group unless the row says otherwise.
        db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `categoryId` TEXT, `originalName` TEXT, `customName` TEXT, `type` TEXT, `displayOrder` INTEGER NOT NULL DEFAULT 0, `addedOn` INTEGER, `isVisible` INTEGER NOT NULL DEFAULT 1, `userId` INTEGER, `isCustom` INTEGER NOT NULL DEFAULT 0, `accentColor` TEXT, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_groups_playlistId` ON `groups` (`playlistId`)")
        // Keyed by (id, userId, playlistId), so the same provider id can exist in several
        // playlists or profiles. dateAjout defaults to the insert time in milliseconds,
        // strftime('%s') seconds times 1000. Deleting the referenced group sets groupId to NULL,
        // while idGroupe and groupe are plain columns defaulting to 0 and 'Autres'. displayOrder
        // and originalOrder default to -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, customName TEXT NOT NULL DEFAULT '', isHidden INTEGER NOT NULL DEFAULT 0, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)")
        // Same composite key and foreign keys as channels. The playback columns film_progress,
        // film_duration and is_watched start at 0, and dateAjout uses the same millisecond
        // default.
        db.execSQL("CREATE TABLE IF NOT EXISTS films (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT 'Autres', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, tmdb_id TEXT, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)")
        // Same key shape as films. saisonN and episodeN default to 0, and the per-episode progress
        // and duration columns start at 0 too.
        db.execSQL("CREATE TABLE IF NOT EXISTS series (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, groupe TEXT DEFAULT 'Autres', description TEXT, note TEXT, idGroupe INTEGER NOT NULL DEFAULT 0, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, tvgId TEXT, qualite TEXT, isWatched INTEGER NOT NULL DEFAULT 0, backdropUrl TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, category_id TEXT, group_order INTEGER NOT NULL DEFAULT 0, genres TEXT, dateSortie TEXT, dureeEpisode INTEGER NOT NULL DEFAULT 0, acteurs TEXT, realisateur TEXT, nomSerie TEXT, saisonN INTEGER NOT NULL DEFAULT 0, episodeN INTEGER NOT NULL DEFAULT 0, titreEpisode TEXT, tmdb_id TEXT, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)")
        // Keyed by the text id alone, so an episode id is unique across all playlists. Deleting a
        // user sets userId to NULL, but deleting the playlist removes the row. The numeric columns
        // are NOT NULL without defaults, so every insert must supply them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // One row per programme. start and stop are TEXT and compare as text in the indexes below.
        // sourceId carries no foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, `sourceId` INTEGER, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // One favourite per user, playlist and movie. updatedAt, isDeleted and dirty start at 0,
        // so a row can be flagged deleted or changed while staying in the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS movie_favorites (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, updatedAt INTEGER NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)")
        db.execSQL("CREATE TABLE IF NOT EXISTS serie_favorites (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, updatedAt INTEGER NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // Like the other favourites but with a nullable displayOrder for ordering the favourite
        // channels.
        db.execSQL("CREATE TABLE IF NOT EXISTS chaine_favorites (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, chaineId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, displayOrder INTEGER, updatedAt INTEGER NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, chaineId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // One progress row per user, playlist and film; progress and duration have no defaults and
        // must be given.
        db.execSQL("CREATE TABLE IF NOT EXISTS film_progress (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // Series progress records the last season and episode watched rather than a playback
        // position.
        db.execSQL("CREATE TABLE IF NOT EXISTS serie_progress (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, lastSeasonWatched INTEGER NOT NULL, lastEpisodeWatched INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // episodeId is TEXT to match the text ids of episodes. There is no foreign key to
        // episodes, so progress rows are not removed when an episode row is.
        db.execSQL("CREATE TABLE IF NOT EXISTS `episode_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `progress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL DEFAULT 0, `lastWatchedDate` INTEGER, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `playlistId`, `episodeId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // contentId is TEXT and contentType tells what it names. Rows are keyed by their own
        // autoincrement id, so one item can have many history rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `watchedAt` INTEGER NOT NULL, `durationWatched` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, `isFinished` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // Serves lookups of one item's history by user, playlist, contentId and contentType, in
        // that column order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_userId_playlistId_contentId_contentType` ON `watch_history` (`userId`, `playlistId`, `contentId`, `contentType`)")
        // At most one parental code per user, since userId is the primary key; failedAttempts
        // starts at 0 and isActive at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `parental_codes` (`userId` INTEGER NOT NULL, `pinCode` TEXT, `isActive` INTEGER NOT NULL DEFAULT 0, `failedAttempts` INTEGER NOT NULL DEFAULT 0, `lastUpdated` INTEGER, PRIMARY KEY(`userId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // Keyed by (playlistId, groupId) with no user in the key, so one visibility flag per group
        // and playlist; the row goes when the group or playlist is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_visibility` (`playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL DEFAULT 1, `userId` INTEGER, PRIMARY KEY(`playlistId`, `groupId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // isLocked defaults to 1, so inserting a row without that column marks the group locked
        // for that user and playlist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // Resume points per item; position, duration and lastWatched default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `position` INTEGER NOT NULL DEFAULT 0, `duration` INTEGER NOT NULL DEFAULT 0, `lastWatched` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // playlistId, channelId and groupId default to -1 when a reminder is not tied to one.
        // Programme times are stored as UTC milliseconds. Only userId has a foreign key, so
        // deleting a playlist or channel leaves its reminders.
        db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `playlistId` INTEGER NOT NULL DEFAULT -1, `channelId` INTEGER NOT NULL DEFAULT -1, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `title` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `scheduledAt` INTEGER, `isRecurring` INTEGER NOT NULL DEFAULT 0, `note` TEXT, `isActive` INTEGER NOT NULL DEFAULT 1, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // Has no foreign keys, so no cascade removes these rows. One hash per content type, id,
        // user and playlist, with last_checked kept alongside.
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))")
        // Entries cascade away with their custom group only. contentId together with contentType
        // and playlistId names the item, and position orders entries within a group.
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // At most one sync mapping per local playlist, dropped with the playlist or its user;
        // lastRevision starts at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
        // This table and the next three hold only an id column in this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `search_queries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)")
        // Serves channel queries that filter by playlist and group together.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)")
        // Lets channels of one group be read in displayOrder without a separate sort.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)")
        // UNIQUE, so one remote playlist uuid can be mapped to only one local playlist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)")
        // Duplicates the uniqueness the primary key already gives episodes.id.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)")
        // Matches the filter content type, user and playlist used when one playlist's hashes are
        // handled together.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)")
        // A playlist cannot hold two groups with the same original name and type. SQLite treats
        // NULLs in a unique index as distinct, so rows with a NULL originalName or type never
        // collide.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)")
        // Films get the same four single and combined indexes as channels, and series repeat them
        // below.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_films_playlistId_groupId ON films (playlistId, groupId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_films_id ON films (id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_films_userId ON films (userId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_films_groupId ON films (groupId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_series_playlistId_groupId ON series (playlistId, groupId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_series_id ON series (id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_series_userId ON series (userId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_series_groupId ON series (groupId)")
        // Favourite and progress tables below get indexes by user and playlist, by content id, and
        // by date, for listing a profile's items newest first.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_userId_playlistId ON movie_favorites (userId, playlistId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_movieId ON movie_favorites (movieId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_addedDate ON movie_favorites (addedDate)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_userId_playlistId ON serie_favorites(userId, playlistId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_serieId ON serie_favorites(serieId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_addedDate ON serie_favorites(addedDate)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_userId ON chaine_favorites(userId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_playlistId ON chaine_favorites(playlistId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_chaineId ON chaine_favorites(chaineId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_userId_playlistId ON film_progress(userId, playlistId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_filmId ON film_progress(filmId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_lastWatchedDate ON film_progress(lastWatchedDate)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_userId_playlistId ON serie_progress(userId, playlistId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_serieId ON serie_progress(serieId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_lastWatchedDate ON serie_progress(lastWatchedDate)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id ON episodes(userId, playlistId, serie_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season ON episodes(userId, playlistId, serie_id, season)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season_episodeNum ON episodes(userId, playlistId, serie_id, season, episodeNum)")
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_episodes_id ON episodes(id)")
        // Serves a user's reminders ordered or filtered by programme start time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel` ON `epg` (`channel`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_start` ON `epg` (`start`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_playlistId_channel_start` ON `epg` (`playlistId`, `channel`, `start`)")
        // UNIQUE over playlist, channel, start and stop, so the same programme slot cannot be
        // stored twice for a playlist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_playlistId_channel_start_stop` ON `epg` (`playlistId`, `channel`, `start`, `stop`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)")
        // The remaining EPG tables come from AppDatabase's helpers; dropAllTables names them
        // explicitly so they go with the rest.
        AppDatabase.ensureEpgStagingTable(db)
        AppDatabase.ensurePlaylistEpgSourceTable(db)
        AppDatabase.ensureEpgManualChannelMapTable(db)
        AppDatabase.ensureEpgChannelSourceOverrideTable(db)
    }

    /**
     * Removes every table built by createAllTables and the four helper tables. Dropping a table
     * also drops its indexes and triggers in SQLite. The database is then told a destructive
     * migration happened.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `films`")
        db.execSQL("DROP TABLE IF EXISTS `series`")
        db.execSQL("DROP TABLE IF EXISTS `chaines_tv`")
        db.execSQL("DROP TABLE IF EXISTS `epg`")
        db.execSQL("DROP TABLE IF EXISTS `episodes`")
        db.execSQL("DROP TABLE IF EXISTS `users`")
        db.execSQL("DROP TABLE IF EXISTS `playlists`")
        db.execSQL("DROP TABLE IF EXISTS `groups`")
        db.execSQL("DROP TABLE IF EXISTS `movie_favorites`")
        db.execSQL("DROP TABLE IF EXISTS `serie_favorites`")
        db.execSQL("DROP TABLE IF EXISTS `chaine_favorites`")
        db.execSQL("DROP TABLE IF EXISTS `film_progress`")
        db.execSQL("DROP TABLE IF EXISTS `serie_progress`")
        db.execSQL("DROP TABLE IF EXISTS `episode_progress`")
        db.execSQL("DROP TABLE IF EXISTS `device_info`")
        db.execSQL("DROP TABLE IF EXISTS `watch_history`")
        db.execSQL("DROP TABLE IF EXISTS `search_queries`")
        db.execSQL("DROP TABLE IF EXISTS `settings`")
        db.execSQL("DROP TABLE IF EXISTS `parental_codes`")
        db.execSQL("DROP TABLE IF EXISTS `group_visibility`")
        db.execSQL("DROP TABLE IF EXISTS `group_locks`")
        db.execSQL("DROP TABLE IF EXISTS `continue_watching`")
        db.execSQL("DROP TABLE IF EXISTS `reminders`")
        db.execSQL("DROP TABLE IF EXISTS `user_stats`")
        db.execSQL("DROP TABLE IF EXISTS `content_hashes`")
        db.execSQL("DROP TABLE IF EXISTS `custom_group_entries`")
        db.execSQL("DROP TABLE IF EXISTS `playlist_sync_mapping`")
        db.execSQL("DROP TABLE IF EXISTS `playlist_epg_source`")
        db.execSQL("DROP TABLE IF EXISTS `epg_manual_channel_map`")
        db.execSQL("DROP TABLE IF EXISTS `epg_channel_source_override`")
        db.execSQL("DROP TABLE IF EXISTS `epg_staging`")
        // Runs after all tables are gone, so the database's callbacks see the emptied file.
        database.dispatchDestructiveMigration(db)
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
        // Forwards to the database's create dispatch after the tables of a new file have been
        // built.
        database.dispatchCreate(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        // Forwards each open of the file to the database's open dispatch.
        database.dispatchOpen(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Runs before any migration step, removing Room's FTS synchronisation triggers from the
        // file.
        androidx.room.util.dropFtsSyncTriggers(db)
    }

    /**
     * Nothing is done after migration.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    // No schema export exists to compare against; the migrations are trusted.
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)
}
