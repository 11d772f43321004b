/*
 * Builds and fills the Room statement that deletes or updates one entity of a table chosen by
 * kind. Room calls createQuery to get the SQL text and bind to fill its placeholders for each
 * entity, and update hands the entity to the library's handle, which runs that statement and
 * returns the changed-row count. Both createQuery and bind switch on the same kind, so their cases
 * must stay paired: bind must fill exactly the placeholders, in order, that the query of the same
 * kind declares. Any kind not listed throws IllegalStateException from either method.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import convert.Converters;

/**
 * Update or delete adapter of one table, picked by kind: 0 channel delete, 1 channel update, 2 episode update, 6 series delete, 13 group update,
 * 14 group delete, 19 playlist delete, 20 playlist update, 18 parental-code, 21 EPG-source, 23 reminder and 27 user updates, 28 watch-history update. Rows are
 * matched on their primary key.
 */
public final class ChannelUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Set once in the constructor; it picks both the SQL and the binding for every entity passed
     * to update.
     */
    public final int kind;

    public ChannelUpdateAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @NonNull
    @Override
    protected String createQuery() {
        // Placeholders are numbered from 1 in the order they appear, so in each UPDATE the SET
        // columns come first and the WHERE key after them.
        switch (kind) {
            case 0:
                // Channel deletes match on the three-column key id, userId, playlistId, and bind
                // binds only those three values.
                return "DELETE FROM `chaines_tv` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 1:
                // UPDATE OR ABORT makes SQLite abort this one statement and undo its changes on a
                // constraint conflict. Twenty SET placeholders come first, so the WHERE key takes
                // placeholders 21 to 23, as bind sets them.
                return "UPDATE OR ABORT `chaines_tv` SET `id` = ?,`userId` = ?,`playlistId` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`tvgId` = ?,`dateAjout` = ?,`tv_archive` = ?,`tvArchiveDuration` = ?,`category_id` = ?,`displayOrder` = ?,`originalOrder` = ?,`customName` = ?,`isHidden` = ?,`idGroupe` = ?,`groupe` = ?,`isFavorite` = ?,`group_order` = ?,`groupId` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 2:
                // Twenty-six SET placeholders, so the WHERE id is placeholder 27.
                return "UPDATE OR ABORT `episodes` SET `id` = ?,`userId` = ?,`playlistId` = ?,`serie_id` = ?,`episodeNum` = ?,`title` = ?,`season` = ?,`containerExtension` = ?,`durationSecs` = ?,`duration` = ?,`videoCodec` = ?,`videoWidth` = ?,`videoHeight` = ?,`videoFrameRate` = ?,`audioCodec` = ?,`audioChannels` = ?,`audioLanguage` = ?,`audioBitrate` = ?,`bitrate` = ?,`added` = ?,`directSource` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`isWatched` = ?,`thumbnailUrl` = ?,`description` = ? WHERE `id` = ?";
            case 6:
                return "DELETE FROM `series` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 13:
                // Twelve SET placeholders; the group id is bound again at 13 for the WHERE.
                return "UPDATE OR ABORT `groups` SET `id` = ?,`playlistId` = ?,`categoryId` = ?,`originalName` = ?,`customName` = ?,`type` = ?,`displayOrder` = ?,`addedOn` = ?,`isVisible` = ?,`userId` = ?,`isCustom` = ?,`accentColor` = ? WHERE `id` = ?";
            case 14:
                return "DELETE FROM `groups` WHERE `id` = ?";
            case 19:
                return "DELETE FROM `playlists` WHERE `playlistId` = ?";
            case 20:
                // Twelve SET placeholders; the playlist id is bound again at 13.
                return "UPDATE OR ABORT `playlists` SET `playlistId` = ?,`userOwnerId` = ?,`name` = ?,`type` = ?,`serverUrl` = ?,`username` = ?,`password` = ?,`isActive` = ?,`displayOrder` = ?,`addedDate` = ?,`lastUpdateDate` = ?,`epgUrl` = ? WHERE `playlistId` = ?";
            case 18:
                // Five SET placeholders, so the key in the WHERE is the sixth; bind puts it at one
                // past the count bindRow returns, which must therefore be five here.
                return "UPDATE OR ABORT `parental_codes` SET `userId` = ?,`pinCode` = ?,`isActive` = ?,`failedAttempts` = ?,`lastUpdated` = ? WHERE `userId` = ?";
            case 21:
                return "UPDATE OR ABORT `playlist_epg_source` SET `sourceId` = ?,`userId` = ?,`playlistId` = ?,`url` = ?,`priority` = ?,`enabled` = ?,`label` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `sourceId` = ?";
            case 23:
                // Seventeen SET placeholders, so the reminder id in the WHERE is placeholder 18.
                return "UPDATE OR ABORT `reminders` SET `id` = ?,`userId` = ?,`contentType` = ?,`contentId` = ?,`playlistId` = ?,`channelId` = ?,`groupId` = ?,`isCustomGroupContext` = ?,`title` = ?,`programStartUtcMillis` = ?,`programEndUtcMillis` = ?,`channelName` = ?,`channelLogoUrl` = ?,`scheduledAt` = ?,`isRecurring` = ?,`note` = ?,`isActive` = ? WHERE `id` = ?";
            case 27:
                return "UPDATE OR ABORT `users` SET `userId` = ?,`name` = ?,`avatar` = ?,`created_at` = ?,`last_active_at` = ? WHERE `userId` = ?";
            case 28:
                // Twelve SET placeholders; the id is bound again at 13.
                return "UPDATE OR ABORT `watch_history` SET `id` = ?,`userId` = ?,`playlistId` = ?,`contentType` = ?,`contentId` = ?,`watchedAt` = ?,`durationWatched` = ?,`totalDuration` = ?,`isFinished` = ?,`updatedAt` = ?,`isDeleted` = ?,`dirty` = ? WHERE `id` = ?";
            default:
                throw new IllegalStateException("no update adapter of kind " + kind);
        }
    }

    @Override
    protected void bind(@NonNull SupportSQLiteStatement statement, Object value) {
        switch (kind) {
            case 0: {
                ChaineTVEntity e = (ChaineTVEntity) value;
                // Delete kinds bind only the key, in the WHERE order id, userId, playlistId.
                statement.bindLong(1, e.id);
                statement.bindLong(2, e.userId);
                statement.bindLong(3, e.playlistId);
                return;
            }
            case 1: {
                ChaineTVEntity e = (ChaineTVEntity) value;
                // bindChannel is relied on to fill the twenty SET placeholders; the key then
                // follows at 21 to 23.
                ChannelInsertAdapter.bindChannel(statement, e);
                statement.bindLong(21, e.id);
                statement.bindLong(22, e.userId);
                statement.bindLong(23, e.playlistId);
                return;
            }
            case 2: {
                EpisodeEntity e = (EpisodeEntity) value;
                ChannelInsertAdapter.bindEpisode(statement, e);
                // The episode key goes through the text helper, unlike the numeric keys bound with
                // bindLong elsewhere.
                ChannelInsertAdapter.text(statement, 27, e.id);
                return;
            }
            case 6: {
                SerieEntity e = (SerieEntity) value;
                statement.bindLong(1, e.id);
                statement.bindLong(2, e.userId);
                statement.bindLong(3, e.playlistId);
                return;
            }
            case 13: {
                GroupEntity e = (GroupEntity) value;
                statement.bindLong(1, e.id);
                statement.bindLong(2, e.playlistId);
                ChannelInsertAdapter.text(statement, 3, e.categoryId);
                ChannelInsertAdapter.text(statement, 4, e.originalName);
                ChannelInsertAdapter.text(statement, 5, e.customName);
                ChannelInsertAdapter.text(statement, 6, e.type);
                statement.bindLong(7, e.order);
                // Dates are turned into millisecond numbers by Converters.toMillis before binding.
                ChannelInsertAdapter.number(statement, 8, Converters.toMillis(e.addedOn));
                // SQLite has no boolean type, so flags are stored as 1 or 0.
                statement.bindLong(9, e.isVisible ? 1 : 0);
                ChannelInsertAdapter.number(statement, 10, e.userId);
                statement.bindLong(11, e.isCustom ? 1 : 0);
                ChannelInsertAdapter.text(statement, 12, e.accentColor);
                // Placeholder 13 is the WHERE id, so the id is bound a second time.
                statement.bindLong(13, e.id);
                return;
            }
            case 14:
                // Deletes of groups and playlists bind only the single key of their WHERE.
                statement.bindLong(1, ((GroupEntity) value).id);
                return;
            case 19:
                statement.bindLong(1, ((PlaylistEntity) value).playlistId);
                return;
            case 20: {
                PlaylistEntity e = (PlaylistEntity) value;
                statement.bindLong(1, e.playlistId);
                statement.bindLong(2, e.userOwnerId);
                ChannelInsertAdapter.text(statement, 3, e.name);
                ChannelInsertAdapter.text(statement, 4, e.type);
                ChannelInsertAdapter.text(statement, 5, e.serverUrl);
                ChannelInsertAdapter.text(statement, 6, e.username);
                ChannelInsertAdapter.text(statement, 7, e.password);
                statement.bindLong(8, e.isActive ? 1 : 0);
                statement.bindLong(9, e.displayOrder);
                ChannelInsertAdapter.number(statement, 10, Converters.toMillis(e.addedDate));
                ChannelInsertAdapter.number(statement, 11, Converters.toMillis(e.lastUpdateDate));
                ChannelInsertAdapter.text(statement, 12, e.epgUrl);
                statement.bindLong(13, e.playlistId);
                return;
            }
            case 18:
            case 21:
            case 23:
            case 27: {
                // The row's columns, then its key (the first column) once more for the WHERE.
                int n = ChannelInsertAdapter.bindRow(statement, value);
                // The key is picked by the value's runtime type, and any value that is none of the
                // first three is cast to UserEntity, so the value must be one of these four types.
                // For a ReminderEntity, bindRow fills seventeen columns and the id lands at 18.
                Object key = value instanceof ParentalCodeEntity ? ((ParentalCodeEntity) value).userId
                        : value instanceof PlaylistEpgSourceEntity ? ((PlaylistEpgSourceEntity) value).sourceId
                        : value instanceof ReminderEntity ? ((ReminderEntity) value).id : ((UserEntity) value).userId;
                // The key is unboxed from Long, so a null key would fail here.
                statement.bindLong(n + 1, (Long) key);
                return;
            }
            case 28: {
                WatchHistoryEntity e = (WatchHistoryEntity) value;
                statement.bindLong(1, e.id);
                statement.bindLong(2, e.userId);
                statement.bindLong(3, e.playlistId);
                ChannelInsertAdapter.text(statement, 4, e.contentType);
                ChannelInsertAdapter.text(statement, 5, e.contentId);
                // Times in this table are already numbers and are bound directly, without
                // Converters.
                statement.bindLong(6, e.watchedAt);
                statement.bindLong(7, e.durationWatched);
                statement.bindLong(8, e.totalDuration);
                statement.bindLong(9, e.isFinished ? 1 : 0);
                statement.bindLong(10, e.updatedAt);
                statement.bindLong(11, e.isDeleted ? 1 : 0);
                statement.bindLong(12, e.dirty ? 1 : 0);
                // Placeholder 13 is the WHERE id, bound once more.
                statement.bindLong(13, e.id);
                return;
            }
            default:
                throw new IllegalStateException("no update adapter of kind " + kind);
        }
    }

    /**
     * For the delete kinds this deletes as well, because handle runs whatever statement
     * createQuery built. The result is the number of rows changed, 0 when no row has the entity's
     * key.
     */
    public int update(Object entity) {
        return handle(entity);
    }
}
