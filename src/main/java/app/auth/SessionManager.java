package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The active profile (user) and playlist, kept in SharedPreferences "session_prefs" and published
 * through LiveData. One instance per process.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    public static final long NO_ID = -1L;

    private static volatile SessionManager instance;

    public final Context appContext;
    public final SharedPreferences prefs;
    /** Single thread for session work (recovery, playlist switches). */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final MutableLiveData<Long> userIdLiveData = new MutableLiveData<>();
    public final MutableLiveData<Long> playlistIdLiveData = new MutableLiveData<>();
    /** Same stream as playlistIdLiveData. */
    public final MutableLiveData<Long> activePlaylistIdLiveData = playlistIdLiveData;

    public SessionManager(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = appContext.getSharedPreferences("session_prefs", Context.MODE_PRIVATE);
        refreshLiveData();
    }

    public static SessionManager getInstance(Context context) {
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
        try {
            return prefs.getLong(key, defValue);
        } catch (ClassCastException e) {
            try {
                return prefs.getInt(key, (int) defValue);
            } catch (ClassCastException e2) {
                return defValue;
            }
        }
    }

    public static long readLong(SharedPreferences prefs, String key, long defValue) {
        return getLongOrInt(prefs, key, defValue);
    }

    public long getActiveUserId() {
        return getLongOrInt(prefs, "activeUserId", NO_ID);
    }

    public long getActivePlaylistId() {
        return getLongOrInt(prefs, "activePlaylistId", NO_ID);
    }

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

    public SessionSnapshot getActiveSession() {
        return new SessionSnapshot(getActiveUserId(), getActivePlaylistId());
    }

    /** Publishes the stored ids again (on the main thread with setValue, else with postValue). */
    public void refreshLiveData() {
        publish(userIdLiveData, getActiveUserId());
        publish(playlistIdLiveData, getActivePlaylistId());
    }

    public void setActiveUserAndPlaylist(long userId, long playlistId) {
        prefs.edit().putLong("activeUserId", userId).putLong("activePlaylistId", playlistId).apply();
        Log.i(TAG, "setActiveUserAndPlaylist: User=" + userId + ", Playlist=" + playlistId);
        refreshLiveData();
    }

    public void setActiveUserIdInternal(long userId) {
        prefs.edit().putLong("activeUserId", userId).apply();
        publish(userIdLiveData, userId);
    }

    public void setActivePlaylistIdInternal(long playlistId) {
        prefs.edit().putLong("activePlaylistId", playlistId).apply();
        publish(playlistIdLiveData, playlistId);
    }

    public void clearSession() {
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
        if (sessionId == null) {
            prefs.edit().remove("cloud_sync_session_id").apply();
        } else {
            prefs.edit().putString("cloud_sync_session_id", sessionId).apply();
        }
    }

    private static void publish(MutableLiveData<Long> liveData, long value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
