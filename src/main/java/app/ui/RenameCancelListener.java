package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Cancel button of PlaylistLoadTask's rename dialog (the loader's half of ButtonClickListener,
 * kind 0): cancels the dialog and gives the playlist the default name built from its id, on the
 * loader's executor.
 */
public final class RenameCancelListener implements View.OnClickListener {
    public final PlaylistEntity playlist;
    public final PlaylistLoadTask loader;
    public final AlertDialog dialog;
    public final boolean success;
    public final boolean cancelled;
    public final boolean hasContent;

    public RenameCancelListener(PlaylistEntity playlist, PlaylistLoadTask loader, AlertDialog dialog, boolean success, boolean cancelled, boolean hasContent) {
        this.playlist = playlist;
        this.loader = loader;
        this.dialog = dialog;
        this.success = success;
        this.cancelled = cancelled;
        this.hasContent = hasContent;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.cancel();
        String defaultName = this.loader.context.getString(R.string.text_playlist_default, this.playlist.getPlaylistId());
        this.loader.executor.execute(new PlaylistSaveTask(this.loader, this.playlist, defaultName, this.success, this.cancelled, this.hasContent));
    }
}
