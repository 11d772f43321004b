/*
 * Maintains SQLite FTS4 full-text indexes of films, series, TV channels and EPG programmes per
 * playlist, and runs paged searches against them. reindex and ensureIndexed record which content
 * types a playlist still needs, clear their ready flags in SharedPreferences and queue a job on a
 * single background thread; indexPlaylistData then rebuilds one FTS table in id-ordered batches
 * and keeps checking isUpdating so a global update, stop or cancellation aborts it. The search
 * methods turn user text into a MATCH expression with buildMatchQuery and join the FTS table back
 * to its content table. searchPrograms may fall back to LIKE filtering and may request an EPG
 * reindex. Pending scopes, running playlists, cancellations and the stop flag are shared between
 * threads and read or changed under lock.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.SerieDao;

import app.ui.EpgRow;
import app.ui.ItemInfo;
import app.ui.ChannelEpgItem;
import app.ui.SerieRow;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SearchIndexManager {
    /**
     * Preference file holding the schema version and one ready flag per playlist and content type.
     */
    private static final String PREFS_SEARCH = "SearchIndexPrefs";
    private static final String KEY_SCHEMA_VERSION = "schema_version";
    /**
     * When the stored value differs, the constructor wipes every ready flag in PREFS_SEARCH, so
     * any playlist is treated as unindexed again.
     */
    private static final int SCHEMA_VERSION = 1;

    /**
     * Virtual table names; they are concatenated straight into SQL, so they must stay valid bare
     * identifiers.
     */
    private static final String TABLE_FILMS_FTS = "films_fts";
    private static final String TABLE_SERIES_FTS = "series_fts";
    private static final String TABLE_CHANNELS_FTS = "channels_fts";
    private static final String TABLE_EPG_FTS = "epg_fts";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SearchIndexManager instance;
    /**
     * Shared one-element scope that searchPrograms passes to isScopeCovered.
     */
    public static final EnumSet<ContentType> EPG_SCOPE = EnumSet.of(ContentType.EPG);

    /**
     * One worker thread, so queued indexing jobs run one after another in the order they were
     * submitted.
     */
    public final ExecutorService indexExecutor = Executors.newSingleThreadExecutor();

    /**
     * Guards the three collections below and isStopped; every read or write of them in this class
     * happens inside synchronized (lock).
     */
    public final Object lock = new Object();
    /**
     * Content types still waiting to be indexed, keyed by playlist id; addScopes merges into it
     * and takeScopes removes and returns an entry.
     */
    public final HashMap<Long, EnumSet<ContentType>> pendingScopesByPlaylist = new HashMap<>();
    /**
     * Playlists with a job queued or running; scheduleIndex uses it to avoid queuing a second job
     * for the same playlist.
     */
    public final HashSet<Long> indexingPlaylistIds = new HashSet<>();
    /**
     * Playlists whose indexing should stop; isUpdating checks it, and reindex removes the id again
     * before a new run.
     */
    public final HashSet<Long> cancelledPlaylistIds = new HashSet<>();

    /**
     * Read only under lock through isStopped(); when true, scheduleIndex queues nothing and
     * isUpdating reports every playlist as updating.
     */
    public boolean isStopped = false;

    public final Context appContext;
    public final AppDatabase database;

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    public SearchIndexManager(@NonNull Context context) {
        appContext = context.getApplicationContext();
        database = AppDatabase.getInstance(appContext);
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_SEARCH, Context.MODE_PRIVATE);
        // A missing value reads as 0, so a first launch also takes this branch; clear() runs
        // before putInt in the same edit, so only the new version survives.
        if (prefs.getInt(KEY_SCHEMA_VERSION, 0) != SCHEMA_VERSION) {
            prefs.edit().clear().putInt(KEY_SCHEMA_VERSION, SCHEMA_VERSION).apply();
        }
    }

    /**
     * Double-checked locking: the unsynchronized read avoids taking the class lock once the
     * instance exists, and the second check inside the lock stops two threads from both creating
     * one.
     */
    @NonNull
    public static SearchIndexManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (SearchIndexManager.class) {
                if (instance == null) {
                    instance = new SearchIndexManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds an FTS MATCH expression: non-numeric tokens get a prefix wildcard,
     * and a single non-numeric token is scoped to the column when exactly one field is given.
     */
    @NonNull
    public static String buildMatchQuery(@Nullable String query, @Nullable String[] fields) {
        // No tokens (null, blank or punctuation-only input) yields "", which every search method
        // treats as "return an empty list".
        ArrayList<String> tokens = tokenize(query);
        if (tokens.isEmpty()) return "";

        ArrayList<String> clauses = new ArrayList<>(tokens.size());
        for (String token : tokens) {
            // Text tokens become prefix queries, so "matri" matches "matrix"; digit-only tokens
            // stay exact, so "2" does not match "2024". Example: tokens [star, 2] give "star* 2".
            clauses.add(isNumeric(token) ? token : token + "*");
        }

        // Several tokens are never column-scoped: they are joined with spaces, which FTS treats as
        // an implicit AND across all indexed columns.
        if (tokens.size() > 1) return String.join(" ", clauses);
        if (fields == null || fields.length == 0) return String.join(" ", clauses);

        boolean allNumeric = true;
        for (String token : tokens) {
            if (!isNumeric(token)) {
                allNumeric = false;
                break;
            }
        }
        // Only one token remains at this point, so this returns a lone numeric token unscoped,
        // e.g. "2024".
        if (allNumeric) return String.join(" ", clauses);

        // Scoping needs exactly one field: token matrix with {"title"} gives "title:matrix*",
        // while with {"description","actors"} it stays "matrix*" and is searched in every column.
        if (fields.length == 1) {
            String prefix = fields[0] + ":";
            ArrayList<String> scopedClauses = new ArrayList<>(clauses.size());
            for (String clause : clauses) {
                scopedClauses.add(prefix + clause);
            }
            return String.join(" ", scopedClauses);
        }
        return String.join(" ", clauses);
    }

    /**
     * Non-positive ids are ignored. The new scope is added to any already pending scope instead of
     * replacing it, so repeated calls before the job runs are merged.
     */
    public final void reindex(long userId, long playlistId, @Nullable EnumSet<ContentType> getScope, @NonNull String getReason) {
        if (playlistId <= 0L || userId <= 0L) return;

        synchronized (lock) {
            // A fresh request undoes an earlier cancellation; otherwise isUpdating would abort the
            // new job at once.
            cancelledPlaylistIds.remove(playlistId);
        }

        // Makes sure the virtual tables exist before any job writes to them; each CREATE uses IF
        // NOT EXISTS, so repeated calls leave existing data alone.
        createTables();
        // Null or empty means every content type; a copy is taken so later changes to the caller's
        // set do not reach the pending scopes.
        EnumSet<ContentType> scope = (getScope == null || getScope.isEmpty())
                ? EnumSet.allOf(ContentType.class)
                : EnumSet.copyOf(getScope);

        // Flags are cleared before scheduling, so ensureIndexed and searchPrograms see these types
        // as not ready while the rebuild is queued or running.
        for (ContentType type : scope) {
            setReadyFlag(playlistId, type, false);
        }

        // The scope is recorded even when scheduleIndex queues nothing because this playlist is
        // already indexing; it then waits in pendingScopesByPlaylist for takeScopes.
        addScopes(playlistId, scope);
        scheduleIndex(userId, playlistId, getReason);
    }

    /**
     * Reindexes only the requested types whose ready flag is false. Example: with EPG ready and
     * films, series and channels not, a null scope triggers reindex of FILMS, SERIES and CHANNELS
     * only.
     */
    public final void ensureIndexed(long userId, long playlistId, @Nullable EnumSet<ContentType> getScope, @NonNull String getReason) {
        if (playlistId <= 0L || userId <= 0L) {
            return;
        }

        EnumSet<ContentType> scope = (getScope == null || getScope.isEmpty())
                ? EnumSet.allOf(ContentType.class)
                : EnumSet.copyOf(getScope);
        EnumSet<ContentType> missing = EnumSet.noneOf(ContentType.class);
        // Ready state comes only from SharedPreferences flags, not from the row counts in the FTS
        // tables.
        for (ContentType type : scope) {
            if (!isReady(playlistId, type)) {
                missing.add(type);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // Nothing is queued when every requested type is already ready.
        reindex(userId, playlistId, missing, getReason);
    }

    /**
     * Character.isDigit also accepts digits from other scripts. Examples: "2024" gives true, "12a"
     * false, "" and null false.
     */
    public static boolean isNumeric(@Nullable String value) {
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Null becomes "all", which the callers treat like any unrecognised value: search every
     * column. " Title " becomes "title".
     */
    public static String normalizeField(@Nullable String field) {
        if (field == null) return "all";
        return field.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * An empty selection yields an id that matches no group; above 900 ids no group filter is applied.
     */
    @Nullable
    public static ArrayList<Long> toIdList(@Nullable HashSet<Long> groupFilterIds) {
        // Null means no group filter at all; appendGroupFilter then adds nothing.
        if (groupFilterIds == null) {
            return null;
        }
        // An empty set means the user selected no group, so the single id -1 leaves only rows
        // without a group.
        if (groupFilterIds.isEmpty()) {
            ArrayList<Long> negative = new ArrayList<>();
            negative.add(-1L);
            return negative;
        }
        // Past 900 ids the filter is dropped entirely, so 901 selected groups give unfiltered
        // results rather than one bound parameter per group.
        if (groupFilterIds.size() > 900) {
            return null;
        }
        return new ArrayList<>(groupFilterIds);
    }

    /**
     * Appends "AND (alias.groupId IS NULL OR alias.groupId IN (?,...)) " and adds one argument per
     * id, so the caller must already have an open WHERE clause. Example: alias f with ids [3, 7]
     * appends "AND (f.groupId IS NULL OR f.groupId IN (?,?)) " and adds 3 and 7 to args.
     */
    public static void appendGroupFilter(
            @NonNull StringBuilder sql,
            @NonNull ArrayList<Object> args,
            @NonNull String alias,
            @Nullable ArrayList<Long> groupFilterIds) {
        // Null or empty leaves the SQL unchanged; toIdList never returns an empty list, so an
        // empty user selection still arrives here as [-1].
        if (groupFilterIds == null || groupFilterIds.isEmpty()) return;
        // Rows without a group always pass the filter.
        sql.append("AND (")
           .append(alias).append(".groupId IS NULL OR ")
           .append(alias).append(".groupId IN (");
        for (int i = 0; i < groupFilterIds.size(); i++) {
            if (i > 0) sql.append(",");
            sql.append("?");
            args.add(groupFilterIds.get(i));
        }
        sql.append(")) ");
    }

    /**
     * Example: playlist 42 and ContentType.EPG give "ready_epg_42".
     */
    @NonNull
    public static String readyKey(long playlistId, @NonNull ContentType type) {
        return "ready_" + type.name().toLowerCase(Locale.ROOT) + '_' + playlistId;
    }

    /**
     * Binds SQL NULL for a missing value, since bindLong needs a primitive and cannot take null.
     */
    public static void bindNullableLong(@NonNull SupportSQLiteStatement statement, int index, @Nullable Long value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value);
        }
    }

    /**
     * Deletes every row of the table for all playlists; a failure is logged and swallowed, so the
     * caller cannot tell whether the table was emptied.
     */
    public static void clearFtsTable(@NonNull SupportSQLiteDatabase database, @NonNull String tableName) {
        SupportSQLiteStatement statement = null;
        try {
            statement = database.compileStatement("DELETE FROM " + tableName);
            statement.executeUpdateDelete();
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Impossible de vider la table FTS " + tableName, e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Tries the statement with the unicode61 tokenizer first and, if SQLite rejects it, the same
     * table with the default tokenizer. If both fail the error is only logged, so later queries on
     * that table will fail at run time.
     */
    public static void createFtsTable(
            @NonNull SupportSQLiteDatabase database,
            @NonNull String createSql,
            @NonNull String fallbackSql,
            @NonNull String tableName) {
        try {
            database.execSQL(createSql);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Création FTS échouée (" + tableName + "), fallback sans tokenizer", e);
            try {
                database.execSQL(fallbackSql);
            } catch (Exception fallbackError) {
                Log.e("SearchIndexManager", "Impossible de créer la table FTS: " + tableName, fallbackError);
            }
        }
    }

    @NonNull
    public static ArrayList<String> tokenize(@Nullable String query) {
        if (query == null) return new ArrayList<>();
        // Tokens come from normalized text, so they match the form the indexer writes through the
        // same normalizer.
        String normalized = TextNormalizer.normalize(query).trim();
        if (normalized.isEmpty()) return new ArrayList<>();

        // Every run of characters that is neither a letter nor a decimal digit becomes one space,
        // which also strips FTS operators such as quotes, "*" and "-". Example: normalized
        // "spider-man: 2" becomes "spider man 2", giving [spider, man, 2].
        String sanitized = normalized.replaceAll("[^\\p{L}\\p{Nd}]+", " ").trim();
        if (sanitized.isEmpty()) return new ArrayList<>();

        // After the trim no empty parts are expected, but the check keeps empty tokens out anyway.
        String[] rawParts = sanitized.split("\\s+");
        ArrayList<String> tokens = new ArrayList<>(rawParts.length);
        for (String part : rawParts) {
            if (!part.isEmpty()) {
                tokens.add(part);
            }
        }
        return tokens;
    }

    /**
     * Builds a paged query of EPG rows whose own FTS entry matches. Bound arguments are added in
     * the same order as their placeholders appear in the SQL text, so the join arguments go in
     * before the MATCH arguments.
     */
    @NonNull
    public static SimpleSQLiteQuery buildDirectEpgQuery(
            @NonNull String safeQuery,
            long userId,
            long playlistId,
            int page,
            int pageSize,
            @Nullable ArrayList<Long> groupFilterIds) {
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();

        sql.append("SELECT e.* FROM epg e")
                .append(" INNER JOIN epg_fts ON epg_fts.content_id = e.id")
                .append(" AND epg_fts.playlist_id = e.playlistId ");
        // The channel join is needed only to reach the channel's groupId; tvgId and the
        // programme's channel are compared ignoring case and surrounding spaces.
        if (groupFilterIds != null && !groupFilterIds.isEmpty()) {
            sql.append("INNER JOIN chaines_tv c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) ");
            args.add(userId);
            args.add(playlistId);
        }

        // MATCH on the table name searches all columns unless safeQuery carries a column prefix
        // such as "title:".
        sql.append("WHERE epg_fts MATCH ? AND e.playlistId = ? ");
        args.add(safeQuery);
        args.add(playlistId);
        if (groupFilterIds != null && !groupFilterIds.isEmpty()) {
            appendGroupFilter(sql, args, "c", groupFilterIds);
        }
        // Grouping by title and channel collapses repeated airings of one programme into one row;
        // SQLite takes the other selected columns from one row of each group.
        sql.append("GROUP BY e.title, e.channel ")
                .append("ORDER BY e.start DESC ")
                .append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        // page is zero-based: page 2 with pageSize 20 gives OFFSET 40.
        args.add(page * pageSize);
        return new SimpleSQLiteQuery(sql.toString(), args.toArray());
    }

    /**
     * Matches programmes on every channel that has at least one FTS hit, then narrows them with LIKE filters.
     */
    @NonNull
    public static SimpleSQLiteQuery buildResilientEpgQuery(
            @NonNull String safeQuery,
            @NonNull ArrayList<String> tokens,
            @NonNull String originalQuery,
            long userId,
            long playlistId,
            int page,
            int pageSize,
            @Nullable String searchField,
            @Nullable ArrayList<Long> groupFilterIds) {
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();

        // The subquery yields the normalized names of every channel with at least one FTS hit, and
        // the join then brings in all programmes on those channels, not only the matching ones.
        sql.append("SELECT e.* FROM epg e")
                .append(" INNER JOIN (")
                .append("SELECT DISTINCT LOWER(TRIM(channel)) AS channel_norm ")
                .append("FROM epg_fts ")
                .append("WHERE epg_fts MATCH ? AND playlist_id = ? ")
                .append(") matched ON matched.channel_norm = LOWER(TRIM(e.channel)) ");
        args.add(safeQuery);
        args.add(playlistId);

        // Same tvgId join as in buildDirectEpgQuery, added only when there is a group filter.
        if (groupFilterIds != null && !groupFilterIds.isEmpty()) {
            sql.append("INNER JOIN chaines_tv c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) ");
            args.add(userId);
            args.add(playlistId);
        }

        // This placeholder follows the two subquery arguments and, when present, the two join
        // arguments, matching the order of the SQL text.
        sql.append("WHERE e.playlistId = ? ");
        args.add(playlistId);
        if (groupFilterIds != null && !groupFilterIds.isEmpty()) {
            appendGroupFilter(sql, args, "c", groupFilterIds);
        }

        // Null and blank tokens are dropped and the rest lowercased with Locale.ROOT, so the LIKE
        // patterns match the LOWER() columns.
        ArrayList<String> safeTokens = new ArrayList<>();
        if (!tokens.isEmpty()) {
            for (String token : tokens) {
                if (token == null) continue;
                String t = token.trim().toLowerCase(Locale.ROOT);
                if (!t.isEmpty()) {
                    safeTokens.add(t);
                }
            }
        }
        // When the given tokens yield nothing, the raw query is tokenized again and filtered the
        // same way.
        if (safeTokens.isEmpty()) {
            ArrayList<String> fallbackTokens = tokenize(originalQuery);
            for (String token : fallbackTokens) {
                if (token == null) continue;
                String t = token.trim().toLowerCase(Locale.ROOT);
                if (!t.isEmpty()) {
                    safeTokens.add(t);
                }
            }
        }

        // Each token adds its own AND clause, so every token must appear as a substring. Example:
        // tokens [news, 20] with field "all" require both "%news%" and "%20%" each to occur in the
        // title, description or channel.
        if (!safeTokens.isEmpty()) {
            String normalizedField = normalizeField(searchField);
            for (String token : safeTokens) {
                String like = "%" + token + "%";
                // "title" checks only the title, "description" checks the description or the
                // channel name, and anything else checks all three, mirroring the field choice in
                // searchPrograms.
                if ("title".equals(normalizedField)) {
                    sql.append("AND LOWER(e.title) LIKE ? ");
                    args.add(like);
                } else if ("description".equals(normalizedField)) {
                    sql.append("AND (LOWER(e.`desc`) LIKE ? OR LOWER(e.channel) LIKE ?) ");
                    args.add(like);
                    args.add(like);
                } else {
                    sql.append("AND (LOWER(e.title) LIKE ? OR LOWER(e.`desc`) LIKE ? OR LOWER(e.channel) LIKE ?) ");
                    args.add(like);
                    args.add(like);
                    args.add(like);
                }
            }
        }

        // Same grouping, ordering and paging as the direct query, so both kinds of results page
        // alike.
        sql.append("GROUP BY e.title, e.channel ");
        sql.append("ORDER BY e.start DESC ")
                .append("LIMIT ? OFFSET ? ");
        args.add(pageSize);
        args.add(page * pageSize);
        return new SimpleSQLiteQuery(sql.toString(), args.toArray());
    }

    /**
     * Used as the abort check while indexing: true during a global playlist update flagged in
     * IPTVPrefs, after a stop, or once this playlist is cancelled.
     */
    public final boolean isUpdating(long playlistId) {
        SharedPreferences settings = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        return settings.getBoolean("is_updating", false) || isStopped() || isCancelled(playlistId);
    }

    /**
     * Drops every pending type for the playlist without touching its ready flags or any running
     * job.
     */
    public final void forgetScopes(long playlistId) {
        synchronized (lock) {
            pendingScopesByPlaylist.remove(playlistId);
        }
    }

    /**
     * Creates all four FTS tables; the three content tables also store user and group ids, while
     * epg_fts keeps only the content and playlist ids.
     */
    public final void createTables() {
        // Uses the database's writable connection, so the tables end up in the same database file
        // that the content tables are read from.
        SupportSQLiteDatabase sqliteDatabase = database.getOpenHelper().getWritableDatabase();
        createFtsTable(
                sqliteDatabase,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_FILMS_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "user_id notindexed, "
                        + "playlist_id notindexed, "
                        + "group_id notindexed, "
                        + "title, "
                        + "description, "
                        + "actors, "
                        + "tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_FILMS_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "user_id notindexed, "
                        + "playlist_id notindexed, "
                        + "group_id notindexed, "
                        + "title, "
                        + "description, "
                        + "actors)",
                TABLE_FILMS_FTS
        );
        createFtsTable(
                sqliteDatabase,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_SERIES_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "user_id notindexed, "
                        + "playlist_id notindexed, "
                        + "group_id notindexed, "
                        + "title, "
                        + "description, "
                        + "actors, "
                        + "director, "
                        + "tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_SERIES_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "user_id notindexed, "
                        + "playlist_id notindexed, "
                        + "group_id notindexed, "
                        + "title, "
                        + "description, "
                        + "actors, "
                        + "director)",
                TABLE_SERIES_FTS
        );
        createFtsTable(
                sqliteDatabase,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_CHANNELS_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "user_id notindexed, "
                        + "playlist_id notindexed, "
                        + "group_id notindexed, "
                        + "title, "
                        + "custom_name, "
                        + "group_name, "
                        + "tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_CHANNELS_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "user_id notindexed, "
                        + "playlist_id notindexed, "
                        + "group_id notindexed, "
                        + "title, "
                        + "custom_name, "
                        + "group_name)",
                TABLE_CHANNELS_FTS
        );
        createFtsTable(
                sqliteDatabase,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_EPG_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "playlist_id notindexed, "
                        + "title, "
                        + "description, "
                        + "channel, "
                        + "tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_EPG_FTS + " USING fts4("
                        + "content_id notindexed, "
                        + "playlist_id notindexed, "
                        + "title, "
                        + "description, "
                        + "channel)",
                TABLE_EPG_FTS
        );
    }

    /**
     * Deletes the playlist's rows in batches of 2000; returns false when interrupted or aborted.
     */
    public final boolean clearPlaylistFtsRows(@NonNull SupportSQLiteDatabase db, @NonNull String tableName, long playlistId, boolean checkDuringCleanup) {
        // Deletes the playlist's rows in chunks of at most 2000, checking for an abort before each
        // chunk when checkDuringCleanup is set.
        while (true) {
            if (checkDuringCleanup && isUpdating(playlistId)) {
                return false;
            }
            int deleted;
            SupportSQLiteStatement statement = null;
            try {
                // FTS4 tables have no index on playlist_id, so the subquery picks up to LIMIT
                // rowids and the outer DELETE removes exactly those.
                statement = db.compileStatement(
                        "DELETE FROM " + tableName
                                + " WHERE rowid IN ("
                                + "SELECT rowid FROM " + tableName
                                + " WHERE playlist_id = ?"
                                + " LIMIT ?"
                                + ")"
                );
                statement.bindLong(1, playlistId);
                statement.bindLong(2, 2000L);
                // An exception from the delete is not caught here; it propagates to the caller
                // after the finally closes the statement.
                deleted = statement.executeUpdateDelete();
            } finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // A chunk that removes nothing means no rows are left for this playlist, which is the
            // only way this method returns true.
            if (deleted <= 0) {
                return true;
            }
            try {
                // A short pause between chunks leaves gaps in which other work can use the
                // database.
                Thread.sleep(4L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so code further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Rows indexed for one playlist in the FTS table of the given type; 0 when the table cannot
     * be read.
     */
    public final long count(long playlistId, @NonNull ContentType type) {
        // FILMS, SERIES and CHANNELS map to their own tables; every other type is counted in
        // epg_fts.
        String tableName = type == ContentType.FILMS ? TABLE_FILMS_FTS
                : type == ContentType.SERIES ? TABLE_SERIES_FTS
                : type == ContentType.CHANNELS ? TABLE_CHANNELS_FTS : TABLE_EPG_FTS;
        SupportSQLiteStatement statement = null;
        try {
            statement = database.getOpenHelper().getReadableDatabase()
                    .compileStatement("SELECT COUNT(*) FROM " + tableName + " WHERE playlist_id = ?");
            statement.bindLong(1, playlistId);
            // COUNT(*) always yields one row, so simpleQueryForLong has a value to return.
            return statement.simpleQueryForLong();
        } catch (Exception e) {
            // A failure, for example a table that does not exist yet, reads as 0.
            return 0L;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Non-positive playlist ids are never ready; otherwise the flag written by setReadyFlag is
     * read, defaulting to false.
     */
    public final boolean isReady(long playlistId, @NonNull ContentType type) {
        if (playlistId <= 0L) return false;
        SharedPreferences search = appContext.getSharedPreferences(PREFS_SEARCH, Context.MODE_PRIVATE);
        return search.getBoolean(readyKey(playlistId, type), false);
    }

    /**
     * apply() writes to disk asynchronously, but later reads through SharedPreferences in this
     * process already see the new value.
     */
    public final void setReadyFlag(long playlistId, @NonNull ContentType type, boolean ready) {
        SharedPreferences search = appContext.getSharedPreferences(PREFS_SEARCH, Context.MODE_PRIVATE);
        search.edit().putBoolean(readyKey(playlistId, type), ready).apply();
    }

    /**
     * Takes the lock so the value matches what the other locked blocks last wrote.
     */
    public final boolean isStopped() {
        synchronized (lock) {
            return isStopped;
        }
    }

    /**
     * Reads under the lock because reindex changes the set from other threads.
     */
    public final boolean isCancelled(long playlistId) {
        synchronized (lock) {
            return cancelledPlaylistIds.contains(playlistId);
        }
    }

    /**
     * Marks the playlist as indexing and queues the job in one locked step, so two concurrent
     * calls cannot both queue a job for it.
     */
    public final void scheduleIndex(long userId, long playlistId, @NonNull String reason) {
        synchronized (lock) {
            // If the playlist already has a job, the call does nothing; the scopes that reindex
            // added earlier stay pending for takeScopes.
            if (isStopped || indexingPlaylistIds.contains(playlistId)) return;
            indexingPlaylistIds.add(playlistId);
        }
        // Queued indexing job for this playlist
        indexExecutor.execute(new androidx.media3.exoplayer.audio.h_2(this, reason, 9, userId, playlistId));
    }

    /**
     * Removes the pending entry and returns a copy of it, or null when none is pending; scopes
     * added later start a new entry.
     */
    @Nullable
    public final EnumSet<ContentType> takeScopes(long playlistId) {
        synchronized (lock) {
            EnumSet<ContentType> scopes = pendingScopesByPlaylist.remove(playlistId);
            // The copy is made while the lock is held, so the returned set is independent of the
            // map.
            return scopes == null ? null : EnumSet.copyOf(scopes);
        }
    }

    /**
     * The first call stores a copy of the caller's set; later calls add to that stored set in
     * place, never to the caller's set.
     */
    public final void addScopes(long playlistId, @NonNull EnumSet<ContentType> scopesToAdd) {
        synchronized (lock) {
            EnumSet<ContentType> current = pendingScopesByPlaylist.get(playlistId);
            if (current == null) {
                pendingScopesByPlaylist.put(playlistId, EnumSet.copyOf(scopesToAdd));
            } else {
                current.addAll(scopesToAdd);
            }
        }
    }

    /**
     * Re-queues the types from indexAfterCurrent to the end of the list. Example: [FILMS, SERIES,
     * EPG] with index 1 adds SERIES and EPG; an index at or past the list size adds nothing.
     */
    public final void addScopesFrom(long playlistId, @NonNull ArrayList<ContentType> getScopes, int indexAfterCurrent) {
        if (indexAfterCurrent >= getScopes.size()) return;
        EnumSet<ContentType> missingScopes = EnumSet.noneOf(ContentType.class);
        for (int i = indexAfterCurrent; i < getScopes.size(); i++) {
            missingScopes.add(getScopes.get(i));
        }
        if (!missingScopes.isEmpty()) {
            addScopes(playlistId, missingScopes);
        }
    }

    /**
     * True when any requested type is pending or when the playlist has a job queued or running,
     * whatever types that job covers. Null or empty means all types.
     */
    public final boolean isScopeCovered(long playlistId, @Nullable EnumSet<ContentType> getScope) {
        if (playlistId <= 0L) return false;
        synchronized (lock) {
            EnumSet<ContentType> requested = (getScope == null || getScope.isEmpty())
                    ? EnumSet.allOf(ContentType.class)
                    : EnumSet.copyOf(getScope);
            EnumSet<ContentType> pending = pendingScopesByPlaylist.get(playlistId);
            if (pending != null) {
                // A single pending requested type is enough.
                for (ContentType type : requested) {
                    if (pending.contains(type)) {
                        return true;
                    }
                }
            }
            // Falls back to the running-job set when none of the requested types is pending.
            return indexingPlaylistIds.contains(playlistId);
        }
    }

    /**
     * Rebuilds one FTS table for the playlist; returns false when indexing was aborted.
     */
    public final boolean indexPlaylistData(long userId, long playlistId, @NonNull ContentType type) {
        // Keyset cursor: the highest id written so far is passed to the DAO for each next batch,
        // and a loop ends when a batch comes back empty. Each call handles one type and starts
        // again from 0.
        long lastId = 0L;
        // Ordinals: 0 films, 1 series, 2 channels, 3 EPG programmes
        switch (type.ordinal()) {
            case 0:
                // Every branch checks isUpdating before clearing, between batches, before each
                // transaction and before each row, so an update, stop or cancellation ends
                // indexing quickly.
                if (isUpdating(playlistId)) return false;
                SupportSQLiteDatabase filmsDatabase = database.getOpenHelper().getWritableDatabase();
                // The playlist's old rows are removed first, so after a completed run the table
                // holds only rows from this pass; an abort during cleanup stops the rebuild.
                if (!clearPlaylistFtsRows(filmsDatabase, TABLE_FILMS_FTS, playlistId, true)) {
                    return false;
                }
                FilmDao filmDao = database.filmDao();
                while (true) {
                    if (isUpdating(playlistId)) return false;
                    // The films DAO returns ItemInfo rows whose fields are bound below to the FTS
                    // columns in the order content_id, user_id, playlist_id, group_id, title,
                    // description, actors.
                    ArrayList<ItemInfo> films = filmDao.getFilmsForIndex(userId, playlistId, lastId);
                    if (films.isEmpty()) return true;
                    if (isUpdating(playlistId)) return false;

                    // One transaction per batch: a batch is committed as a whole and only then
                    // does the next DAO read start.
                    filmsDatabase.beginTransaction();
                    SupportSQLiteStatement statement = null;
                    try {
                        statement = filmsDatabase.compileStatement(
                                "INSERT INTO " + TABLE_FILMS_FTS + " ("
                                        + "content_id, user_id, playlist_id, group_id, "
                                        + "title, description, actors"
                                        + ") VALUES (?, ?, ?, ?, ?, ?, ?)"
                        );
                        for (ItemInfo item : films) {
                            // Returning here skips setTransactionSuccessful, so endTransaction in
                            // the finally rolls back this batch's inserts; earlier batches stay
                            // committed.
                            if (isUpdating(playlistId)) return false;
                            // The cursor follows the value bound as content_id, so the next DAO
                            // call continues after the highest one seen.
                            lastId = Math.max(lastId, item.sortOrder);
                            statement.bindLong(1, item.sortOrder);
                            statement.bindLong(2, item.timestamp);
                            statement.bindLong(3, item.durationMs);
                            bindNullableLong(statement, 4, item.releaseYear);
                            statement.bindString(5, TextNormalizer.normalize(item.title));
                            statement.bindString(6, TextNormalizer.normalize(item.category));
                            statement.bindString(7, TextNormalizer.normalize(item.imageUrl));
                            statement.execute();
                            statement.clearBindings();
                        }
                        filmsDatabase.setTransactionSuccessful();
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception ignored) {
                            }
                        }
                        // endTransaction runs even after an exception or an early return, so the
                        // connection is never left in an open transaction.
                        filmsDatabase.endTransaction();
                    }
                }
            case 1:
                if (isUpdating(playlistId)) return false;
                SupportSQLiteDatabase seriesDatabase = database.getOpenHelper().getWritableDatabase();
                if (!clearPlaylistFtsRows(seriesDatabase, TABLE_SERIES_FTS, playlistId, true)) {
                    return false;
                }
                SerieDao serieDao = database.serieDao();
                while (true) {
                    if (isUpdating(playlistId)) return false;
                    // Same batch pattern as films, with the series id as both content_id and
                    // cursor.
                    ArrayList<SerieRow> series = serieDao.findByProfileAndId(userId, playlistId, lastId);
                    if (series.isEmpty()) return true;
                    if (isUpdating(playlistId)) return false;

                    seriesDatabase.beginTransaction();
                    SupportSQLiteStatement statement = null;
                    try {
                        statement = seriesDatabase.compileStatement(
                                "INSERT INTO " + TABLE_SERIES_FTS + " ("
                                        + "content_id, user_id, playlist_id, group_id, "
                                        + "title, description, actors, director"
                                        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                        );
                        for (SerieRow serie : series) {
                            if (isUpdating(playlistId)) return false;
                            lastId = Math.max(lastId, serie.id);
                            statement.bindLong(1, serie.id);
                            statement.bindLong(2, serie.userId);
                            statement.bindLong(3, serie.playlistId);
                            bindNullableLong(statement, 4, serie.groupId);
                            // The indexed title joins both title parts
                            String title = (serie.nomSerie == null) ? "" : serie.nomSerie.trim();
                            String suffix = serie.nom == null ? "" : serie.nom.trim();
                            // Example: nomSerie "Lost" and nom "S01" give "Lost S01"; with only
                            // one of them present, that one alone is indexed.
                            if (!suffix.isEmpty()) {
                                title = title.isEmpty() ? suffix : (title + " " + suffix);
                            }
                            statement.bindString(5, TextNormalizer.normalize(title));
                            statement.bindString(6, TextNormalizer.normalize(serie.description));
                            statement.bindString(7, TextNormalizer.normalize(serie.acteurs));
                            statement.bindString(8, TextNormalizer.normalize(serie.realisateur));
                            statement.execute();
                            statement.clearBindings();
                        }
                        seriesDatabase.setTransactionSuccessful();
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception ignored) {
                            }
                        }
                        seriesDatabase.endTransaction();
                    }
                }
            case 2:
                if (isUpdating(playlistId)) return false;
                SupportSQLiteDatabase channelsDatabase = database.getOpenHelper().getWritableDatabase();
                if (!clearPlaylistFtsRows(channelsDatabase, TABLE_CHANNELS_FTS, playlistId, true)) {
                    return false;
                }
                ChaineTVDao channelDao = database.chaineTVDao();
                while (true) {
                    if (isUpdating(playlistId)) return false;
                    // Channels follow the same pattern; custom_name and group_name are indexed so
                    // a search can also hit a renamed channel or its group name.
                    ArrayList<ChannelEpgItem> channels = channelDao.findByRangeKey(userId, playlistId, lastId);
                    if (channels.isEmpty()) return true;
                    if (isUpdating(playlistId)) return false;

                    channelsDatabase.beginTransaction();
                    SupportSQLiteStatement statement = null;
                    try {
                        statement = channelsDatabase.compileStatement(
                                "INSERT INTO " + TABLE_CHANNELS_FTS + " ("
                                        + "content_id, user_id, playlist_id, group_id, title, custom_name, group_name"
                                        + ") VALUES (?, ?, ?, ?, ?, ?, ?)"
                        );
                        for (ChannelEpgItem channel : channels) {
                            if (isUpdating(playlistId)) return false;
                            lastId = Math.max(lastId, channel.id);
                            statement.bindLong(1, channel.id);
                            statement.bindLong(2, channel.userId);
                            statement.bindLong(3, channel.playlistId);
                            bindNullableLong(statement, 4, channel.groupId);
                            statement.bindString(5, TextNormalizer.normalize(channel.nom));
                            statement.bindString(6, TextNormalizer.normalize(channel.customName));
                            statement.bindString(7, TextNormalizer.normalize(channel.groupe));
                            statement.execute();
                            statement.clearBindings();
                        }
                        channelsDatabase.setTransactionSuccessful();
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception ignored) {
                            }
                        }
                        channelsDatabase.endTransaction();
                    }
                }
            case 3:
                if (isUpdating(playlistId)) return false;
                SupportSQLiteDatabase epgDatabase = database.getOpenHelper().getWritableDatabase();
                if (!clearPlaylistFtsRows(epgDatabase, TABLE_EPG_FTS, playlistId, true)) {
                    return false;
                }
                EPGDao epgDao = database.epgDao();
                while (true) {
                    if (isUpdating(playlistId)) return false;
                    // The EPG DAO is queried by playlist only, without userId, and epg_fts has no
                    // user_id column.
                    ArrayList<EpgRow> programs = epgDao.getProgramsForIndex(playlistId, lastId);
                    if (programs.isEmpty()) return true;
                    if (isUpdating(playlistId)) return false;

                    epgDatabase.beginTransaction();
                    SupportSQLiteStatement statement = null;
                    try {
                        statement = epgDatabase.compileStatement(
                                "INSERT INTO " + TABLE_EPG_FTS + " ("
                                        + "content_id, playlist_id, title, description, channel"
                                        + ") VALUES (?, ?, ?, ?, ?)"
                        );
                        for (EpgRow program : programs) {
                            if (isUpdating(playlistId)) return false;
                            lastId = Math.max(lastId, program.id);
                            statement.bindLong(1, program.id);
                            // The programme's playlist id may be null, in which case it is stored
                            // as NULL.
                            bindNullableLong(statement, 2, program.playlistId);
                            statement.bindString(3, TextNormalizer.normalize(program.title));
                            statement.bindString(4, TextNormalizer.normalize(program.description));
                            statement.bindString(5, TextNormalizer.normalize(program.channel));
                            statement.execute();
                            statement.clearBindings();
                        }
                        epgDatabase.setTransactionSuccessful();
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception ignored) {
                            }
                        }
                        epgDatabase.endTransaction();
                    }
                    // A short pause after each committed EPG batch, outside the transaction,
                    // leaves gaps in which other database work can run.
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            // Any other content type has nothing to index and counts as done.
            default:
                return true;
        }
    }

    /**
     * Returns an empty list when the query has no usable tokens, null when the SQL fails,
     * otherwise one page of film rows ordered by newest dateAjout first.
     */
    @Nullable
    public final List searchFilms(
            long userId,
            long playlistId,
            @Nullable String matchQuery,
            int page,
            int pageSize,
            @Nullable String searchField,
            @Nullable HashSet<Long> groupFilterIds
    ) {
        String normalizedField = normalizeField(searchField);
        // "title" restricts matching to the title; "description" lists two fields, so
        // buildMatchQuery leaves the query unscoped and all columns are searched; anything else
        // gives null.
        String[] searchFields = "title".equals(normalizedField)
                ? new String[]{"title"}
                : "description".equals(normalizedField)
                ? new String[]{"description", "actors"}
                : null;
        String safeQuery = buildMatchQuery(matchQuery, searchFields);
        if (safeQuery.isEmpty()) return new ArrayList<>();

        // Group filter ids are turned into bound parameters; an empty selection becomes [-1] and
        // more than 900 ids means no filter.
        ArrayList<Long> groupFilterIdList = toIdList(groupFilterIds);
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();

        // The join also matches user_id and playlist_id, so an FTS row only counts for the same
        // user and playlist as its film.
        sql.append("SELECT f.* FROM films f")
                .append(" INNER JOIN ").append(TABLE_FILMS_FTS).append(" ON ")
                .append(TABLE_FILMS_FTS).append(".content_id = f.id")
                .append(" AND ").append(TABLE_FILMS_FTS).append(".user_id = f.userId")
                .append(" AND ").append(TABLE_FILMS_FTS).append(".playlist_id = f.playlistId")
                .append(" WHERE ").append(TABLE_FILMS_FTS).append(" MATCH ?");
        args.add(safeQuery);
        sql.append(" AND f.userId = ? AND f.playlistId = ? ");
        args.add(userId);
        args.add(playlistId);

        appendGroupFilter(sql, args, "f", groupFilterIdList);

        sql.append("ORDER BY f.dateAjout DESC ");
        sql.append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        // page is zero-based; page 1 with pageSize 30 skips 30 rows.
        args.add(page * pageSize);

        SimpleSQLiteQuery filter = new SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.filmDao().listByFilter(filter);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS films échouée", e);
            return null;
        }
    }

    /**
     * Same flow as searchFilms over series; "description" lists three fields, so a single token is
     * again left unscoped.
     */
    @Nullable
    public final List searchSeries(
            long userId,
            long playlistId,
            @Nullable String matchQuery,
            int page,
            int pageSize,
            @Nullable String searchField,
            @Nullable HashSet<Long> groupFilterIds
    ) {
        String normalizedField = normalizeField(searchField);
        String[] searchFields = "title".equals(normalizedField)
                ? new String[]{"title"}
                : "description".equals(normalizedField)
                ? new String[]{"description", "actors", "director"}
                : null;
        String safeQuery = buildMatchQuery(matchQuery, searchFields);
        if (safeQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Long> groupFilterIdList = toIdList(groupFilterIds);
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();

        sql.append("SELECT s.* FROM series s")
                .append(" INNER JOIN ").append(TABLE_SERIES_FTS).append(" ON ")
                .append(TABLE_SERIES_FTS).append(".content_id = s.id")
                .append(" AND ").append(TABLE_SERIES_FTS).append(".user_id = s.userId")
                .append(" AND ").append(TABLE_SERIES_FTS).append(".playlist_id = s.playlistId")
                .append(" WHERE ").append(TABLE_SERIES_FTS).append(" MATCH ?");
        args.add(safeQuery);
        sql.append(" AND s.userId = ? AND s.playlistId = ? ");
        args.add(userId);
        args.add(playlistId);

        appendGroupFilter(sql, args, "s", groupFilterIdList);

        sql.append("ORDER BY s.dateAjout DESC ");
        sql.append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);

        SimpleSQLiteQuery filter = new SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.serieDao().findByQuery(filter);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS séries échouée", e);
            return null;
        }
    }

    /**
     * Same flow as the film search, except that a single text token is always scoped to the
     * channel title, and there is no field choice.
     */
    @Nullable
    public final List searchChannels(
            long userId,
            long playlistId,
            @Nullable String matchQuery,
            int page,
            int pageSize,
            @Nullable HashSet<Long> channelGroupFilterIds
    ) {
        // Several tokens are not scoped, so they can also match custom_name or group_name.
        String safeQuery = buildMatchQuery(matchQuery, new String[]{"title"});
        if (safeQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Long> channelGroupFilterIdList = toIdList(channelGroupFilterIds);
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();

        sql.append("SELECT c.* FROM chaines_tv c")
                .append(" INNER JOIN ").append(TABLE_CHANNELS_FTS).append(" ON ")
                .append(TABLE_CHANNELS_FTS).append(".content_id = c.id")
                .append(" AND ").append(TABLE_CHANNELS_FTS).append(".user_id = c.userId")
                .append(" AND ").append(TABLE_CHANNELS_FTS).append(".playlist_id = c.playlistId")
                .append(" WHERE ").append(TABLE_CHANNELS_FTS).append(" MATCH ?");
        args.add(safeQuery);
        // Channels with isHidden = 0 are the only ones returned, even when their FTS row matches.
        sql.append(" AND c.userId = ? AND c.playlistId = ? AND c.isHidden = 0 ");
        args.add(userId);
        args.add(playlistId);

        appendGroupFilter(sql, args, "c", channelGroupFilterIdList);

        // Results are ordered alphabetically by channel name, not by date added.
        sql.append("ORDER BY c.nom ASC ");
        sql.append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);

        SimpleSQLiteQuery filter = new SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.chaineTVDao().findByQuery(filter);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS chaînes échouée", e);
            return null;
        }
    }

    /**
     * Tries a direct FTS match first, then the channel-based resilient query;
     * an empty result on a ready index triggers an EPG reindex.
     */
    @Nullable
    public final List searchPrograms(
            long userId,
            long playlistId,
            @Nullable String matchQuery,
            int page,
            int pageSize,
            @Nullable String searchField,
            @Nullable HashSet<Long> groupFilterIds
    ) {
        // Non-positive playlist ids give an empty list without touching the database.
        if (playlistId <= 0L) return new ArrayList<>();

        String normalizedField = normalizeField(searchField);
        // The "description" choice also searches the channel column; like the unscoped case, it
        // only affects buildMatchQuery when there is exactly one token.
        String[] searchFields = "title".equals(normalizedField)
                ? new String[]{"title"}
                : "description".equals(normalizedField)
                ? new String[]{"description", "channel"}
                : null;

        String safeQuery = buildMatchQuery(matchQuery, searchFields);
        if (safeQuery.isEmpty()) return new ArrayList<>();

        String safeQueryPrefix = "";
        // safeQueryPrefix puts "*" after every token, numbers included, and never adds a column
        // prefix. Example: "Euro 2024" gives safeQuery "euro* 2024" and safeQueryPrefix "euro*
        // 2024*"; a single token matrix with field title gives "title:matrix*" versus "matrix*".
        ArrayList<String> tokens = tokenize(matchQuery);
        if (!tokens.isEmpty()) {
            ArrayList<String> prefixTokens = new ArrayList<>(tokens.size());
            for (String token : tokens) {
                prefixTokens.add(token + "*");
            }
            safeQueryPrefix = String.join(" ", prefixTokens);
        }
        if (safeQueryPrefix.isEmpty()) {
            safeQueryPrefix = safeQuery;
        }

        ArrayList<Long> programGroupFilterIdList = toIdList(groupFilterIds);
        try {
            long startDirect = SystemClock.elapsedRealtime();
            SimpleSQLiteQuery directFilter = buildDirectEpgQuery(safeQuery, userId, playlistId, page, pageSize, programGroupFilterIdList);
            ArrayList<?> directResult = database.epgDao().rawQuery(directFilter);

            // The prefix form is tried only when the first query found nothing and the two strings
            // differ, so an identical query is never run twice.
            if (directResult.isEmpty() && !safeQuery.equals(safeQueryPrefix)) {
                SimpleSQLiteQuery prefixFilter = buildDirectEpgQuery(safeQueryPrefix, userId, playlistId, page, pageSize, programGroupFilterIdList);
                directResult = database.epgDao().rawQuery(prefixFilter);
            }
            long durationDirect = SystemClock.elapsedRealtime() - startDirect;
            // The elapsed time covers both direct attempts and is logged only for tracing.
            if (!directResult.isEmpty()) {
                Log.d("SearchIndexManager", "Recherche FTS programmes direct OK playlistId=" + playlistId
                        + ", count=" + directResult.size()
                        + ", durationMs=" + durationDirect);
                return directResult;
            }

            // While EPG indexing is pending or any job for this playlist is queued or running, the
            // empty result is returned as is, without the heavier fallback or a new reindex.
            if (isScopeCovered(playlistId, EPG_SCOPE)) {
                Log.d("SearchIndexManager", "Recherche FTS programmes: index EPG en cours,"
                        + " fallback resilient ignore playlistId=" + playlistId
                        + ", directMs=" + durationDirect);
                return directResult;
            }

            long startResilient = SystemClock.elapsedRealtime();
            // The fallback receives the prefix form and the raw tokens, so its LIKE filters can
            // find substrings that the FTS tokens miss.
            SimpleSQLiteQuery resilientFilter = buildResilientEpgQuery(
                    safeQueryPrefix,
                    tokens,
                    matchQuery,
                    userId,
                    playlistId,
                    page,
                    pageSize,
                    searchField,
                    programGroupFilterIdList
            );
            ArrayList<?> result = database.epgDao().rawQuery(resilientFilter);
            long durationResilient = SystemClock.elapsedRealtime() - startResilient;
            if (!result.isEmpty()) {
                Log.d("SearchIndexManager", "Recherche FTS programmes: fallback resilient actif playlistId=" + playlistId
                        + ", count=" + result.size()
                        + ", directMs=" + durationDirect
                        + ", resilientMs=" + durationResilient);
            }
            if (result.isEmpty()) {
                // An empty result is treated as a stale index only when the EPG flag says ready;
                // reindex clears that flag, so further empty searches do not queue more reindexes
                // until the flag is set again. The empty list is still returned now.
                if (isReady(playlistId, ContentType.EPG)) {
                    Log.w("SearchIndexManager", "Recherche FTS programmes vide (direct + resilient), reindex EPG programme playlistId=" + playlistId);
                    reindex(userId, playlistId, EnumSet.of(ContentType.EPG), "search_programs_fts_empty");
                }
                return result;
            }
            return result;
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS programmes échouée", e);
            return null;
        }
    }
}
