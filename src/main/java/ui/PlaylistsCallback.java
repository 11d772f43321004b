package ui;

import java.util.List;

/**
 * Receives the playlists of the active profile once they are read (on the main thread).
 */
public interface PlaylistsCallback {
    void onPlaylistsLoaded(List playlists);
}
