/*
 * Runnable that queries the fragment's playlist DAO, then posts a PlaylistDialogTask on
 * mainHandler so the dialog work runs on that handler's thread; the kind picks which
 * PlaylistDialogTask constructor gets the result.
 */
package app.ui;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.dao.PlaylistDao;

import java.util.ArrayList;

/**
 * Loads the playlists for an id from the fragment's database and posts a
 * {@link PlaylistDialogTask} with them; kind 0 also passes the repository's current time.
 */
public final class PlaylistLoadTask2 implements Runnable {
    
    public final int kind;
    public final MyWaveFragment fragment;
    public final long playlistId;

    public PlaylistLoadTask2(MyWaveFragment fragment, long userId, int variant) {
        this.kind = variant;
        this.fragment = fragment;
        // The userId argument is kept as playlistId and passed to getPlaylistsForUser by both
        // kinds.
        this.playlistId = userId;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                MyWaveFragment fragment = this.fragment;
                ArrayList playlists = fragment.database.playlistDao().getPlaylistsForUser(this.playlistId);
                // Read after the DAO query; the value from getActivePlaylistId becomes the task's
                // third argument.
                long updateTime = fragment.dataRepository.getActivePlaylistId();
                fragment.mainHandler.post(new app.ui.PlaylistDialogTask(fragment, playlists, updateTime));
                break;
            default:
                MyWaveFragment fragment2 = this.fragment;
                PlaylistDao dao = fragment2.database.playlistDao();
                long playlistId = this.playlistId;
                ArrayList profiles = dao.getPlaylistsForUser(playlistId);
                // Here the argument order is id then list, while kind 0 passes list then long,
                // which selects a different constructor.
                fragment2.mainHandler.post(new app.ui.PlaylistDialogTask(fragment2, playlistId, profiles));
                break;
        }
    }
}
