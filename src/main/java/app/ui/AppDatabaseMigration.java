/*
 * Upgrades the app's Room database schema one step at a time. Each object is one Migration, built
 * with the start and end versions that Room matches plus a variant number that picks the step.
 * When Room calls migrate, a switch on variant runs the step: small steps run inline, larger ones
 * go to private helpers, and any variant outside 0 to 25 runs the reminders step. Most steps add
 * columns with one ALTER TABLE each and log and swallow the error, so a column that already exists
 * does not stop the upgrade. Steps that change keys or constraints build a replacement table, copy
 * the rows, drop the old table, rename the new one and recreate its indexes, and rethrow on error
 * so Room sees the failure. Some steps rely on columns that other steps add; for example, the
 * chaines_tv rebuild selects customName and isHidden.
 */
package app.ui;

import android.database.Cursor;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One class serves every step. Adding a step means a new switch case plus an instance built with
 * an unused variant and its own version pair; the versions decide when Room runs it, and the
 * variant decides what it runs.
 */
public final class AppDatabaseMigration extends Migration {
    /**
     * Chooses the switch branch in migrate. It is fixed at construction, so an instance always
     * runs the same step. Values 0 to 25 have their own cases, and every other value, negative
     * ones included, runs the default reminders step.
     */
    public final int variant;

    /**
     * Creates the group_locks table and its indexes. Errors are logged and rethrown, so a failed
     * step aborts the upgrade instead of leaving a partly built table behind a version bump.
     */
    private void createGroupLocksTable(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 18 -> 19 : création de la table group_locks");
        try {
            // The composite primary key allows one lock row per user, playlist and group. The
            // three cascading foreign keys remove lock rows when their user, playlist or group row
            // is deleted. isLocked defaults to 1, so inserting a row without that column locks the
            // group.
            db.execSQL("CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            // Each foreign key column gets its own index, so cascading deletes from users,
            // playlists or groups can find child rows without scanning the whole table.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)");
        } catch (Exception e) {
            Log.e("AppDatabase", "Erreur lors de la migration 18 -> 19 (group_locks)", e);
            // Rethrowing the same exception passes the original SQL error on to Room, after the
            // log line above has recorded it under the AppDatabase tag.
            throw e;
        }
    }

    /**
     * Replaces the epg table with a schema keyed by an autoincrement INTEGER id. Existing
     * programme rows are deleted, not copied, so the table starts empty after this step. If any
     * statement fails, the temporary epg_new table is dropped and the error is rethrown.
     */
    private void rebuildEpgTable(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 12 -> 13 : Optimisation EPG - Passage de String programmeId à INTEGER id");
        try {
            Log.d("AppDatabase", "Migration 12->13 : Vidage complet de la table EPG");
            // All rows are removed before the new table is built. Because nothing is copied
            // across, the old and new column lists do not have to match.
            db.execSQL("DELETE FROM epg");
            Log.d("AppDatabase", "Migration 12->13 : Création de la nouvelle table EPG optimisée");
            // isEmpty, durationMinutes and startPosition are NOT NULL with a default of 0, so
            // inserts that omit them still succeed. Deleting a playlist cascades to its programme
            // rows through the playlistId foreign key.
            db.execSQL("CREATE TABLE IF NOT EXISTS `epg_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            Log.d("AppDatabase", "Migration 12->13 : Création des index optimisés");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_channel` ON `epg_new` (`channel`)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_start` ON `epg_new` (`start`)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start` ON `epg_new` (`playlistId`, `channel`, `start`)");
            // This unique index rejects a second row with the same playlistId, channel, start and
            // stop. Writers must handle that conflict, for example with an ignore or replace
            // strategy, or the insert fails.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start_stop` ON `epg_new` (`playlistId`, `channel`, `start`, `stop`)");
            Log.d("AppDatabase", "Migration 12->13 : Remplacement de l'ancienne table EPG");
            // The old table is dropped before the rename because the name epg must be free. After
            // the rename the indexes keep their epg_new prefix, since renaming a table in SQLite
            // does not rename its indexes.
            db.execSQL("DROP TABLE `epg`");
            db.execSQL("ALTER TABLE `epg_new` RENAME TO `epg`");
            Log.d("AppDatabase", "Migration 12 -> 13 terminée avec succès : Table EPG vidée et optimisée avec INTEGER id");
            Log.d("AppDatabase", "Migration 12->13 : Les données EPG seront repopulées automatiquement en arrière-plan");
        } catch (Exception e) {
            Log.e("AppDatabase", "Erreur lors de la migration 12 -> 13", e);
            try {
                // Best-effort cleanup of the temporary table. It has its own try so that a second
                // failure here is only logged and cannot hide the original exception, which is
                // rethrown next.
                db.execSQL("DROP TABLE IF EXISTS epg_new");
            } catch (Exception e2) {
                Log.e("AppDatabase", "Erreur lors du nettoyage de la table temporaire epg_new", e2);
            }
            throw e;
        }
    }

    /**
     * Adds a nullable displayOrder column to chaine_favorites. Any exception, not only a duplicate
     * column, is logged as a warning and ignored, so this step never fails the upgrade.
     */
    private void addChaineFavoritesDisplayOrder(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 13 -> 14 : Ajout de displayOrder sur chaine_favorites");
        try {
            // The column has no default, so existing favourite rows read NULL for displayOrder
            // until the app writes an order.
            db.execSQL("ALTER TABLE chaine_favorites ADD COLUMN displayOrder INTEGER");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne displayOrder déjà existante ou erreur bénigne: " + e.getMessage());
        }
    }

    /**
     * Adds a nullable epgUrl column to playlists. The exception is swallowed without any log line,
     * so even a real error here goes unseen. Another step later reads this column to seed
     * playlist_epg_source.
     */
    private void addPlaylistEpgUrl(SupportSQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE playlists ADD COLUMN epgUrl TEXT");
        } catch (Exception e) {
            // The column may already exist; the failure is ignored.
        }
    }

