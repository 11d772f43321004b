/*
 * Handles the save button of the avatar dialog. It checks that a trimmed name was typed and that
 * an avatar was chosen in the activity. It then hands the name, the avatar's resource entry name
 * and the dialog settings to a DefaultUserUpdater, which runs on the activity's executor. When a
 * check fails, the click stops with a field error or a toast and nothing is submitted.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.dialog.AppDialog;
import app.util.AppUtils;

/**
 * Listener pour le bouton de sauvegarde du dialogue d'avatar
 */
public final class AvatarSaveClickListener implements View.OnClickListener {
    /**
     * The activity supplies both the avatar selection, read at click time, and the executor that
     * runs the update.
     */
    public final M3ULoadingActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final long playlistId;
    public final AppDialog dialog;
    public final PlaylistLoadTask callback;
    public final PlaylistEntity playlist;
    public final boolean isEdit;
    public final boolean autoSync;
    public final boolean keepOpen;

    public AvatarSaveClickListener(M3ULoadingActivity activity,
                           TextInputEditText nameInput,
                           TextInputLayout nameLayout,
                           long playlistId,
                           AppDialog dialog,
                           PlaylistLoadTask callback,
                           PlaylistEntity playlist,
                           boolean isEdit,
                           boolean autoSync,
                           boolean keepOpen) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.playlistId = playlistId;
        this.dialog = dialog;
        this.callback = callback;
        this.playlist = playlist;
        this.isEdit = isEdit;
        this.autoSync = autoSync;
        this.keepOpen = keepOpen;
    }

    @Override
    public final void onClick(View buttonView) {
        // Validation du nom
        String userName = nameInput.getText().toString().trim();
        // The name is checked first, so an empty name is reported even when no avatar is picked
        // either; for example "  " trims to "" and stops here.
        if (userName.isEmpty()) {
            nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
            return;
        }

        // Validation de l'avatar
        if (activity.selectedAvatarResId == 0) {
            AppUtils.makeToast(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), Toast.LENGTH_SHORT).show();
            return;
        }

        // The error is cleared only once both checks pass, so an earlier name error stays visible
        // while the avatar check fails.
        nameLayout.setError(null);

        // Nom d'entrée de la ressource de l'avatar
        String avatarResName = activity.getResources().getResourceEntryName(activity.selectedAvatarResId);

        activity.executor.execute(new DefaultUserUpdater(activity, playlistId, userName, avatarResName, dialog, callback, playlist, isEdit, autoSync, keepOpen));
    }
}
