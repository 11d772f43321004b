package playlists;

import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

/**
 * Background playlist change of the management screen. Kind 1 makes the playlist the active one
 * of its owner (the view model clears its pending flag when done).
 */
public final class PlaylistUpdateTask implements Runnable {
    public final PlaylistManagementViewModel viewModel;
    public final long userId;
    public final long playlistId;
    public final int kind;

    public PlaylistUpdateTask(PlaylistManagementViewModel viewModel, long userId, long playlistId, int kind) {
        this.viewModel = viewModel;
        this.userId = userId;
        this.playlistId = playlistId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            default:
                viewModel.activatePlaylist(userId, playlistId);
                break;
        }
    }
}
