package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Confirm button of PlaylistLoadTask's rename dialog (the loader's half of
 * PlaylistNameConfirmListener, mode 0): closes the dialog and saves the typed name, or the default
 * name built from the playlist id when nothing was typed, on the loader's executor.
 */
public final class RenameConfirmListener implements View.OnClickListener {
    public final PlaylistLoadTask loader;
    public final AlertDialog dialog;
    public final EditText input;
    public final PlaylistEntity playlist;
    public final boolean success;
    public final boolean cancelled;
    public final boolean hasContent;

    public RenameConfirmListener(PlaylistLoadTask loader, AlertDialog dialog, EditText input, PlaylistEntity playlist, boolean success, boolean cancelled, boolean hasContent) {
        this.loader = loader;
        this.dialog = dialog;
        this.input = input;
        this.playlist = playlist;
        this.success = success;
        this.cancelled = cancelled;
        this.hasContent = hasContent;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        String typedName = this.input.getText().toString().trim();
        if (typedName.isEmpty()) {
            typedName = this.loader.context.getString(R.string.text_ma_playlist_default, this.playlist.getPlaylistId());
        }
        this.loader.executor.execute(new PlaylistSaveTask(this.loader, this.playlist, typedName, this.success, this.cancelled, this.hasContent));
    }
}
