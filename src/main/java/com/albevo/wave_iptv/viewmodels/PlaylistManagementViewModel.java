package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.apollogroup.tvplayer.R;

import app.auth.SessionManager;
import app.data.PlaylistCacheEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of the playlist management screen: the active profile's playlists in their display
 * order, the order edits not yet saved, and the activation and deletion in progress. Database
 * work runs on one background thread, one task at a time.
 */
public class PlaylistManagementViewModel extends AndroidViewModel {

    public final AppDatabase database;
    public final PlaylistDao playlistDao;
    public final UserDao userDao;
    public final SessionManager session;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Published rows, in display order. */
    public final MutableLiveData<List<PlaylistCacheEntry>> playlists = new MutableLiveData<>();
    /** True while a deletion runs (the screen shows the deleting overlay). */
    public final MutableLiveData<Boolean> statusMessages = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> loading = statusMessages;
    /** Messages shown as toasts. */
    public final MutableLiveData<String> deletionState = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = deletionState;
    /** True while an activation or an order save runs. */
    public final MutableLiveData<Boolean> activationRunning = new MutableLiveData<>(Boolean.FALSE);
    /** Outcome of the save asked for on close; true lets the screen close. */
    public final MutableLiveData<Boolean> exitResult = new MutableLiveData<>();
    public final MutableLiveData<Boolean> saveOrderResult = exitResult;
    /** Fired when the profile has no playlist left, so the import flow starts again. */
    public final MutableLiveData<Boolean> errors = new MutableLiveData<>();

    public final AtomicBoolean deleteInProgress = new AtomicBoolean(false);
    public final AtomicBoolean activationPending = new AtomicBoolean(false);
    public final AtomicBoolean orderChanged = new AtomicBoolean(false);
    public final AtomicBoolean orderSaveFailed = new AtomicBoolean(false);
    public volatile boolean cleared = false;

    /** Guards playlistOrder together with playlistEntries. */
    public final Object lock = new Object();
    public final Object orderLock = lock;
    public final List<Long> playlistOrder = new ArrayList<>();
    public final Map<Long, PlaylistCacheEntry> playlistEntries = new HashMap<>();

    public final ConcurrentHashMap<Long, Integer> countCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, String> metadataCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, String> statusCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, Long> refreshCache = new ConcurrentHashMap<>();
    /** Expiry label per playlist id, and the time before which a failed lookup is not retried. */
    public final ConcurrentHashMap<Long, String> expirationCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, Long> failureBackoff = new ConcurrentHashMap<>();
    public final Set<Long> inFlightIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Per playlist, the account fields the cached status was read with (a change drops the cache). */
    public final ConcurrentHashMap<Long, String> lastFingerprints = new ConcurrentHashMap<>();

    public PlaylistManagementViewModel(Application application) {
        super(application);
        database = AppDatabase.getInstance(application);
        playlistDao = database.getPlaylistDao();
        userDao = database.getUserDao();
        session = SessionManager.getInstance(application);
        runInBackground(this::loadPlaylists);
    }

    public final String resolveString(int resId) {
        return getApplication().getString(resId);
    }

    public final void runAsync(Runnable task) {
        if (!cleared) {
            executor.execute(task);
        }
    }

    public final void runInBackground(Runnable task) {
        runAsync(task);
    }

    /** Reads the active profile's playlists and publishes them in display order. */
    public final void loadPlaylists() {
        long userId = session.getActiveUserId();
        UserEntity owner = userDao.findById(userId);
        ArrayList<PlaylistEntity> rows = new ArrayList<>(playlistDao.getPlaylistsForUser(userId));
        Collections.sort(rows, (a, b) -> Integer.compare(a.displayOrder, b.displayOrder));
        ArrayList<PlaylistCacheEntry> entries;
        synchronized (lock) {
            playlistOrder.clear();
            playlistEntries.clear();
            int rank = 0;
            for (PlaylistEntity playlist : rows) {
                long id = playlist.getPlaylistId();
                Integer count = countCache.get(id);
                if (count == null) {
                    count = database.channelDao().countByPlaylist(userId, id);
                    countCache.put(id, count);
                }
                String label = expirationCache.get(id);
                playlistOrder.add(id);
                // Xtream accounts show their status line (expiry date); M3U playlists their count.
                playlistEntries.put(id, new PlaylistCacheEntry(playlist, owner, isXtream(playlist),
                        label != null ? label : playlist.getName(), rank++, count));
            }
            orderChanged.set(false);
            entries = snapshotEntries();
        }
        publishEntries(entries);
        // Reads each account's status again (DispatchRunnable2 kind 26 skips recent failures).
        for (PlaylistEntity playlist : rows) {
            new app.ui.DispatchRunnable2(this, playlist, 26).run();
        }
    }