    /**
     * Adds one playlistId index to each of eight child tables. There is no try block, so if any
     * table named here does not exist the exception reaches Room and the upgrade fails. IF NOT
     * EXISTS makes indexes that already exist a no-op.
     */
    private void addForeignKeyIndexes(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 15 -> 16 : ajout d'index pour les FK playlistId afin de supprimer les warnings Room");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)");
        // execAll runs these four statements in the order given and stops at the first one that
        // throws, just like the separate execSQL calls around it.
        execAll(db, "CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)", "CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)", "CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)", "CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
    }

    /**
     * Adds customName and isHidden to chaines_tv. Each ALTER has its own try, so when one column
     * already exists the other is still added.
     */
    private void addChaineTvCustomColumns(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 16 -> 17 : Ajout des colonnes customName / isHidden sur chaines_tv");
        try {
            // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given. Here
            // the default is the empty string, and every existing channel row gets '' as its
            // customName.
            db.execSQL("ALTER TABLE chaines_tv ADD COLUMN customName TEXT NOT NULL DEFAULT ''");
        } catch (Exception e) {
            Log.w("AppDatabase", "Migration 16 -> 17 : colonne customName déjà présente", e);
        }
        // isHidden is stored as an INTEGER flag, and the default of 0 leaves every existing
        // channel visible.
        try {
            db.execSQL("ALTER TABLE chaines_tv ADD COLUMN isHidden INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Migration 16 -> 17 : colonne isHidden déjà présente", e);
        }
    }

    /**
     * Rebuilds chaines_tv so that customName and the other columns carry the NOT NULL constraints
     * and defaults shown below, filling NULLs with those defaults. The SELECT names customName and
     * isHidden, so both columns must already exist in chaines_tv or the copy fails and the error
     * propagates.
     */
    private void rebuildChaineTvTable(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 17 -> 18 : Harmonisation des colonnes customName / isHidden sur chaines_tv");
        // Foreign key enforcement is switched off while the old table is dropped and the new one
        // takes its name. The finally block below switches it back on whether or not the rebuild
        // succeeds.
        db.execSQL("PRAGMA foreign_keys=OFF");
        try {
            // The primary key is (id, userId, playlistId), so the same channel id can appear once
            // per user and playlist. groupId is nullable and becomes NULL when its group is
            // deleted (SET NULL), while user and playlist deletes cascade.
            db.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_rebuilt (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, customName TEXT NOT NULL DEFAULT '', isHidden INTEGER NOT NULL DEFAULT 0, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
            // COALESCE replaces each NULL with the new default. For example, a row with customName
            // NULL, isHidden NULL and displayOrder NULL is copied as '', 0 and -1. A NULL
            // dateAjout becomes the current time in epoch milliseconds (strftime('%s','now') times
            // 1000).
            db.execSQL("INSERT INTO chaines_tv_rebuilt (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, tv_archive, tvArchiveDuration, category_id, displayOrder, originalOrder, customName, isHidden, idGroupe, groupe, isFavorite, group_order, groupId) SELECT id, userId, playlistId, nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime('%s', 'now') * 1000), COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), COALESCE(customName, ''), COALESCE(isHidden, 0), COALESCE(idGroupe, 0), COALESCE(groupe, 'Autres'), COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId FROM chaines_tv");
            // The old table is dropped before the rename because the name chaines_tv must be free.
            // Dropping it also removes its indexes, which is why they are created again below.
            db.execSQL("DROP TABLE chaines_tv");
            db.execSQL("ALTER TABLE chaines_tv_rebuilt RENAME TO chaines_tv");
            // These six indexes are recreated on the renamed table with the names they had before.
            // IF NOT EXISTS makes each statement a no-op if an index of that name is already
            // present.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
            db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");
            Log.d("AppDatabase", "Migration 17 -> 18 terminée : customName désormais NOT NULL avec valeur par défaut");
        } finally {
            // Runs on success and on failure alike, so foreign key enforcement is restored even
            // when an exception is still propagating.
            db.execSQL("PRAGMA foreign_keys=ON");
        }
    }

    /**
     * Adds the isCustom and accentColor columns to groups and recreates custom_group_entries from
     * scratch. Column errors are logged and ignored. Errors while building the entries table are
     * logged and rethrown.
     */
    private void createCustomGroupTables(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 19 -> 20 : ajout colonnes groupes personnalisés et table custom_group_entries");
        try {
            // isCustom defaults to 0, so every group that already exists counts as not custom.
            db.execSQL("ALTER TABLE `groups` ADD COLUMN `isCustom` INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne isCustom déjà présente sur groups", e);
        }
        try {
            db.execSQL("ALTER TABLE `groups` ADD COLUMN `accentColor` TEXT");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne accentColor déjà présente sur groups", e);
        }
        try {
            // The existing custom_group_entries table is dropped first, so any rows it held are
            // lost. Because of the drop, the CREATE below always builds the table with the schema
            // written here.
            db.execSQL("DROP TABLE IF EXISTS `custom_group_entries`");
            // Entries point at groups through groupId and are deleted along with their group.
            // contentType plus contentId name the item, and position defaults to 0, so entries
            // inserted without a position all share slot 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)");
            // This index covers lookups by content type, content id and playlist, for example
            // finding which custom groups hold a given item.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)");
        } catch (Exception e) {
            Log.e("AppDatabase", "Erreur lors de la création de la table custom_group_entries", e);
            // Rethrowing makes Room fail the upgrade rather than carry on without the entries
            // table.
            throw e;
        }
    }

    /**
     * Creates playlist_sync_mapping, which links a local playlistId to a remotePlaylistUuid for
     * one user. Errors are logged and rethrown.
     */
    private void createPlaylistSyncMapping(SupportSQLiteDatabase db) {
        try {
            // playlistId is the whole primary key, so each local playlist has at most one mapping
            // row. lastRevision defaults to 0 and lastSyncedAt may be NULL for a playlist that has
            // never been synced.
            db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            // The unique index makes the mapping one-to-one: a given remotePlaylistUuid can be
            // stored for only one local playlist, and a second insert with the same uuid fails.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)");
        } catch (Exception e) {
            Log.e("AppDatabase", "Erreur lors de la création de playlist_sync_mapping (M21->22)", e);
            throw e;
        }
    }

    /**
     * Adds a nullable tmdb_id TEXT column to films and to series. Each ALTER has its own try, so
     * one table already having the column does not stop the other.
     */
    private void addTmdbIdColumns(SupportSQLiteDatabase db) {
        Log.d("AppDatabase", "Migration 22 -> 23 : Ajout de la colonne tmdb_id aux films et séries");
        try {
            db.execSQL("ALTER TABLE `films` ADD COLUMN `tmdb_id` TEXT");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne tmdb_id déjà présente sur films", e);
        }
        try {
            db.execSQL("ALTER TABLE `series` ADD COLUMN `tmdb_id` TEXT");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne tmdb_id déjà présente sur series", e);
        }
    }

    /**
     * Adds updatedAt, isDeleted and dirty to movie_favorites, serie_favorites, chaine_favorites
     * and watch_history, then backfills updatedAt on each table. Every statement has its own try
     * and only logs a warning, so one failure never skips the statements after it.
     */
    private void addSyncColumnsToFavorites(SupportSQLiteDatabase db) {
        try {
            // updatedAt defaults to 0. The backfill further down picks out exactly these rows
            // through WHERE updatedAt = 0.
            db.execSQL("ALTER TABLE movie_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne updatedAt déjà présente sur movie_favorites", e);
        }
        try {
            // isDeleted and dirty are 0/1 flags with a default of 0, so every existing row starts
            // as not deleted and not dirty.
            db.execSQL("ALTER TABLE movie_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne isDeleted déjà présente sur movie_favorites", e);
        }
        try {
            db.execSQL("ALTER TABLE movie_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne dirty déjà présente sur movie_favorites", e);
        }
        try {
            // Seeds updatedAt from addedDate, or from the current epoch milliseconds when
            // addedDate is NULL. For example, a row with addedDate 1000 gets updatedAt 1000. A row
            // whose addedDate is exactly 0 keeps updatedAt 0, because COALESCE only replaces NULL.
            db.execSQL("UPDATE movie_favorites SET updatedAt = COALESCE(addedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Impossible de backfill updatedAt pour movie_favorites", e);
        }
        try {
            // serie_favorites goes through the same three columns and backfill as movie_favorites.
            db.execSQL("ALTER TABLE serie_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne updatedAt déjà présente sur serie_favorites", e);
        }
        try {
            db.execSQL("ALTER TABLE serie_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne isDeleted déjà présente sur serie_favorites", e);
        }
        try {
            db.execSQL("ALTER TABLE serie_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne dirty déjà présente sur serie_favorites", e);
        }
        try {
            db.execSQL("UPDATE serie_favorites SET updatedAt = COALESCE(addedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Impossible de backfill updatedAt pour serie_favorites", e);
        }
        try {
            // chaine_favorites goes through the same three columns and backfill as
            // movie_favorites.
            db.execSQL("ALTER TABLE chaine_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne updatedAt déjà présente sur chaine_favorites", e);
        }
        try {
            db.execSQL("ALTER TABLE chaine_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne isDeleted déjà présente sur chaine_favorites", e);
        }
        try {
            db.execSQL("ALTER TABLE chaine_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne dirty déjà présente sur chaine_favorites", e);
        }
        try {
            db.execSQL("UPDATE chaine_favorites SET updatedAt = COALESCE(addedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Impossible de backfill updatedAt pour chaine_favorites", e);
        }
        try {
            // watch_history gets the same three columns as the favourites tables.
            db.execSQL("ALTER TABLE watch_history ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne updatedAt déjà présente sur watch_history", e);
        }
        try {
            db.execSQL("ALTER TABLE watch_history ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne isDeleted déjà présente sur watch_history", e);
        }
        try {
            db.execSQL("ALTER TABLE watch_history ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne dirty déjà présente sur watch_history", e);
        }
        try {
            // watch_history has no addedDate column here; watchedAt is used instead, with the
            // current time in milliseconds as the fallback when watchedAt is NULL.
            db.execSQL("UPDATE watch_history SET updatedAt = COALESCE(watchedAt, (strftime('%s','now') * 1000)) WHERE updatedAt = 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Impossible de backfill updatedAt pour watch_history", e);
        }
    }

    /**
     * Gives episode_progress the same updatedAt, isDeleted and dirty columns as the favourites
     * tables, each statement in its own warning-only try.
     */
    private void addSyncColumnsToEpisodeProgress(SupportSQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE episode_progress ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne updatedAt déjà présente sur episode_progress", e);
        }
        try {
            db.execSQL("ALTER TABLE episode_progress ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne isDeleted déjà présente sur episode_progress", e);
        }
        try {
            db.execSQL("ALTER TABLE episode_progress ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Colonne dirty déjà présente sur episode_progress", e);
        }
        try {
            // Backfills from lastWatchedDate, or from the current epoch milliseconds when it is
            // NULL. Only rows still at the default updatedAt of 0 are touched.
            db.execSQL("UPDATE episode_progress SET updatedAt = COALESCE(lastWatchedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0");
        } catch (Exception e) {
            Log.w("AppDatabase", "Impossible de backfill updatedAt pour episode_progress", e);
        }
    }

    /**
     * Runs the statements in order through the same connection. It adds no transaction or error
     * handling of its own, so the first exception stops the loop and propagates. With no arguments
     * it does nothing.
     */
    private static void execAll(SupportSQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }

    /**
     * i and i2 go to Room's Migration as the start and end versions that Room matches against the
     * database. i3 only picks which case migrate runs, and is stored in variant.
     */
    public AppDatabaseMigration(int i, int i2, int i3) {
        super(i, i2);
        this.variant = i3;
    }

    // Each variant is one schema migration step.
    @Override
    public final void migrate(SupportSQLiteDatabase db) {
        // Each case runs one self-contained step. The log text in a case names a version step, but
        // Room decides when the step runs from the versions given to the constructor.
        switch (variant) {
            case 0:
                // Adds a nullable icon column to epg and to epg_staging. Each table has its own
                // try, so a missing or already updated epg_staging does not stop the epg change.
                Log.d("AppDatabase", "Migration 26 -> 27 : ajout de la colonne icon à l'EPG");
                try {
                    db.execSQL("ALTER TABLE `epg` ADD COLUMN `icon` TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne icon déjà présente sur epg", e);
                }
                try {
                    db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `icon` TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne icon déjà présente sur epg_staging", e);
                }
                try {
                    // AppDatabase.ensureEpgStagingTable runs after the column changes. Any
                    // exception it throws is logged as a warning and does not fail this step.
                    AppDatabase.ensureEpgStagingTable(db);
                } catch (Exception e) {
                    Log.w("AppDatabase", "Impossible de vérifier la table epg_staging après migration 26 -> 27", e);
                }
                break;
            case 1:
                Log.d("AppDatabase", "Migration 27 -> 28 : ajout des tables EPG multi-sources V2");
                try {
                    // The three EPG V2 tables are created in the order source, channel, program
                    // inside one try. A failure in any of them is logged and rethrown, so the
                    // later ones are skipped and the upgrade fails.
                    AppDatabase.createEpgV2SourceTable(db);
                    AppDatabase.createEpgV2ChannelTable(db);
                    AppDatabase.createEpgV2ProgramTable(db);
                } catch (Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la création des tables EPG V2", e);
                    throw e;
                }
                // AppDatabase.ensureEpgV2Indexes sits outside any try, so an exception from it
                // propagates to Room.
                AppDatabase.ensureEpgV2Indexes(db);
                try {
                    // Seeds one playlist_epg_source row per playlist that has a non-blank epgUrl,
                    // with priority 1, enabled 1 and the URL trimmed. An epgUrl made only of
                    // spaces trims to '' and is skipped. NOT EXISTS skips any playlist that
                    // already has a source for that user, so running this again adds no
                    // duplicates.
                    db.execSQL("INSERT INTO `playlist_epg_source` (`userId`, `playlistId`, `url`, `priority`, `enabled`, `label`, `createdAt`, `updatedAt`) SELECT p.`userOwnerId`, p.`playlistId`, TRIM(p.`epgUrl`), 1, 1, NULL, (strftime('%s','now') * 1000), (strftime('%s','now') * 1000) FROM `playlists` p WHERE p.`epgUrl` IS NOT NULL AND TRIM(p.`epgUrl`) <> '' AND NOT EXISTS (SELECT 1 FROM `playlist_epg_source` s WHERE s.`userId` = p.`userOwnerId` AND s.`playlistId` = p.`playlistId`)");
                } catch (Exception e) {
                    // A failed backfill is only logged. The V2 tables still exist afterwards, just
                    // without the seeded sources.
                    Log.w("AppDatabase", "Backfill epgUrl -> playlist_epg_source ignoré", e);
                }
                break;
            case 2:
                // Adds a nullable displayName column to epg and epg_staging, then calls
                // AppDatabase.ensureEpgStagingTable. All three calls are guarded separately and
                // only log warnings.
                Log.d("AppDatabase", "Migration 28 -> 29 : ajout de displayName sur epg/epg_staging");
                try {
                    db.execSQL("ALTER TABLE `epg` ADD COLUMN `displayName` TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne displayName déjà présente sur epg", e);
                }
                try {
                    db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `displayName` TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne displayName déjà présente sur epg_staging", e);
                }
                try {
                    AppDatabase.ensureEpgStagingTable(db);
                } catch (Exception e) {
                    Log.w("AppDatabase", "Impossible de vérifier epg_staging après migration 28 -> 29", e);
                }
                break;
            case 3:
                // Adds a nullable INTEGER sourceId to epg and epg_staging. Rows that already exist
                // keep sourceId NULL, and the same warning-only pattern as the displayName step
                // applies.
                Log.d("AppDatabase", "Migration 29 -> 30 : ajout de sourceId sur epg/epg_staging");
                try {
                    db.execSQL("ALTER TABLE `epg` ADD COLUMN `sourceId` INTEGER");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne sourceId déjà présente sur epg", e);
                }
                try {
                    db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `sourceId` INTEGER");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne sourceId déjà présente sur epg_staging", e);
                }
                try {
                    AppDatabase.ensureEpgStagingTable(db);
                } catch (Exception e) {
                    Log.w("AppDatabase", "Impossible de vérifier epg_staging après migration 29 -> 30", e);
                }
                break;
            case 4:
                // Adds description to episodes as a plain nullable TEXT column. A failure, such as
                // the column already being there, is logged and ignored.
                Log.d("AppDatabase", "Migration 30 -> 31 : ajout de la colonne description sur episodes");
                try {
                    db.execSQL("ALTER TABLE `episodes` ADD COLUMN `description` TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne description déjà présente sur episodes", e);
                }
                break;
            case 5: {
                Log.d("AppDatabase", "Migration 31 -> 32 : normalisation colonne description sur episodes");
                boolean hasDescription = false;
                boolean needsRebuild = false;
                Cursor cursor = null;
                // The column must be nullable and without default value; otherwise the table is rebuilt.
                try {
                    cursor = db.query("PRAGMA table_info(`episodes`)");
                    int nameIndex = cursor.getColumnIndex("name");
                    int notNullIndex = cursor.getColumnIndex("notnull");
                    int defaultValueIndex = cursor.getColumnIndex("dflt_value");
                    while (cursor.moveToNext()) {
                        if (!"description".equals(cursor.getString(nameIndex))) {
                            continue;
                        }
                        hasDescription = true;
                        // getColumnIndex gives -1 when the result has no such column. In that case
                        // notnull is read as 0 and the default as null, which counts as
                        // conforming.
                        int notNull = notNullIndex >= 0 ? cursor.getInt(notNullIndex) : 0;
                        String defaultValue = defaultValueIndex >= 0 && !cursor.isNull(defaultValueIndex)
                                ? cursor.getString(defaultValueIndex) : null;
                        // For example, a column declared TEXT NOT NULL DEFAULT '' reports notnull
                        // 1 and a dflt_value, so it needs a rebuild. A plain TEXT column reports
                        // notnull 0 and a NULL dflt_value, so it is left alone.
                        needsRebuild = notNull == 1 || defaultValue != null;
                        break;
                    }
                } catch (Exception e) {
                    // A failed read is logged and needsRebuild is set, and the branch choice below
                    // then goes by the flags as they stand at this point.
                    Log.w("AppDatabase", "Migration 31 -> 32 : lecture PRAGMA impossible, reconstruction forcée", e);
                    needsRebuild = true;
                } finally {
                    // The cursor is closed in finally, whether the loop found the column, ran to
                    // the end or threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // When the column is absent it is added as plain TEXT. When it is present and
                // conforming nothing changes. Otherwise the table is rebuilt.
                if (!hasDescription) {
                    try {
                        db.execSQL("ALTER TABLE `episodes` ADD COLUMN `description` TEXT");
                    } catch (Exception e) {
                        Log.w("AppDatabase", "Migration 31 -> 32 : ajout description ignoré (déjà présente ?)", e);
                    }
                } else if (!needsRebuild) {
                    Log.d("AppDatabase", "Migration 31 -> 32 : schéma description déjà conforme");
                } else {
                    // Copy-and-swap: create episodes_new_v32 with description as nullable TEXT,
                    // copy every listed column, drop episodes, then rename. A constraint change
                    // needs a new table because SQLite's ALTER TABLE cannot change it in place.
                    // Any error here propagates to Room.
                    execAll(db,
                            "CREATE TABLE IF NOT EXISTS `episodes_new_v32` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                            "INSERT INTO `episodes_new_v32` (`id`, `userId`, `playlistId`, `serie_id`, `episodeNum`, `title`, `season`, `containerExtension`, `durationSecs`, `duration`, `videoCodec`, `videoWidth`, `videoHeight`, `videoFrameRate`, `audioCodec`, `audioChannels`, `audioLanguage`, `audioBitrate`, `bitrate`, `added`, `directSource`, `episodeProgress`, `episodeDuration`, `isWatched`, `thumbnailUrl`, `description`) SELECT `id`, `userId`, `playlistId`, `serie_id`, `episodeNum`, `title`, `season`, `containerExtension`, `durationSecs`, `duration`, `videoCodec`, `videoWidth`, `videoHeight`, `videoFrameRate`, `audioCodec`, `audioChannels`, `audioLanguage`, `audioBitrate`, `bitrate`, `added`, `directSource`, `episodeProgress`, `episodeDuration`, `isWatched`, `thumbnailUrl`, `description` FROM `episodes`",
                            "DROP TABLE `episodes`", "ALTER TABLE `episodes_new_v32` RENAME TO `episodes`");
                    // Dropping episodes also removed its indexes, so they are recreated here on
                    // the renamed table.
                    execAll(db,
                            "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)",
                            "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)",
                            "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)",
                            "CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
                    // index_episodes_id is a unique index on id, which is also the primary key of
                    // the new table.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)");
                }
                break;
            }
            case 6:
                // Adds displayOrder to playlists with a default of 0, then gives each user's
                // playlists their starting positions. The two statements are guarded separately
                // and only log warnings.
                Log.d("AppDatabase", "Migration 32 -> 33 : ajout de l'ordre d'affichage des playlists");
                try {
                    db.execSQL("ALTER TABLE `playlists` ADD COLUMN `displayOrder` INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne displayOrder déjà présente sur playlists", e);
                }
                try {
                    // Each playlist's position is the number of playlists from the same owner that
                    // were added later, or added at the same time with a higher playlistId. So the
                    // newest playlist gets 0. Example: A (added 100, id 1), B (added 200, id 2)
                    // and C (added 200, id 3) get C=0, B=1, A=2. A NULL addedDate counts as 0, so
                    // those playlists come last.
                    db.execSQL("UPDATE `playlists` SET `displayOrder` = (SELECT COUNT(*) FROM `playlists` AS p2 WHERE p2.`userOwnerId` = `playlists`.`userOwnerId` AND (COALESCE(p2.`addedDate`, 0) > COALESCE(`playlists`.`addedDate`, 0) OR (COALESCE(p2.`addedDate`, 0) = COALESCE(`playlists`.`addedDate`, 0) AND p2.`playlistId` > `playlists`.`playlistId`)))");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Impossible d'initialiser displayOrder sur playlists", e);
                }
                break;
            case 7:
                try {
                    // All three statements share one catch that neither logs nor rethrows. If any
                    // statement throws, the statements after it in this block are skipped and the
                    // step still finishes.
                    db.execSQL("ALTER TABLE chaines_tv ADD COLUMN displayOrder INTEGER DEFAULT -1");
                    db.execSQL("ALTER TABLE chaines_tv ADD COLUMN originalOrder INTEGER DEFAULT -1");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                } catch (Exception e) {
                    // Columns or index may already exist; the failure is ignored.
                }
                break;
            case 8:
                Log.d("AppDatabase", "Migration 8 -> 9 : ajout de la colonne userId sur groups et normalisation du type");
                try {
                    // Adds a nullable userId to groups, fills it from the owning playlist and sets
                    // a NULL type to 'VOD'. Each statement is guarded on its own and only logs a
                    // warning.
                    db.execSQL("ALTER TABLE `groups` ADD COLUMN `userId` INTEGER");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : colonne userId déjà présente sur groups", e);
                }
                try {
                    // The correlated subquery copies the owning playlist's userOwnerId into each
                    // group that has no userId. A group whose playlistId matches no playlist gets
                    // NULL from the subquery and keeps userId NULL.
                    db.execSQL("UPDATE `groups` SET `userId` = (SELECT userOwnerId FROM playlists WHERE playlists.playlistId = groups.playlistId) WHERE userId IS NULL");
                } catch (Exception e2) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : impossible de pré-remplir le userId des groups", e2);
                }
                try {
                    // Every group whose type is NULL is set to 'VOD'. Groups that already have a
                    // type are left as they are.
                    db.execSQL("UPDATE `groups` SET `type` = 'VOD' WHERE type IS NULL");
                } catch (Exception e3) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : normalisation du type échouée (colonne manquante ?)", e3);
                }
                break;
            case 9:
                Log.d("AppDatabase", "Migration 9 -> 10 : Ajout de la table content_hashes");
                // Creates content_hashes with a four-column primary key, so there is one hash per
                // content type, content id, user and playlist. Neither this nor the indexes below
                // is guarded, so any error propagates to Room.
                db.execSQL("CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))");
                // This index covers queries that filter by content_type, user_id and playlist_id
                // without a content_id.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)");
                // Indexing last_checked supports queries that select or order rows by how long ago
                // they were checked.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)");
                Log.d("AppDatabase", "Migration 9 -> 10 terminée");
                break;
            case 10:
                // Neither statement is in a try, so any SQL error, including a column that already
                // exists, propagates to Room.
                db.execSQL("ALTER TABLE users ADD COLUMN last_active_at INTEGER");
                // Existing users get the current time in epoch milliseconds, cut to a whole second
                // because the seconds value is cast to INTEGER before being multiplied by 1000.
                // Only rows where last_active_at IS NULL are changed.
                db.execSQL("UPDATE users SET last_active_at = CAST(strftime('%s', 'now') AS INTEGER) * 1000 WHERE last_active_at IS NULL");
                break;
            case 11:
                Log.d("AppDatabase", "Migration 10 -> 11 : Mise à jour de l'index unique sur groups pour inclure le type");
                try {
                    // The old unique index on (playlistId, originalName) is dropped before the
                    // wider one is created, so groups with the same name but different types can
                    // coexist in one playlist.
                    db.execSQL("DROP INDEX IF EXISTS `index_groups_playlistId_originalName`");
                    // Every row set that was unique on (playlistId, originalName) is also unique
                    // on those two columns plus type, so building this index cannot conflict with
                    // the rows the old index allowed.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)");
                    Log.d("AppDatabase", "Migration 10 -> 11 terminée : groupes avec même nom mais types différents maintenant autorisés");
                    // This break is inside the try, so control only leaves the case on success.
                    // The catch always rethrows, so there is no fall-through into the next case.
                    break;
                } catch (Exception e4) {
                    Log.e("AppDatabase", "Erreur lors de la migration 10 -> 11", e4);
                    throw e4;
                }
            case 12: {
                // Moves films, series and chaines_tv to a composite primary key (id, userId,
                // playlistId) and rebuilds the favourites, progress and episodes tables, copying
                // all their rows. On any error the *_new tables are dropped and the exception is
                // rethrown.
                Log.d("AppDatabase", "Migration 11 -> 12 : Passage aux clés primaires composites SANS PERTE DE DONNÉES");
                try {
                    Log.d("AppDatabase", "Migration 11->12 : Vérification/correction des données existantes");
                    // The smallest existing userId and playlistId are used as defaults for rows
                    // that have none. Each cursor is closed as soon as its value has been read.
                    android.database.Cursor userCursor = db.query("SELECT userId FROM users ORDER BY userId LIMIT 1");
                    Long defaultUserId = userCursor.moveToFirst() ? Long.valueOf(userCursor.getLong(0)) : null;
                    userCursor.close();

                    android.database.Cursor playlistCursor = db.query("SELECT playlistId FROM playlists ORDER BY playlistId LIMIT 1");
                    Long defaultPlaylistId = playlistCursor.moveToFirst() ? Long.valueOf(playlistCursor.getLong(0)) : null;
                    playlistCursor.close();

                    // With no users at all, a user with id 1 is inserted so that the new NOT NULL
                    // userId columns and their foreign keys have a row to point to.
                    if (defaultUserId == null) {
                        db.execSQL("INSERT INTO users (userId, name, avatar, created_at) VALUES (1, 'Utilisateur Principal', 'profil1', strftime('%s', 'now') * 1000)");
                        defaultUserId = 1L;
                        Log.d("AppDatabase", "Migration 11->12 : Utilisateur par défaut créé avec ID " + defaultUserId);
                    }
                    // The same applies to playlists: a playlist with id 1 is created, owned by the
                    // default user, with its values bound through the argument array.
                    if (defaultPlaylistId == null) {
                        String str = "INSERT INTO playlists (playlistId, userOwnerId, name, type, isActive, addedDate) VALUES (1, ?, 'Playlist Principale', 'M3U_URL', 1, strftime('%s', 'now') * 1000)";
                        db.execSQL(str, new Object[]{defaultUserId});
                        defaultPlaylistId = 1L;
                        Log.d("AppDatabase", "Migration 11->12 : Playlist par défaut créée avec ID " + defaultPlaylistId);
                    }
                    // These three tables get NULL userId and playlistId replaced with the defaults
                    // before the copy. The copy below also wraps both columns in COALESCE.
                    String[] tables = {"films", "series", "chaines_tv"};
                    for (String table : tables) {
                        // The table name comes from the fixed array above and is concatenated into
                        // the SQL. The ids are bound as arguments.
                        db.execSQL("UPDATE " + table + " SET userId = ? WHERE userId IS NULL", new Object[]{defaultUserId});
                        db.execSQL("UPDATE " + table + " SET playlistId = ? WHERE playlistId IS NULL", new Object[]{defaultPlaylistId});
                    }
                    Log.d("AppDatabase", "Migration 11->12 : Données existantes corrigées (userId=" + defaultUserId + ", playlistId=" + defaultPlaylistId + ")");
                    // The three content tables are recreated with the composite key. The CREATE
                    // statements use IF NOT EXISTS, while the dependent tables below use plain
                    // CREATE TABLE and fail if a table of that name is left over.
                    Log.d("AppDatabase", "Migration 11->12 : Création des nouvelles tables avec clés composites");

                    // Créer les nouvelles tables
                    db.execSQL("CREATE TABLE IF NOT EXISTS films_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT 'Autres', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0,groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS series_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, groupe TEXT DEFAULT 'Autres', description TEXT, note TEXT, idGroupe INTEGER NOT NULL DEFAULT 0, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, tvgId TEXT, qualite TEXT, isWatched INTEGER NOT NULL DEFAULT 0, backdropUrl TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, category_id TEXT, group_order INTEGER NOT NULL DEFAULT 0, genres TEXT, dateSortie TEXT, dureeEpisode INTEGER NOT NULL DEFAULT 0, acteurs TEXT, realisateur TEXT, nomSerie TEXT, saisonN INTEGER NOT NULL DEFAULT 0, episodeN INTEGER NOT NULL DEFAULT 0, titreEpisode TEXT, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
                    Log.d("AppDatabase", "Migration 11->12 : Nouvelles tables créées avec succès");

                    Log.d("AppDatabase", "Migration 11->12 : Création des nouvelles tables dépendantes (favoris, progression)");

                    // The favourites and progress tables key on (userId, playlistId, item id) and
                    // cascade on user or playlist deletion. The catch block drops every *_new
                    // name, so a failed run leaves none of them behind.
                    db.execSQL("CREATE TABLE movie_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    db.execSQL("CREATE TABLE serie_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    db.execSQL("CREATE TABLE chaine_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, chaineId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, chaineId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    db.execSQL("CREATE TABLE film_progress_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    db.execSQL("CREATE TABLE serie_progress_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, lastSeasonWatched INTEGER NOT NULL, lastEpisodeWatched INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    // episodes keeps a single TEXT primary key, and its userId and playlistId stay
                    // nullable, unlike the three content tables.
                    db.execSQL("CREATE TABLE episodes_new (id TEXT NOT NULL, userId INTEGER, playlistId INTEGER, serie_id TEXT, episodeNum INTEGER NOT NULL, title TEXT, season INTEGER NOT NULL, containerExtension TEXT, durationSecs INTEGER NOT NULL, duration TEXT, videoCodec TEXT, videoWidth INTEGER NOT NULL, videoHeight INTEGER NOT NULL, videoFrameRate TEXT, audioCodec TEXT, audioChannels INTEGER NOT NULL, audioLanguage TEXT, audioBitrate INTEGER NOT NULL, bitrate INTEGER NOT NULL, added TEXT, directSource TEXT, thumbnailUrl TEXT, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, isWatched INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(id), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    Log.d("AppDatabase", "Migration 11->12 : Migration des données existantes vers les nouvelles tables");

                    // The defaults are concatenated into the SQL as numbers, and every NOT NULL
                    // column is wrapped in COALESCE so old NULLs cannot break the insert. For
                    // example, a film with group_order NULL is copied with 0.
                    db.execSQL("INSERT INTO films_new (id, userId, playlistId, idGroupe, nom, urlStream, logoUrl, description, note, groupe, category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, dateAjout, extension, film_progress, film_duration, is_watched, group_order, groupId) SELECT id, COALESCE(userId, " + defaultUserId + "), COALESCE(playlistId, " + defaultPlaylistId + "), COALESCE(idGroupe, 0), nom, urlStream, logoUrl, description, note, COALESCE(groupe, 'Autres'), category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, COALESCE(dateAjout, strftime('%s', 'now') * 1000), extension, COALESCE(film_progress, 0), COALESCE(film_duration, 0), COALESCE(is_watched, 0), COALESCE(group_order, 0), groupId FROM films");
                    // The row counts are used only in the log messages. COUNT(*) always returns
                    // one row, so moveToFirst succeeds.
                    android.database.Cursor filmCountCursor = db.query("SELECT COUNT(*) FROM films_new");
                    filmCountCursor.moveToFirst();
                    int filmCount = filmCountCursor.getInt(0);
                    filmCountCursor.close();
                    Log.d("AppDatabase", "Migration 11->12 : " + filmCount + " films migrés");

                    db.execSQL("INSERT INTO series_new (id, userId, playlistId, nom, urlStream, logoUrl, groupe, description, note, idGroupe, episodeProgress, episodeDuration, tvgId, qualite, nomSerie, saisonN, episodeN, titreEpisode, isWatched, genres, dateSortie, dureeEpisode, acteurs, realisateur, backdropUrl, trailerUrl, dateAjout, extension, category_id, group_order, groupId) SELECT id, COALESCE(userId, " + defaultUserId + "), COALESCE(playlistId, " + defaultPlaylistId + "), nom, urlStream, logoUrl, COALESCE(groupe, 'Autres'), description, note, COALESCE(idGroupe, 0), COALESCE(episodeProgress, 0), COALESCE(episodeDuration, 0), tvgId, qualite, nomSerie, COALESCE(saisonN, 0), COALESCE(episodeN, 0), titreEpisode, COALESCE(isWatched, 0), genres, dateSortie, COALESCE(dureeEpisode, 0), acteurs, realisateur, backdropUrl, trailerUrl, COALESCE(dateAjout, strftime('%s', 'now') * 1000), extension, category_id, COALESCE(group_order, 0), groupId FROM series");
                    android.database.Cursor seriesCountCursor = db.query("SELECT COUNT(*) FROM series_new");
                    seriesCountCursor.moveToFirst();
                    int seriesCount = seriesCountCursor.getInt(0);
                    seriesCountCursor.close();
                    Log.d("AppDatabase", "Migration 11->12 : " + seriesCount + " séries migrées");

                    db.execSQL("INSERT INTO chaines_tv_new (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, tv_archive, tvArchiveDuration, category_id, displayOrder, originalOrder, idGroupe, groupe, isFavorite, group_order, groupId) SELECT id, COALESCE(userId, " + defaultUserId + "), COALESCE(playlistId, " + defaultPlaylistId + "), nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime('%s', 'now') * 1000), COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), COALESCE(idGroupe, 0), COALESCE(groupe, 'Autres'), COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId FROM chaines_tv");
                    android.database.Cursor chainesCountCursor = db.query("SELECT COUNT(*) FROM chaines_tv_new");
                    chainesCountCursor.moveToFirst();
                    int chainesCount = chainesCountCursor.getInt(0);
                    chainesCountCursor.close();
                    Log.d("AppDatabase", "Migration 11->12 : " + chainesCount + " chaînes TV migrées");

                    // The favourites, progress and episodes rows are copied column for column
                    // without COALESCE. A NULL in a NOT NULL column of the new tables makes the
                    // insert throw, which sends control to the cleanup below.
                    db.execSQL("INSERT INTO movie_favorites_new (userId, playlistId, movieId, addedDate) SELECT userId, playlistId, movieId, addedDate FROM movie_favorites");
                    db.execSQL("INSERT INTO serie_favorites_new (userId, playlistId, serieId, addedDate) SELECT userId, playlistId, serieId, addedDate FROM serie_favorites");
                    db.execSQL("INSERT INTO chaine_favorites_new (userId, playlistId, chaineId, addedDate) SELECT userId, playlistId, chaineId, addedDate FROM chaine_favorites");
                    db.execSQL("INSERT INTO film_progress_new (userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate) SELECT userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate FROM film_progress");
                    db.execSQL("INSERT INTO serie_progress_new (userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate) SELECT userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate FROM serie_progress");
                    db.execSQL("INSERT INTO episodes_new (id, userId, playlistId, serie_id, episodeNum, title, season, containerExtension, durationSecs, duration, videoCodec, videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, episodeDuration, isWatched) SELECT id, userId, playlistId, serie_id, episodeNum, title, season, containerExtension, durationSecs, duration, videoCodec, videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, episodeDuration, isWatched FROM episodes");
                    Log.d("AppDatabase", "Migration 11->12 : Remplacement des anciennes tables");

                    // All old tables are dropped before any rename, since each _new table takes
                    // the name of a dropped one.
                    db.execSQL("DROP TABLE films");
                    db.execSQL("DROP TABLE series");
                    db.execSQL("DROP TABLE chaines_tv");
                    db.execSQL("DROP TABLE movie_favorites");
                    db.execSQL("DROP TABLE serie_favorites");
                    db.execSQL("DROP TABLE chaine_favorites");
                    db.execSQL("DROP TABLE film_progress");
                    db.execSQL("DROP TABLE serie_progress");
                    db.execSQL("DROP TABLE episodes");

                    // The renames give each table its final name, after which Room sees the new
                    // schemas under the old names.
                    db.execSQL("ALTER TABLE films_new RENAME TO films");
                    db.execSQL("ALTER TABLE series_new RENAME TO series");
                    db.execSQL("ALTER TABLE chaines_tv_new RENAME TO chaines_tv");
                    db.execSQL("ALTER TABLE movie_favorites_new RENAME TO movie_favorites");
                    db.execSQL("ALTER TABLE serie_favorites_new RENAME TO serie_favorites");
                    db.execSQL("ALTER TABLE chaine_favorites_new RENAME TO chaine_favorites");
                    db.execSQL("ALTER TABLE film_progress_new RENAME TO film_progress");
                    db.execSQL("ALTER TABLE serie_progress_new RENAME TO serie_progress");
                    db.execSQL("ALTER TABLE episodes_new RENAME TO episodes");

                    Log.d("AppDatabase", "Migration 11->12 : Création des index pour les performances");

                    // Dropping the old tables removed their indexes, so each table's indexes are
                    // built here after the renames.
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_films_playlistId_groupId ON films (playlistId, groupId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_films_id ON films (id)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_films_userId ON films (userId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_films_groupId ON films (groupId)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_series_playlistId_groupId ON series (playlistId, groupId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_series_id ON series (id)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_series_userId ON series (userId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_series_groupId ON series (groupId)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_userId_playlistId ON movie_favorites(userId, playlistId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_movieId ON movie_favorites(movieId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_addedDate ON movie_favorites(addedDate)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_userId_playlistId ON serie_favorites(userId, playlistId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_serieId ON serie_favorites(serieId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_addedDate ON serie_favorites(addedDate)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_userId ON chaine_favorites(userId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_playlistId ON chaine_favorites(playlistId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_chaineId ON chaine_favorites(chaineId)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_userId_playlistId ON film_progress(userId, playlistId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_filmId ON film_progress(filmId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_lastWatchedDate ON film_progress(lastWatchedDate)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_userId_playlistId ON serie_progress(userId, playlistId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_serieId ON serie_progress(serieId)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_lastWatchedDate ON serie_progress(lastWatchedDate)");

                    db.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id ON episodes(userId, playlistId, serie_id)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season ON episodes(userId, playlistId, serie_id, season)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season_episodeNum ON episodes(userId, playlistId, serie_id, season, episodeNum)");
                    // Same unique index on episodes.id as the rebuild in case 5 creates.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_episodes_id ON episodes(id)");

                    Log.d("AppDatabase", "Migration 11 -> 12 terminée avec succès : " + filmCount + " films, " + seriesCount + " séries, " + chainesCount + " chaînes TV préservées");
                    Log.d("AppDatabase", "Migration 11->12 : Nouvelles clés primaires composites (id, userId, playlistId) appliquées");

                } catch (Exception e5) {
                    // Cleanup drops every temporary table by name with IF EXISTS, so it works
                    // however far the step got. Its own errors are only logged.
                    Log.e("AppDatabase", "Erreur lors de la migration 11 -> 12", e5);
                    try {
                        db.execSQL("DROP TABLE IF EXISTS films_new");
                        db.execSQL("DROP TABLE IF EXISTS series_new");
                        db.execSQL("DROP TABLE IF EXISTS chaines_tv_new");
                        db.execSQL("DROP TABLE IF EXISTS movie_favorites_new");
                        db.execSQL("DROP TABLE IF EXISTS serie_favorites_new");
                        db.execSQL("DROP TABLE IF EXISTS chaine_favorites_new");
                        db.execSQL("DROP TABLE IF EXISTS film_progress_new");
                        db.execSQL("DROP TABLE IF EXISTS serie_progress_new");
                        db.execSQL("DROP TABLE IF EXISTS episodes_new");
                    } catch (Exception cleanupError) {
                        Log.e("AppDatabase", "Erreur lors du nettoyage des tables temporaires", cleanupError);
                    }
                    // The original exception is rethrown after cleanup, so Room reports the actual
                    // SQL error.
                    throw e5;
                }
                break;
            }
            case 13:
                // Cases 13 to 25 hand the work to the private helpers, which each keep their own
                // error handling.
                rebuildEpgTable(db);
                break;
            case 14:
                addChaineFavoritesDisplayOrder(db);
                break;
            case 15:
                addPlaylistEpgUrl(db);
                break;
            case 16:
                addForeignKeyIndexes(db);
                break;
            case 17:
                addChaineTvCustomColumns(db);
                break;
            case 18:
                rebuildChaineTvTable(db);
                break;
            case 19:
                createGroupLocksTable(db);
                break;
            case 20:
                createCustomGroupTables(db);
                break;
            case 21:
                // AppDatabase.ensureEpgStagingTable is called without a try here, so any exception
                // from it fails the upgrade, unlike the guarded calls in cases 0, 2 and 3.
                AppDatabase.ensureEpgStagingTable(db);
                break;
            case 22:
                createPlaylistSyncMapping(db);
                break;
            case 23:
                addTmdbIdColumns(db);
                break;
            case 24:
                addSyncColumnsToFavorites(db);
                break;
            case 25:
                addSyncColumnsToEpisodeProgress(db);
                break;
            // Reached for every variant outside 0 to 25. Adds the reminders columns and their
            // index, each statement guarded on its own with a warning.
            default:
                try {
                    // playlistId, channelId and groupId default to -1, so reminders that already
                    // exist get -1 in these columns.
                    db.execSQL("ALTER TABLE reminders ADD COLUMN playlistId INTEGER NOT NULL DEFAULT -1");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne playlistId déjà présente sur reminders", e);
                }
                try {
                    db.execSQL("ALTER TABLE reminders ADD COLUMN channelId INTEGER NOT NULL DEFAULT -1");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne channelId déjà présente sur reminders", e);
                }
                try {
                    db.execSQL("ALTER TABLE reminders ADD COLUMN groupId INTEGER NOT NULL DEFAULT -1");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne groupId déjà présente sur reminders", e);
                }
                try {
                    // isCustomGroupContext is a 0/1 flag, defaulting to 0 for reminders that
                    // already exist.
                    db.execSQL("ALTER TABLE reminders ADD COLUMN isCustomGroupContext INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne isCustomGroupContext déjà présente sur reminders", e);
                }
                try {
                    // The programme start and end default to 0 epoch milliseconds, so older
                    // reminders read as starting at the epoch until they are rewritten.
                    db.execSQL("ALTER TABLE reminders ADD COLUMN programStartUtcMillis INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne programStartUtcMillis déjà présente sur reminders", e);
                }
                try {
                    db.execSQL("ALTER TABLE reminders ADD COLUMN programEndUtcMillis INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne programEndUtcMillis déjà présente sur reminders", e);
                }
                try {
                    // channelName and channelLogoUrl are nullable TEXT, so older reminders read
                    // NULL for both.
                    db.execSQL("ALTER TABLE reminders ADD COLUMN channelName TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne channelName déjà présente sur reminders", e);
                }
                try {
                    db.execSQL("ALTER TABLE reminders ADD COLUMN channelLogoUrl TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne channelLogoUrl déjà présente sur reminders", e);
                }
                try {
                    // This index on (userId, programStartUtcMillis) covers listing one user's
                    // reminders in start-time order. It is created after the ALTER statements
                    // because it needs the programStartUtcMillis column.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Index programStartUtcMillis déjà présent sur reminders", e);
                }
                break;
        }
    }
}
