package setup;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.ui.TaskRunnable;

/**
 * Onboarding step for a playlist known only by its id: the playlist is read off the UI thread
 * (TaskRunnable kind 17), then the first-user setup dialog is shown for it on the UI thread
 * (androidx.fragment.app.h_2 kind 5).
 */
public final class PlaylistSetupHelper {
    public final AppIntroActivity host;
    public final Repository repository;
    public final long playlistId;

    public PlaylistSetupHelper(AppIntroActivity host, long playlistId) {
        this.host = host;
        this.repository = new Repository(AppDatabase.getInstance(host).playlistDao());
        this.playlistId = playlistId;
    }

    /** Reads the playlist on the activity's background executor; the flags go on to the dialog. */
    public void start(boolean autoProvisionEnabled, boolean checkForAdditionalUser) {
        host.executeInBackground(new TaskRunnable(this, Boolean.valueOf(autoProvisionEnabled), checkForAdditionalUser, 17));
    }

    /**
     * UI step: the setup dialog for the playlist read (null when it is gone). A playlist of type
     * "id" is an Xtream one. Nothing is shown once the activity is finishing.
     */
    public void onPlaylistLoaded(PlaylistEntity playlist, Boolean autoProvisionEnabled, boolean checkForAdditionalUser) {
        if (host.isFinishing() || host.isDestroyed()) return;
        boolean isXtreamPlaylist = playlist != null && "id".equalsIgnoreCase(playlist.getType());
        AppIntroActivity.showFirstUserSetupDialog(playlistId, playlist, host, isXtreamPlaylist,
                Boolean.TRUE.equals(autoProvisionEnabled), checkForAdditionalUser);
    }

    /** Playlist lookups of the setup. */
    public static final class Repository {
        public final PlaylistDao playlistDao;

        public Repository(PlaylistDao playlistDao) {
            this.playlistDao = playlistDao;
        }

        public PlaylistEntity findPlaylist(long playlistId) {
            return playlistDao.findById(playlistId);
        }
    }
}
