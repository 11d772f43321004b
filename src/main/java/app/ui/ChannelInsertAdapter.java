/*
 * Provides one Room insert adapter for many tables, chosen by an int kind fixed at construction.
 * createQuery supplies the SQL text and bind fills its placeholders, and both switch on the same
 * kind. Per-table binders map entity fields to column indices in the exact order of each column
 * list. bindChannel, bindEpisode and bindRow are static so the update adapter can reuse them. The
 * text and number helpers turn Java nulls into SQL NULL. The public insert methods only delegate
 * to the inherited EntityInsertionAdapter.insert, which asks createQuery for the statement and
 * calls bind for each entity.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.List;

import convert.Converters;

/**
 * Insert adapter of one table, picked by kind: 0 channels, 2 and 3 episodes (replace / plain insert of the
 * upsert), 5 series, 7 channel favourites, 8 content hashes, 10 custom-group entries, 11 EPG source overrides,
 * 12 manual EPG mappings, 15 groups (a duplicate is ignored, giving -1), 20 parental codes (plain
 * insert of the upsert), 21 playlists, 22 EPG sources, 24 reminders, 28 users, 29 watch history.
 */
public final class ChannelInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Selects both the query and the binder, so the two switches must agree. Kinds handled by
     * neither (1, 4, 6, 9, 13, 14, 16 to 19, 23, 25 to 27) throw IllegalStateException.
     */
    public final int kind;

    /**
     * The kind is not checked here. An unknown kind only throws once an insert first asks Room for
     * the statement, which calls createQuery.
     */
    public ChannelInsertAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @NonNull
    @Override
    protected String createQuery() {
        // Each query's placeholder count must equal the indices bound for the same kind in bind.
        // For example, kind 0 lists 20 columns and bindChannel binds indices 1 to 20. A mismatch
        // leaves a placeholder unbound or binds past the last one.
        switch (kind) {
            case 0:
                // OR REPLACE: a row that collides on a unique key, such as an existing id, is
                // deleted and the new row written in its place.
                return "INSERT OR REPLACE INTO `chaines_tv` (`id`,`userId`,`playlistId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`,`groupId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 2:
            // Kinds 2 and 3 share one column list and one binder. Only the conflict clause
            // differs: kind 2 replaces the clashing row, while kind 3 fails the statement on a
            // conflict.
            case 3:
                return (kind == 2 ? "INSERT OR REPLACE" : "INSERT OR ABORT") + " INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 5:
                return "INSERT OR REPLACE INTO `series` (`id`,`userId`,`playlistId`,`nom`,`urlStream`,`logoUrl`,`groupe`,`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`,`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`,`nomSerie`,`saisonN`,`episodeN`,`titreEpisode`,`tmdb_id`,`groupId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 7:
                return "INSERT OR REPLACE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            case 10:
                return "INSERT OR ABORT INTO `custom_group_entries` (`id`,`groupId`,`contentType`,`contentId`,`playlistId`,`userId`,`addedAt`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 11:
                return "INSERT OR REPLACE INTO `epg_channel_source_override` (`overrideId`,`userId`,`playlistId`,`localChannelId`,`preferredSourceId`,`strictMode`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 12:
                return "INSERT OR REPLACE INTO `epg_manual_channel_map` (`mapId`,`userId`,`playlistId`,`sourceId`,`sourceChannelId`,`localChannelId`,`locked`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 20:
                // A plain INSERT uses SQLite's default conflict rule, ABORT, so an existing row
                // for the same key makes the insert fail.
                return "INSERT INTO `parental_codes` (`userId`,`pinCode`,`isActive`,`failedAttempts`,`lastUpdated`) VALUES (?,?,?,?,?)";
            case 22:
                return "INSERT OR ABORT INTO `playlist_epg_source` (`sourceId`,`userId`,`playlistId`,`url`,`priority`,`enabled`,`label`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 24:
                return "INSERT OR ABORT INTO `reminders` (`id`,`userId`,`contentType`,`contentId`,`playlistId`,`channelId`,`groupId`,`isCustomGroupContext`,`title`,`programStartUtcMillis`,`programEndUtcMillis`,`channelName`,`channelLogoUrl`,`scheduledAt`,`isRecurring`,`note`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 28:
                return "INSERT OR ABORT INTO `users` (`userId`,`name`,`avatar`,`created_at`,`last_active_at`) VALUES (nullif(?, 0),?,?,?,?)";
            case 8:
                return "INSERT OR REPLACE INTO `content_hashes` (`content_type`,`content_id`,`user_id`,`playlist_id`,`hash`,`last_checked`) VALUES (?,?,?,?,?,?)";
            case 15:
                // OR IGNORE skips a conflicting group and leaves the stored row untouched. This is
                // unlike the REPLACE tables, where the old row is overwritten.
                return "INSERT OR IGNORE INTO `groups` (`id`,`playlistId`,`categoryId`,`originalName`,`customName`,`type`,`displayOrder`,`addedOn`,`isVisible`,`userId`,`isCustom`,`accentColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            case 21:
                return "INSERT OR ABORT INTO `playlists` (`playlistId`,`userOwnerId`,`name`,`type`,`serverUrl`,`username`,`password`,`isActive`,`displayOrder`,`addedDate`,`lastUpdateDate`,`epgUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            case 29:
                return "INSERT OR REPLACE INTO `watch_history` (`id`,`userId`,`playlistId`,`contentType`,`contentId`,`watchedAt`,`durationWatched`,`totalDuration`,`isFinished`,`updatedAt`,`isDeleted`,`dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            default:
                // Reached for any kind without a table, including negative values.
                throw new IllegalStateException("no insert adapter of kind " + kind);
        }
    }

    @Override
    protected void bind(@NonNull SupportSQLiteStatement statement, Object value) {
        // Each case casts the value to its table's entity. Passing an object of another class
        // throws ClassCastException before anything is bound.
        switch (kind) {
            case 0:
                bindChannel(statement, (ChaineTVEntity) value);
                return;
            case 2:
            case 3:
                bindEpisode(statement, (EpisodeEntity) value);
                return;
            case 5:
                bindSerie(statement, (SerieEntity) value);
                return;
            case 7:
            // These eight kinds share bindRow, which picks the columns from the value's runtime
            // class, not from kind. The value must therefore match the table the kind's query
            // writes to. The count bindRow returns is not needed on insert.
            case 10:
            case 11:
            case 12:
            case 20:
            case 22:
            case 24:
            case 28:
                bindRow(statement, value);
                return;
            case 8: {
                // Columns 1 to 6 follow the content_hashes list. lastChecked goes through
                // Converters.toMillis, and number() binds NULL when that result is null.
                ContentHashEntity e = (ContentHashEntity) value;
                text(statement, 1, e.contentType);
                statement.bindLong(2, e.contentId);
                statement.bindLong(3, e.userId);
                statement.bindLong(4, e.playlistId);
                text(statement, 5, e.hash);
                number(statement, 6, Converters.toMillis(e.lastChecked));
                return;
            }
            case 15: {
                GroupEntity e = (GroupEntity) value;
                // The raw id is bound, and the query's nullif turns an id of 0 into NULL.
                statement.bindLong(1, e.id);
                statement.bindLong(2, e.playlistId);
                text(statement, 3, e.categoryId);
                text(statement, 4, e.originalName);
                text(statement, 5, e.customName);
                text(statement, 6, e.type);
                // The displayOrder column is filled from the entity's order field.
                statement.bindLong(7, e.order);
                number(statement, 8, Converters.toMillis(e.addedOn));
                statement.bindLong(9, e.isVisible ? 1 : 0);
                // userId is nullable here, so a group with no user is stored with NULL.
                number(statement, 10, e.userId);
                statement.bindLong(11, e.isCustom ? 1 : 0);
                text(statement, 12, e.accentColor);
                return;
            }
            case 21: {
                PlaylistEntity e = (PlaylistEntity) value;
                // The playlistId key is bound as is; an id of 0 becomes NULL through nullif in the
                // query.
                statement.bindLong(1, e.playlistId);
                statement.bindLong(2, e.userOwnerId);
                text(statement, 3, e.name);
                text(statement, 4, e.type);
                text(statement, 5, e.serverUrl);
                text(statement, 6, e.username);
                text(statement, 7, e.password);
                statement.bindLong(8, e.isActive ? 1 : 0);
                statement.bindLong(9, e.displayOrder);
                // Both dates are converted to millis. A null converted value is stored as NULL,
                // not 0.
                number(statement, 10, Converters.toMillis(e.addedDate));
                number(statement, 11, Converters.toMillis(e.lastUpdateDate));
                text(statement, 12, e.epgUrl);
                return;
            }
            case 29: {
                WatchHistoryEntity e = (WatchHistoryEntity) value;
                // An id of 0 becomes NULL through nullif, so a new row gets a fresh key. A nonzero
                // id replaces the stored row with that id.
                statement.bindLong(1, e.id);
                statement.bindLong(2, e.userId);
                statement.bindLong(3, e.playlistId);
                text(statement, 4, e.contentType);
                text(statement, 5, e.contentId);
                statement.bindLong(6, e.watchedAt);
                statement.bindLong(7, e.durationWatched);
                statement.bindLong(8, e.totalDuration);
                statement.bindLong(9, e.isFinished ? 1 : 0);
                // updatedAt is bound as a raw long. isDeleted and dirty are stored as 1 or 0.
                statement.bindLong(10, e.updatedAt);
                statement.bindLong(11, e.isDeleted ? 1 : 0);
                statement.bindLong(12, e.dirty ? 1 : 0);
                return;
            }
            default:
                throw new IllegalStateException("no insert adapter of kind " + kind);
        }
    }

    /**
     * Binds the columns of a favourite, custom-group entry, EPG override or manual mapping,
     * parental code, EPG source, reminder or user row in table order; returns the number bound
     * (the update adapter binds the key after them).
     */
    static int bindRow(SupportSQLiteStatement statement, Object value) {
        // Entity classes are tested in this order. A value matching none of them reaches the
        // UserEntity cast at the end and throws ClassCastException there.
        if (value instanceof ChaineFavoriteEntity) {
            ChaineFavoriteEntity e = (ChaineFavoriteEntity) value;
            statement.bindLong(1, e.userId);
            statement.bindLong(2, e.playlistId);
            statement.bindLong(3, e.chaineId);
            number(statement, 4, Converters.toMillis(e.addedDate));
            // The nullable Integer displayOrder is widened to Long, or bound as NULL when absent.
            number(statement, 5, e.displayOrder == null ? null : e.displayOrder.longValue());
            statement.bindLong(6, e.updatedAt);
            statement.bindLong(7, e.isDeleted ? 1 : 0);
            statement.bindLong(8, e.dirty ? 1 : 0);
            // Each branch returns the last index it bound. The favourite row returns 8, so a
            // caller binding a key after the columns uses index 9.
            return 8;
        } else if (value instanceof CustomGroupEntryEntity) {
            CustomGroupEntryEntity e = (CustomGroupEntryEntity) value;
            // Index 1 is the entry id; with nullif in the kind 10 query, an id of 0 lets the
            // database assign one.
            statement.bindLong(1, e.id);
            statement.bindLong(2, e.groupId);
            text(statement, 3, e.contentType);
            statement.bindLong(4, e.contentId);
            statement.bindLong(5, e.playlistId);
            statement.bindLong(6, e.userId);
            number(statement, 7, Converters.toMillis(e.addedAt));
            statement.bindLong(8, e.position);
            return 8;
        } else if (value instanceof EpgChannelSourceOverrideEntity) {
            EpgChannelSourceOverrideEntity e = (EpgChannelSourceOverrideEntity) value;
            statement.bindLong(1, e.overrideId);
            statement.bindLong(2, e.userId);
            statement.bindLong(3, e.playlistId);
            statement.bindLong(4, e.localChannelId);
            statement.bindLong(5, e.preferredSourceId);
            statement.bindLong(6, e.strictMode ? 1 : 0);
            statement.bindLong(7, e.updatedAt);
            // Seven columns are bound, matching the seven placeholders of the kind 11 query.
            return 7;
        } else if (value instanceof EpgManualChannelMapEntity) {
            EpgManualChannelMapEntity e = (EpgManualChannelMapEntity) value;
            statement.bindLong(1, e.mapId);
            statement.bindLong(2, e.userId);
            statement.bindLong(3, e.playlistId);
            statement.bindLong(4, e.sourceId);
            text(statement, 5, e.sourceChannelId);
            statement.bindLong(6, e.localChannelId);
            statement.bindLong(7, e.locked ? 1 : 0);
            statement.bindLong(8, e.updatedAt);
            // Eight columns are bound, with sourceChannelId as text between the numeric keys.
            return 8;
        } else if (value instanceof ParentalCodeEntity) {
            ParentalCodeEntity e = (ParentalCodeEntity) value;
            statement.bindLong(1, e.userId);
            text(statement, 2, e.pinCode);
            statement.bindLong(3, e.isActive ? 1 : 0);
            statement.bindLong(4, e.failedAttempts);
            number(statement, 5, Converters.toMillis(e.lastUpdated));
            // Five columns are bound; a null lastUpdated conversion is stored as NULL.
            return 5;
        } else if (value instanceof PlaylistEpgSourceEntity) {
            PlaylistEpgSourceEntity e = (PlaylistEpgSourceEntity) value;
            statement.bindLong(1, e.sourceId);
            statement.bindLong(2, e.userId);
            statement.bindLong(3, e.playlistId);
            text(statement, 4, e.url);
            statement.bindLong(5, e.priority);
            statement.bindLong(6, e.enabled ? 1 : 0);
            text(statement, 7, e.label);
            statement.bindLong(8, e.createdAt);
            statement.bindLong(9, e.updatedAt);
            // Nine columns are bound; createdAt and updatedAt are raw longs.
            return 9;
        } else if (value instanceof ReminderEntity) {
            ReminderEntity e = (ReminderEntity) value;
            // Seventeen columns are bound in reminders order. Only scheduledAt goes through the
            // converter, while the programme bounds are raw UTC millis.
            statement.bindLong(1, e.id);
            statement.bindLong(2, e.userId);
            text(statement, 3, e.contentType);
            text(statement, 4, e.contentId);
            statement.bindLong(5, e.playlistId);
            statement.bindLong(6, e.channelId);
            statement.bindLong(7, e.groupId);
            statement.bindLong(8, e.isCustomGroupContext ? 1 : 0);
            text(statement, 9, e.title);
            statement.bindLong(10, e.programStartUtcMillis);
            statement.bindLong(11, e.programEndUtcMillis);
            text(statement, 12, e.channelName);
            text(statement, 13, e.channelLogoUrl);
            number(statement, 14, Converters.toMillis(e.scheduledAt));
            statement.bindLong(15, e.isRecurring ? 1 : 0);
            text(statement, 16, e.note);
            statement.bindLong(17, e.isActive ? 1 : 0);
            return 17;
        }
        // Fallback for every remaining value, so it is read as a user row without a type check.
        UserEntity e = (UserEntity) value;
        statement.bindLong(1, e.userId);
        text(statement, 2, e.name);
        text(statement, 3, e.avatar);
        number(statement, 4, Converters.toMillis(e.createdAt));
        number(statement, 5, Converters.toMillis(e.lastActiveAt));
        return 5;
    }

    /**
     * Binds the 32 series columns in table order. The loaders fill title, coverUrl, plot, rating, genre, cast and
     * director: they stand in for the column fields left unset.
     */
    static void bindSerie(SupportSQLiteStatement statement, SerieEntity e) {
        // Each column field wins when set, and the loader field is used only when it is null. For
        // example, nom null and title "X" gives "X" in column 4; both null gives NULL.
        statement.bindLong(1, e.id);
        statement.bindLong(2, e.userId);
        statement.bindLong(3, e.playlistId);
        text(statement, 4, e.nom != null ? e.nom : e.title);
        text(statement, 5, e.urlStream);
        text(statement, 6, e.logoUrl != null ? e.logoUrl : e.coverUrl);
        text(statement, 7, e.groupe);
        text(statement, 8, e.description != null ? e.description : e.plot);
        text(statement, 9, e.note != null ? e.note : e.rating);
        // Numeric columns are bound directly. Only groupId, at index 32, may be NULL.
        statement.bindLong(10, e.idGroupe);
        statement.bindLong(11, e.episodeProgress);
        statement.bindLong(12, e.episodeDuration);
        text(statement, 13, e.tvgId);
        text(statement, 14, e.qualite);
        statement.bindLong(15, e.isWatched ? 1 : 0);
        text(statement, 16, e.backdropUrl);
        text(statement, 17, e.trailerUrl);
        statement.bindLong(18, e.dateAjout);
        text(statement, 19, e.extension);
        text(statement, 20, e.categoryId);
        statement.bindLong(21, e.groupOrder);
        text(statement, 22, e.genres != null ? e.genres : e.genre);
        text(statement, 23, e.dateSortie);
        statement.bindLong(24, e.dureeEpisode);
        text(statement, 25, e.acteurs != null ? e.acteurs : e.cast);
        text(statement, 26, e.realisateur != null ? e.realisateur : e.director);
        text(statement, 27, e.nomSerie);
        statement.bindLong(28, e.saisonN);
        statement.bindLong(29, e.episodeN);
        text(statement, 30, e.titreEpisode);
        text(statement, 31, e.tmdbId);
        number(statement, 32, e.groupId);
    }

    /** Binds the 20 chaines_tv columns in table order; shared with the update adapter. */
    static void bindChannel(SupportSQLiteStatement statement, ChaineTVEntity e) {
        // The row's id is bound as given. Kind 0's OR REPLACE overwrites a channel with the same
        // id.
        statement.bindLong(1, e.id);
        statement.bindLong(2, e.userId);
        statement.bindLong(3, e.playlistId);
        text(statement, 4, e.name);
        text(statement, 5, e.url);
        text(statement, 6, e.logoUrl);
        text(statement, 7, e.tvgId);
        statement.bindLong(8, e.dateAjout);
        statement.bindLong(9, e.tvArchive);
        // tvArchiveDuration, position and originalOrder are nullable Integers, widened to Long or
        // bound as NULL.
        number(statement, 10, e.tvArchiveDuration == null ? null : e.tvArchiveDuration.longValue());
        text(statement, 11, e.categoryId);
        // The displayOrder column is fed from the entity's position field.
        number(statement, 12, e.position == null ? null : e.position.longValue());
        number(statement, 13, e.originalOrder == null ? null : e.originalOrder.longValue());
        text(statement, 14, e.customName);
        statement.bindLong(15, e.hidden ? 1 : 0);
        statement.bindLong(16, e.idGroupe);
        text(statement, 17, e.groupName);
        // favorite is bound as a plain number into isFavorite, not as a 0/1 flag conversion.
        statement.bindLong(18, e.favorite);
        statement.bindLong(19, e.groupOrder);
        number(statement, 20, e.groupId);
    }

    /** Binds the 26 episode columns in the order of the episodes table; shared with the update adapter. */
    static void bindEpisode(SupportSQLiteStatement statement, EpisodeEntity e) {
        // The episode key is text, and userId and playlistId are nullable, so they may be stored
        // as NULL.
        text(statement, 1, e.id);
        number(statement, 2, e.userId);
        number(statement, 3, e.playlistId);
        text(statement, 4, e.seriesId);
        statement.bindLong(5, e.episodeNum);
        text(statement, 6, e.title);
        statement.bindLong(7, e.season);
        text(statement, 8, e.containerExtension);
        statement.bindLong(9, e.durationSecs);
        text(statement, 10, e.duration);
        text(statement, 11, e.videoCodec);
        statement.bindLong(12, e.videoWidth);
        statement.bindLong(13, e.videoHeight);
        text(statement, 14, e.videoFrameRate);
        text(statement, 15, e.audioCodec);
        statement.bindLong(16, e.audioChannels);
        text(statement, 17, e.audioLanguage);
        statement.bindLong(18, e.audioBitrate);
        statement.bindLong(19, e.bitrate);
        text(statement, 20, e.added);
        text(statement, 21, e.directSource);
        statement.bindLong(22, e.episodeProgress);
        statement.bindLong(23, e.episodeDuration);
        statement.bindLong(24, e.isWatched ? 1 : 0);
        text(statement, 25, e.thumbnailUrl);
        text(statement, 26, e.description);
    }

    /**
     * bindString does not accept null, so a null string is bound with bindNull instead.
     */
    static void text(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Unboxing a null Long into bindLong would throw NullPointerException, so null is bound with
     * bindNull instead.
     */
    static void number(SupportSQLiteStatement statement, int index, Long value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value);
        }
    }

    /**
     * Inserts one entity with this kind's statement, through the inherited insert that calls bind
     * and executes the statement.
     */
    public void r(Object entity) {
        insert(entity);
    }

    /**
     * Inserts each element in turn on the same statement, rebinding it for every entity.
     */
    public void s(List<?> entities) {
        insert((Iterable<?>) entities);
    }

    /**
     * Does the same as s: each element is bound and executed in list order.
     */
    public void insertAll(List<?> entities) {
        insert((Iterable<?>) entities);
    }
}
