/*
 * Runs one step of playlist deletion for PlaylistManagementActivity, chosen by mode. Mode 0 reads
 * the playlist count from the DAO and hands it, with the holder, to a runnable on the UI thread;
 * if the read throws, it posts an error step instead. Mode 1 asks the view model to delete the
 * holder's playlist in the background. The other modes add guards first, then remove the playlist
 * from the view model's caches and list before starting the background delete. Both delete paths
 * claim the view model's deleteInProgress flag, so a second delete cannot start while one is in
 * progress.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import java.util.ArrayList;

import app.deletion.DeleteCooldown;
import app.playlist.DeletePlaylistAction;
import app.data.PlaylistCacheEntry;

/**
 * Playlist deletion steps of PlaylistManagementActivity: mode 0 resolves the playlist count,
 * the other modes start the deletion through the view model.
 */
public final class PlaylistDeleteTask implements Runnable {
    public final int mode;
    public final PlaylistManagementActivity activity;
    public final PlaylistCacheEntry holder;

    public PlaylistDeleteTask(PlaylistManagementActivity activity, PlaylistCacheEntry holder, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlaylistCacheEntry holder = this.holder;
                int defaultState = PlaylistManagementActivity.DEFAULT_STATE;
                PlaylistManagementActivity playlistManagementActivity = this.activity;
                // Stays 0 when no DAO is set, and that 0 is still passed on to the UI step.
                int playlistCount = 0;
                playlistManagementActivity.getClass();
                try {
                    PlaylistDao playlistDao = playlistManagementActivity.playlistDao;
                    if (playlistDao != null) {
                        playlistCount = playlistDao.getPlaylistCount();
                    }
                    playlistManagementActivity.runOnUiThread(new androidx.activity.MultiActionRunnable(playlistManagementActivity, holder, playlistCount, 13));
                    return;
                } catch (Exception e) {
                    Log.e("PlaylistMgmtAct", "Unable to resolve playlist count before deletion", e);
                    playlistManagementActivity.runOnUiThread(new PlaylistManagementTask(playlistManagementActivity, 4));
                    return;
                }
            case 1:
                PlaylistManagementActivity playlistManagementActivity2 = this.activity;
                PlaylistCacheEntry holder2 = this.holder;
                PlaylistManagementViewModel playlistManagementViewModel = playlistManagementActivity2.viewModel;
                PlaylistEntity playlistEntity = holder2.playlist;
                // A cleared view model starts no new work, so the request is ignored.
                if (!playlistManagementViewModel.cleared) {
                    long playlistId = playlistEntity.getPlaylistId();
                    // compareAndSet claims the single delete slot atomically; a request made while
                    // another delete is in progress only posts the in-progress error.
                    if (!playlistManagementViewModel.deleteInProgress.compareAndSet(false, true)) {
                        playlistManagementViewModel.errorMessage.postValue(playlistManagementViewModel.resolveString(R.string.playlist_management_error_delete_in_progress));
                        return;
                    } else {
                        playlistManagementViewModel.loading.postValue(Boolean.TRUE);
                        // deleteInProgress stays set in this branch; loading is posted before the
                        // background work is queued.
                        playlistManagementViewModel.runInBackground(new DeletePlaylistAction(playlistManagementViewModel, playlistId, playlistEntity));
                        return;
                    }
                }
                return;
            default:
                PlaylistManagementActivity playlistManagementActivity3 = this.activity;
                PlaylistCacheEntry holder3 = this.holder;
                PlaylistManagementViewModel playlistManagementViewModel2 = playlistManagementActivity3.viewModel;
                PlaylistEntity playlistEntity2 = holder3.playlist;
                if (playlistManagementViewModel2.cleared) {
                    return;
                }
                long playlistId2 = playlistEntity2.getPlaylistId();
                // A playlist that DeleteCooldown reports as recently deleted is skipped silently,
                // before the in-progress flag is touched.
                if (DeleteCooldown.isRecentlyDeleted(playlistId2)) {
                    return;
                }
                if (!playlistManagementViewModel2.deleteInProgress.compareAndSet(false, true)) {
                    playlistManagementViewModel2.errorMessage.postValue(playlistManagementViewModel2.resolveString(R.string.playlist_management_error_delete_in_progress));
                    return;
                }
                // The last remaining playlist cannot be deleted. The flag is released first
                // because no delete will run; without that, every later delete would fail with the
                // in-progress error.
                if (playlistManagementViewModel2.playlistEntries.size() <= 1) {
                    playlistManagementViewModel2.deleteInProgress.set(false);
                    playlistManagementViewModel2.errorMessage.postValue(playlistManagementViewModel2.resolveString(R.string.playlist_management_error_delete_last));
                    return;
                }
                playlistManagementViewModel2.loading.postValue(Boolean.TRUE);
                // Only positive ids are recorded for the cooldown, timed with the elapsedRealtime
                // clock, which counts since boot and is unaffected by wall-clock changes.
                if (playlistId2 > 0) {
                    DeleteCooldown.deletionTimes.put(Long.valueOf(playlistId2), Long.valueOf(SystemClock.elapsedRealtime()));
                }
                // The cached count, metadata, status and refresh entries for this id are dropped
                // before the delete starts.
                playlistManagementViewModel2.countCache.remove(Long.valueOf(playlistId2));
                playlistManagementViewModel2.metadataCache.remove(Long.valueOf(playlistId2));
                playlistManagementViewModel2.statusCache.remove(Long.valueOf(playlistId2));
                playlistManagementViewModel2.refreshCache.remove(playlistId2);
                Object obj = playlistManagementViewModel2.lock;
                PlaylistCacheEntry playlistCacheEntry;
                // The order list and the entry map are changed together under lock, so a reader
                // that takes the same lock sees either both removals or neither.
                synchronized (obj) {
                    playlistManagementViewModel2.playlistOrder.remove(Long.valueOf(playlistId2));
                    playlistCacheEntry = (PlaylistCacheEntry) playlistManagementViewModel2.playlistEntries.remove(Long.valueOf(playlistId2));
                }
                // A new snapshot is taken and published only when an entry was actually removed,
                // so the shown list drops the playlist before the background delete finishes.
                if (playlistCacheEntry != null) {
                    ArrayList entries;
                    // The snapshot is taken under the lock, but publishEntries runs after the lock
                    // is released.
                    synchronized (obj) {
                        entries = playlistManagementViewModel2.snapshotEntries();
                    }
                    playlistManagementViewModel2.publishEntries(entries);
                }
                playlistManagementViewModel2.runInBackground(new DeletePlaylistAction(playlistManagementViewModel2, playlistEntity2, playlistId2));
                return;
        }
    }
}
