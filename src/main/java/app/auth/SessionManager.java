/*
 * Holds the active profile and playlist ids in SharedPreferences and mirrors them into LiveData
 * for screens to observe. Writers store ids in prefs first, then call refreshLiveData, which
 * republishes the ids at once and reloads the matching user and playlist rows from the app
 * database on a single-thread executor. recoverSession and setActivePlaylistId check that the
 * stored playlist belongs to the stored user and otherwise fall back to a user's first playlist,
 * also marking the selection in the playlists table. The last live group and channel per playlist,
 * and the last VOD group per profile, share the same preferences file under prefixed keys.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The active profile (user) and playlist, kept in SharedPreferences "session_prefs" and published
 * through LiveData. One instance per process.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    /**
     * Sentinel for no user or playlist; the id getters return it when the key is absent, and
     * refreshLiveData publishes null rows for it.
     */
    public static final long NO_ID = -1L;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile SessionManager instance;

    public final Context appContext;
    public final SharedPreferences prefs;
    public final AppDatabase database;
    /** Single thread for session work (recovery, playlist switches). */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Ids set through publish; several fields below alias these two objects, so observers of any
     * of those names see the same values.
     */
    public final MutableLiveData<Long> userIdLiveData = new MutableLiveData<>();
    public final MutableLiveData<Long> playlistIdLiveData = new MutableLiveData<>();
    /** Same stream as playlistIdLiveData. */
    public final MutableLiveData<Long> activePlaylistIdLiveData = playlistIdLiveData;
    /** The active playlist and profile rows, reloaded by refreshLiveData. */
    public final MutableLiveData<PlaylistEntity> activePlaylist = new MutableLiveData<>();
    /**
     * Null when there is no active user or its row is missing.
     */
    public final MutableLiveData<UserEntity> activeUser = new MutableLiveData<>();
    public final MutableLiveData<PlaylistEntity> activePlaylistLive = activePlaylist;
    /** The active profile's id (My Wave reloads the profile's playlist names when it changes). */
    public final MutableLiveData<Long> userLive = userIdLiveData;
    /** The playlist just activated (SettingsActivity reloads its general screen). */
    public final MutableLiveData<PlaylistEntity> activationLiveData = activePlaylist;
    /** The active playlist's id (My Wave refreshes when it changes). */
    public final MutableLiveData<Long> playlistsLive = playlistIdLiveData;

    public SessionManager(Context context) {
        // The application context outlives activities, so the singleton holds no activity; the
        // given context is kept only when getApplicationContext returns null.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = appContext.getSharedPreferences("session_prefs", Context.MODE_PRIVATE);
        // If the database cannot be obtained, database stays null; refreshLiveData and
        // recoverSession check for that and fall back to the stored ids or an error result.
        AppDatabase db = null;
        try {
            db = AppDatabase.getInstance(appContext);
        } catch (RuntimeException e) {
            Log.e(TAG, "Database unavailable; the session keeps its stored ids only", e);
        }
        this.database = db;
        // Publishes the stored ids right away, so observers attached after construction see the
        // saved session.
        refreshLiveData();
    }

    public static SessionManager getInstance(Context context) {
        // The volatile field is read once into a local for the fast path; the second check inside
        // the lock stops two threads from each building an instance.
        SessionManager local = instance;
        if (local == null) {
            synchronized (SessionManager.class) {
                local = instance;
                if (local == null) {
                    local = new SessionManager(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    /** Reads a long that older versions may have stored as an int. */
    public static long getLongOrInt(SharedPreferences prefs, String key, long defValue) {
        // SharedPreferences throws ClassCastException when the key holds another type; a stored
        // int is widened, e.g. an int 7 comes back as 7L.
        try {
            return prefs.getLong(key, defValue);
        } catch (ClassCastException e) {
            try {
                // The default is narrowed to int here, so NO_ID stays -1; any other stored type,
                // such as a string, yields defValue.
                return prefs.getInt(key, (int) defValue);
            } catch (ClassCastException e2) {
                return defValue;
            }
        }
    }

    public static long readLong(SharedPreferences prefs, String key, long defValue) {
        return getLongOrInt(prefs, key, defValue);
    }

    /**
     * The getters re-read prefs on every call, and apply updates the in-memory values before the
     * disk write, so a write is visible to the next read.
     */
    public long getActiveUserId() {
        return getLongOrInt(prefs, "activeUserId", NO_ID);
    }

    public long getActivePlaylistId() {
        return getLongOrInt(prefs, "activePlaylistId", NO_ID);
    }

    /**
     * getUserId, getCurrentUserId, getActiveProfileId and getProfileId all return the active user
     * id; getPlaylistId and getActiveId return the playlist id.
     */
    public long getUserId() {
        return getActiveUserId();
    }

    public long getCurrentUserId() {
        return getActiveUserId();
    }

    public long getActiveProfileId() {
        return getActiveUserId();
    }

    public long getPlaylistId() {
        return getActivePlaylistId();
    }

    public long getProfileId() {
        return getActiveUserId();
    }

    public long getActiveId() {
        return getActivePlaylistId();
    }

    /**
     * isActive on the snapshot is true only when neither id is NO_ID.
     */
    public SessionSnapshot getActiveSession() {
        return new SessionSnapshot(getActiveUserId(), getActivePlaylistId());
    }

    /**
     * Publishes the stored ids again (on the main thread with setValue, else with postValue), then
     * reloads the active rows on the executor.
     */
    public void refreshLiveData() {
        // The ids are captured once, so the background load queries the same ids that were just
        // published.
        final long userId = getActiveUserId();
        final long playlistId = getActivePlaylistId();
        // publish picks setValue or postValue by thread, so this method can also be called from
        // the executor, as setActivePlaylistId does.
        publish(userIdLiveData, userId);
        publish(playlistIdLiveData, playlistId);
        // Without a database only the ids are published; activeUser and activePlaylist keep their
        // previous values.
        if (database == null) {
            return;
        }
        // Row loads go to the single executor, so they run in order with the playlist switches
        // queued there.
        executor.execute(() -> {
            try {
                // A NO_ID id publishes null without a query, so observers clear the row when the
                // session is cleared.
                activeUser.postValue(userId == NO_ID ? null : database.getUserDao().findById(userId));
                activePlaylist.postValue(playlistId == NO_ID ? null : database.getPlaylistDao().getPlaylist(playlistId));
            } catch (Exception e) {
                Log.w(TAG, "refreshLiveData: load failed", e);
            }
        });
    }

    /**
     * Switches the active playlist on the executor. A playlist of another profile is refused; a
     * missing one falls back to the profile's first playlist.
     */
    public void setActivePlaylistId(long playlistId) {
        // Everything, database reads included, runs on the executor, so this returns at once and
        // the main thread never touches the database here.
        executor.execute(() -> {
            try {
                long userId = getActiveUserId();
                // With no active user, the playlist id is reset to NO_ID instead of taking the
                // requested one.
                if (userId == NO_ID) {
                    setActivePlaylistIdInternal(NO_ID);
                    return;
                }
                // NO_ID skips the lookup; a null playlist then leads to the fallback branch below.
                PlaylistEntity playlist = playlistId == NO_ID ? null : database.getPlaylistDao().getPlaylist(playlistId);
                // On an owner mismatch nothing changes, not even the timestamp: asking for
                // playlist 5 owned by user 2 while user 3 is active only logs.
                if (playlist != null && playlist.userOwnerId != userId) {
                    Log.e(TAG, "setActivePlaylistId: playlist " + playlistId + " belongs to user " + playlist.userOwnerId);
                    return;
                }
                updateLastActiveTimestamp(userId);
                // The prefs id changes only after the table selection succeeded; if all three
                // attempts fail, or the playlist is missing, the user's first playlist is chosen
                // instead.
                if (playlist != null && setActivePlaylistWithRetry(userId, playlistId, "setActivePlaylistId")) {
                    setActivePlaylistIdInternal(playlistId);
                    refreshLiveData();
                } else {
                    // The fallback can pick a different playlist than requested, or reset the id
                    // to NO_ID when the user has none.
                    setFallbackActivePlaylistForUser(userId);
                }
            } catch (Exception e) {
                Log.e(TAG, "setActivePlaylistId: erreur inattendue", e);
            }
        });
    }

    /** Live TV: the group last opened in a playlist (-999 = favourites), -1 when none. */
    public void saveLastLiveGroupId(long playlistId, long groupId) {
        // Keyed per playlist, so each playlist remembers its own live group; e.g. playlist 12
        // stores under last_live_group_12.
        prefs.edit().putLong("last_live_group_" + playlistId, groupId).apply();
    }

    public long getLastLiveGroupId(long playlistId) {
        // Returns NO_ID (-1) when nothing was saved for the playlist.
        return getLongOrInt(prefs, "last_live_group_" + playlistId, NO_ID);
    }

    public void saveLastGroup(long playlistId, long groupId) {
        saveLastLiveGroupId(playlistId, groupId);
    }

    public void saveLastChannel(int channelId, long playlistId) {
        // Stored as an int, unlike the group ids, and read back by getLastLiveChannelId with plain
        // getInt.
        prefs.edit().putInt("last_live_channel_" + playlistId, channelId).apply();
    }

    public int getLastLiveChannelId(long playlistId) {
        return prefs.getInt("last_live_channel_" + playlistId, -1);
    }

    /** VOD: the group last opened by a profile. */
    public void saveLastGroupId(long userId, long groupId) {
        // Keyed per profile rather than per playlist, unlike the live group.
        prefs.edit().putLong("last_vod_group_" + userId, groupId).apply();
    }

    public void setActiveUserAndPlaylist(long userId, long playlistId) {
        // Both ids go through one editor, so apply commits them together.
        prefs.edit().putLong("activeUserId", userId).putLong("activePlaylistId", playlistId).apply();
        Log.i(TAG, "setActiveUserAndPlaylist: User=" + userId + ", Playlist=" + playlistId);
        // The playlists table marks the session's playlist active too (playlist management shows it).
        if (database != null && userId != NO_ID && playlistId != NO_ID) {
            // Only for real ids and with a database; the retry result is ignored, so the prefs
            // session stands even if the table update fails.
            executor.execute(() -> setActivePlaylistWithRetry(userId, playlistId, "setActiveUserAndPlaylist"));
        }
        // This also runs on the executor when reached through setFallbackActivePlaylistForUser;
        // the row reload is then queued behind the current task.
        refreshLiveData();
    }

    /**
     * The Internal setters write and publish one id without reloading rows or touching the
     * playlists table.
     */
    public void setActiveUserIdInternal(long userId) {
        prefs.edit().putLong("activeUserId", userId).apply();
        publish(userIdLiveData, userId);
    }

    public void setActivePlaylistIdInternal(long playlistId) {
        prefs.edit().putLong("activePlaylistId", playlistId).apply();
        publish(playlistIdLiveData, playlistId);
    }

    public void clearSession() {
        // With both keys removed the getters return NO_ID, so the refresh publishes -1 and null
        // rows.
        prefs.edit().remove("activeUserId").remove("activePlaylistId").apply();
        Log.i(TAG, "clearSession");
        refreshLiveData();
    }

    public void setRateLimitUntil(long untilMillis) {
        prefs.edit().putLong("cloud_sync_rate_limit_until", untilMillis).apply();
    }

    public String getSyncSessionId() {
        return prefs.getString("cloud_sync_session_id", null);
    }

    public void setSyncSessionId(String sessionId) {
        // A null id removes the key, so getSyncSessionId returns null again.
        if (sessionId == null) {
            prefs.edit().remove("cloud_sync_session_id").apply();
        } else {
            prefs.edit().putString("cloud_sync_session_id", sessionId).apply();
        }
    }

    /**
     * Keeps a stored session whose playlist still belongs to its user; otherwise picks the stored
     * user's first playlist, then the first user that has one. Runs on a background thread.
     */
    public RecoveryResult recoverSession() {
        // Any exception maps to error=true, so callers can tell a failure apart from an empty
        // library.
        try {
            if (database == null) {
                // A missing database counts as an error, not as having no playlists.
                return new RecoveryResult(false, false, true);
            }
            PlaylistDao playlistDao = database.getPlaylistDao();
            long userId = getActiveUserId();
            long playlistId = getActivePlaylistId();
            // Fast path: a stored pair whose playlist still belongs to its user is kept without
            // any writes.
            if (userId != NO_ID && playlistId != NO_ID) {
                PlaylistEntity playlist = playlistDao.getPlaylist(playlistId);
                if (playlist != null && playlist.userOwnerId == userId) {
                    return new RecoveryResult(true, true, false);
                }
            }
            // No playlists at all gives restored and hasPlaylists both false with no error.
            if (playlistDao.countPlaylists() == 0) {
                return new RecoveryResult(false, false, false);
            }
            // Candidates are the stored user first, then each user in getAllUsers order without
            // repeats; e.g. stored 4 and users 2, 4, 7 give 4, 2, 7.
            ArrayList<Long> candidates = new ArrayList<>();
            if (userId != NO_ID) {
                candidates.add(userId);
            }
            for (Object user : database.getUserDao().getAllUsers()) {
                long id = ((UserEntity) user).userId;
                if (!candidates.contains(id)) {
                    candidates.add(id);
                }
            }
            for (long candidate : candidates) {
                // A candidate without playlists sets the playlist id to NO_ID and returns false,
                // and the loop moves on to the next user.
                if (setFallbackActivePlaylistForUser(candidate)) {
                    Log.i(TAG, "recoverSession: session restored for user " + candidate);
                    return new RecoveryResult(true, true, false);
                }
            }
            // Playlists exist but no listed user owns one, so nothing is restored.
            return new RecoveryResult(false, true, false);
        } catch (Exception e) {
            Log.e(TAG, "recoverSession failed", e);
            return new RecoveryResult(false, false, true);
        }
    }

    public SessionRestoreResult recoverSessionIfPossible() {
        // hasLocalData starts from hasPlaylists and is widened by a user count, so users without
        // playlists still count; a failed count keeps the playlist answer.
        RecoveryResult result = recoverSession();
        boolean hasLocalData = result.hasPlaylists;
        try {
            hasLocalData = hasLocalData || (database != null && database.getUserDao().countUsers() > 0);
        } catch (Exception e) {
            Log.w(TAG, "recoverSessionIfPossible: user count failed", e);
        }
        return new SessionRestoreResult(result.restored, result.hasPlaylists, hasLocalData);
    }

    /** Makes the user's first playlist active; false when the user has none. */
    public boolean setFallbackActivePlaylistForUser(long userId) {
        // Queries on the calling thread; the first playlist in the DAO's order is the one chosen.
        ArrayList playlists = database.getPlaylistDao().getPlaylistsForUser(userId);
        if (playlists == null || playlists.isEmpty()) {
            // Only the playlist id is cleared; the active user id stays as it was.
            setActivePlaylistIdInternal(NO_ID);
            return false;
        }
        long playlistId = ((PlaylistEntity) playlists.get(0)).playlistId;
        // This also queues the table selection and a LiveData refresh.
        setActiveUserAndPlaylist(userId, playlistId);
        updateLastActiveTimestamp(userId);
        return true;
    }

    /** Marks the playlist selected for the user, tried up to three times. */
    public boolean setActivePlaylistWithRetry(long userId, long playlistId, String reason) {
        // Retries at once with no delay, logging each failure; after three failures it returns
        // false.
        for (int attempt = 1; attempt <= 3; attempt++) {
            try {
                database.getPlaylistDao().updateSelection(userId, playlistId);
                return true;
            } catch (Exception e) {
                Log.w(TAG, reason + ": selection attempt " + attempt + " failed", e);
            }
        }
        return false;
    }

    public void updateLastActiveTimestamp(long userId) {
        try {
            // Read-modify-write of the whole user row; a missing user is skipped and failures are
            // only logged, so a playlist switch never stops on the timestamp.
            UserEntity user = database.getUserDao().findById(userId);
            if (user != null) {
                user.lastActiveAt = new Date();
                database.getUserDao().updateUser(user);
            }
        } catch (Exception e) {
            Log.w(TAG, "updateLastActiveTimestamp failed", e);
        }
    }

    private static void publish(MutableLiveData<Long> liveData, long value) {
        // setValue may only be called on the main thread; postValue delivers later, and several
        // posts before delivery keep only the last value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /** VOD: the group a profile opened last, -1 when none was saved. */
    public long getLastGroupId(long userId) {
        // Read with getLong directly, matching the long that saveLastGroupId writes.
        return prefs.getLong("last_vod_group_" + userId, -1L);
    }

    /** Group a new load opens by default: the active profile's last group, -1 when none. */
    public long getDefaultGroupId() {
        // With no active user this reads the key last_vod_group_-1.
        return getLastGroupId(getActiveUserId());
    }

    /** The active profile's id (same as getActiveUserId). */
    public long currentUserId() {
        return getActiveUserId();
    }
}
