package app.playlist;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.lookup.PlaylistDeleteResult;
import app.lookup.WatchHistoryDaoImpl;

/**
 * Background part of a playlist deletion: removes the playlist with all its content, moves the
 * selection to another playlist when the deleted one was active, then reloads the list. With no
 * playlist left, the view model's errors event sends the user back to the import flow.
 */
public final class DeletePlaylistAction implements Runnable {
    public final PlaylistManagementViewModel viewModel;
    public final PlaylistEntity playlist;
    public final long playlistId;

    public DeletePlaylistAction(PlaylistManagementViewModel viewModel, PlaylistEntity playlist, long playlistId) {
        this.viewModel = viewModel;
        this.playlist = playlist;
        this.playlistId = playlistId;
    }

    public DeletePlaylistAction(PlaylistManagementViewModel viewModel, long playlistId, PlaylistEntity playlist) {
        this(viewModel, playlist, playlistId);
    }

    @Override
    public void run() {
        PlaylistManagementViewModel vm = viewModel;
        try {
            long active = vm.session.getActivePlaylistId();
            // The deletion role of WatchHistoryDaoImpl: the DAOs of the playlist's data and the search index controls.
            WatchHistoryDaoImpl deletion = new WatchHistoryDaoImpl(vm.database,
                    new app.bridge.DelegateHandler(app.util.SearchIndexManager.getInstance(vm.getApplication()), 0));
            PlaylistDeleteResult result = deletion.deletePlaylist(playlist, active);
            vm.countCache.remove(playlistId);
            vm.expirationCache.remove(playlistId);
            if (result.nextActivePlaylistId > 0) {
                vm.session.setActivePlaylistId(result.nextActivePlaylistId);
            }
            if (vm.playlistDao.getPlaylistsForUser(playlist.getUserOwnerId()).isEmpty()) {
                vm.errors.postValue(Boolean.TRUE);
            } else {
                vm.loadPlaylists();
            }
        } catch (Exception e) {
            Log.e("PlaylistMgmtVM", "Deletion failed for playlist " + playlistId, e);
            vm.errorMessage.postValue(vm.resolveString(R.string.playlist_management_error_delete_failed));
            vm.loadPlaylists();
        } finally {
            vm.deleteInProgress.set(false);
            vm.loading.postValue(Boolean.FALSE);
        }
    }
}
