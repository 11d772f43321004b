/*
 * onClick turns the dialog's input into a playlist name and hands the save to the background work
 * of the owning object chosen by mode. An empty result is replaced by the default-name string
 * resource formatted with the playlist id. The three boolean flags are forwarded unchanged to
 * whichever task runs.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.media3.exoplayer.audio.m_2;

import app.dialog.AppDialog;
import app.onboarding.PlaylistRenameTask;

/**
 * Confirm listener of the playlist name dialog, used by PlaylistLoadTask
 * (mode 0) and AppIntroActivity (mode 1). Reads the typed name from the
 * paired {@link EditText} or falls back to the default name built from the
 * playlist id.
 */
public final class PlaylistNameConfirmListener implements View.OnClickListener {

    /**
     * Set by the constructor used: 1 for the AppIntroActivity form and 0 for the PlaylistLoadTask
     * form. context holds the matching object.
     */
    public final int mode;
    public final Object context;
    public final EditText input;
    public final PlaylistEntity playlist;
    public final AppDialog dialog;
    public final boolean showNotice;
    public final boolean keepSource;
    public final boolean autoSelect;

    public PlaylistNameConfirmListener(AppIntroActivity context, EditText input, PlaylistEntity playlist, AppDialog dialog, boolean showNotice, boolean keepSource, boolean autoSelect) {
        this.mode = 1;
        this.context = context;
        this.input = input;
        this.playlist = playlist;
        this.dialog = dialog;
        this.showNotice = showNotice;
        this.keepSource = keepSource;
        this.autoSelect = autoSelect;
    }

    public PlaylistNameConfirmListener(PlaylistLoadTask context, AppDialog dialog, EditText input, PlaylistEntity playlist, boolean showNotice, boolean keepSource, boolean autoSelect) {
        this.mode = 0;
        this.context = context;
        this.dialog = dialog;
        this.input = input;
        this.playlist = playlist;
        this.showNotice = showNotice;
        this.keepSource = keepSource;
        this.autoSelect = autoSelect;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = this.input;
        Object obj = this.context;
        if (this.mode != 0) {
            AppIntroActivity introActivity = (AppIntroActivity) obj;
            String name = m_2.g(editText);
            boolean isEmpty = name.isEmpty();
            PlaylistEntity entity = this.playlist;
            boolean z = this.showNotice;
            boolean z2 = this.keepSource;
            boolean z3 = this.autoSelect;
            // A non-empty name goes to PlaylistRenameTask together with the dialog, which is not
            // dismissed here. An empty one goes to PlaylistActionRunnable with the default name
            // and without the dialog.
            if (!isEmpty) {
                introActivity.executeInBackground(new PlaylistRenameTask(introActivity, entity, name, dialog, z, z2, z3));
            } else {
                introActivity.executeInBackground(new PlaylistActionRunnable(introActivity, entity, introActivity.getString(R.string.text_ma_playlist_default, Long.valueOf(entity.getPlaylistId())), z, z2, z3));
            }
            return;
        }
        PlaylistLoadTask loader = (PlaylistLoadTask) obj;
        // In this mode, the dialog is dismissed before the name is read and the save is queued.
        dialog.dismiss();
        String typedName = m_2.g(editText);
        // Falls back to the default name, built from the loader's context and the playlist id.
        if (typedName.isEmpty()) {
            typedName = loader.context.getString(R.string.text_ma_playlist_default, playlist.getPlaylistId());
        }
        // PlaylistSaveTask runs on the loader's executor rather than in the click handler.
        loader.executor.execute(new PlaylistSaveTask(loader, this.playlist, typedName, this.showNotice, this.keepSource, this.autoSelect));
    }
}
