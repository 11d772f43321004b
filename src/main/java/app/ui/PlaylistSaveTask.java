package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Runs on the loader's executor after the rename dialog: stores the chosen name on the new
 * playlist, then ends the loading sequence on the UI thread with that name.
 */
public final class PlaylistSaveTask implements Runnable {
    public final PlaylistLoadTask loader;
    public final PlaylistEntity playlist;
    public final String name;
    public final boolean success;
    public final boolean cancelled;
    public final boolean hasContent;

    public PlaylistSaveTask(PlaylistLoadTask loader, PlaylistEntity playlist, String name, boolean success, boolean cancelled, boolean hasContent) {
        this.loader = loader;
        this.playlist = playlist;
        this.name = name;
        this.success = success;
        this.cancelled = cancelled;
        this.hasContent = hasContent;
    }

    @Override
    public final void run() {
        PlaylistLoadTask loader = this.loader;
        this.playlist.setName(this.name);
        loader.playlistDao.updatePlaylist(this.playlist);
        loader.playlistName = this.name;
        Log.d("LoadM3UTask", "Playlist " + this.playlist.getPlaylistId() + " renommée: " + this.name);
        loader.hostActivity.runOnUiThread(() -> loader.hideLoadingDelayed(this.success, this.cancelled, this.name, this.playlist.getPlaylistId(), this.hasContent));
    }
}