    public static boolean isXtream(PlaylistEntity playlist) {
        return "id".equals(playlist.getType()) && playlist.getServerUrl() != null && !playlist.getServerUrl().isEmpty();
    }

    /** Current rows in playlistOrder, each with its position as rank. Call while holding lock. */
    public final ArrayList<PlaylistCacheEntry> snapshotEntries() {
        ArrayList<PlaylistCacheEntry> list = new ArrayList<>(playlistOrder.size());
        int rank = 0;
        for (Long id : playlistOrder) {
            PlaylistCacheEntry entry = playlistEntries.get(id);
            if (entry != null) {
                list.add(entry.rank == rank ? entry : entry.withRank(rank));
                rank++;
            }
        }
        return list;
    }

    public final void publishEntries(List<PlaylistCacheEntry> entries) {
        playlists.postValue(entries);
    }

    /** Republishes the rows after playlistOrder changed. */
    public final void refreshPlaylists() {
        ArrayList<PlaylistCacheEntry> entries;
        synchronized (lock) {
            entries = snapshotEntries();
        }
        publishEntries(entries);
    }

    /** Sets the status line (expiry date) of one playlist and republishes the rows. */
    public final void publishState(String label, boolean shown, long playlistId) {
        if (label != null && shown) {
            expirationCache.put(playlistId, label);
        }
        ArrayList<PlaylistCacheEntry> entries = null;
        synchronized (lock) {
            PlaylistCacheEntry entry = playlistEntries.get(playlistId);
            if (entry != null) {
                playlistEntries.put(playlistId, entry.withStatus(label, shown));
                entries = snapshotEntries();
            }
        }
        if (entries != null) {
            publishEntries(entries);
        }
    }

    /** Playlists whose stored display order differs from their position. Call while holding orderLock. */
    public final ArrayList<PlaylistEntity> buildOrderUpdates() {
        ArrayList<PlaylistEntity> updates = new ArrayList<>();
        for (int i = 0; i < playlistOrder.size(); i++) {
            PlaylistCacheEntry entry = playlistEntries.get(playlistOrder.get(i));
            if (entry != null && entry.playlist.displayOrder != i) {
                updates.add(entry.playlist);
            }
        }
        return updates;
    }

    /** The order edits still to be written; empty when nothing was moved. */
    public final List<PlaylistEntity> getOrderUpdates() {
        synchronized (orderLock) {
            if (!orderChanged.get()) {
                return new ArrayList<>();
            }
            return buildOrderUpdates();
        }
    }

    /** Writes the display orders in the background, without closing the screen. */
    public final void applyOrder(List<PlaylistEntity> updates) {
        if (updates == null || updates.isEmpty()) {
            return;
        }
        runAsync(new app.ui.TaskRunnable(this, updates, false, 19));
    }

    /** Stores each playlist's position as its display order (runs inside a transaction). */
    public final void writeOrder(List<?> updates) {
        ArrayList<Long> order;
        synchronized (orderLock) {
            order = new ArrayList<>(playlistOrder);
        }
        for (Object item : updates) {
            PlaylistEntity playlist = (PlaylistEntity) item;
            int position = order.indexOf(playlist.getPlaylistId());
            if (position >= 0) {
                playlist.setDisplayOrder(position);
                playlistDao.updatePlaylist(playlist);
            }
        }
        synchronized (orderLock) {
            if (buildOrderUpdates().isEmpty()) {
                orderChanged.set(false);
            }
        }
    }

    /** Makes the playlist the active one of its owner, then reloads the rows. */
    public final void activatePlaylist(long userId, long playlistId) {
        try {
            playlistDao.updateActiveState(userId, playlistId);
            if (userId == session.getActiveUserId()) {
                session.setActivePlaylistId(playlistId);
            }
            loadPlaylists();
        } catch (Exception e) {
            Log.e("PlaylistMgmtVM", "Activation failed for playlist " + playlistId, e);
            errorMessage.postValue(resolveString(R.string.playlist_management_error_activation_failed));
        } finally {
            activationPending.set(false);
            activationRunning.postValue(Boolean.FALSE);
        }
    }

    @Override
    protected void onCleared() {
        cleared = true;
        executor.shutdown();
        super.onCleared();
    }
}
