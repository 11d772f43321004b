package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.auth.SessionManager;

/**
 * Debounced step of the live player, chosen by kind. Kind 2: the playlist picked in the navigator
 * column becomes the player's playlist; when it differs from the saved one it also becomes the
 * session's active playlist, and the channel cache starts a new session for it.
 */
public final class PlaylistSwitchTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long playlistId;
    public final boolean playlistChanged;
    public final int kind;

    public PlaylistSwitchTask(VideoPlayerActivity_TV activity, long playlistId, boolean playlistChanged, int kind) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.playlistChanged = playlistChanged;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // kind 2
                VideoPlayerActivity_TV a = activity;
                if (a.playlistSwitchTask == this) a.playlistSwitchTask = null;
                if (a.isFinishing() || a.isDestroyed()) return;
                a.selectedPlaylistId = playlistId;
                a.currentPlaylistId = playlistId;
                a.activePlaylistId = playlistId;
                SessionManager session = SessionManager.getInstance(a);
                if (playlistChanged) session.setActivePlaylistId(playlistId);
                ChannelCache.setActiveSession(session.getActiveUserId(), playlistId);
                if (a.playlistAdapter != null) a.playlistAdapter.selectPlaylistById(playlistId);
                a.applyDeferredRefresh(true, false);
                break;
            }
        }
    }
}
