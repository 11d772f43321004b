/*
 * Click handler for the first-user dialog's confirm button. It reads the typed name and the avatar
 * chosen in the activity's adapter. When either is missing it shows an inline error or a toast and
 * stops; otherwise it starts a UserUpdateTask in the background with the name, the avatar and the
 * values given at construction.
 */
package app.onboarding;

import android.view.View;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;
import app.util.AppUtils;

/** Confirm button of the first-user dialog: checks the name and avatar, then saves the default user. */
public final class FirstSetupConfirmListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final long userId;
    public final AppDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean isXtreamPlaylist;
    public final boolean autoProvisionEnabled;
    public final boolean checkForAdditionalUser;

    public FirstSetupConfirmListener(AppIntroActivity activity, TextInputEditText nameInput, TextInputLayout nameLayout, long userId,
                                     AppDialog dialog, PlaylistEntity playlist, boolean isXtreamPlaylist, boolean autoProvisionEnabled,
                                     boolean checkForAdditionalUser) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.userId = userId;
        this.dialog = dialog;
        this.playlist = playlist;
        this.isXtreamPlaylist = isXtreamPlaylist;
        this.autoProvisionEnabled = autoProvisionEnabled;
        this.checkForAdditionalUser = checkForAdditionalUser;
    }

    @Override
    public void onClick(View v) {
        // A null text counts as empty, and trimming means a name made only of spaces is rejected.
        String userName = nameInput.getText() == null ? "" : nameInput.getText().toString().trim();
        if (userName.isEmpty()) {
            nameLayout.setError(activity.getString(R.string.toast_le_nom_ne_peut));
            return;
        }
        int index = activity.selectedAvatarIndex;
        // The avatar index must point inside the adapter's list; a negative or out-of-range index
        // asks for a choice with a toast.
        if (activity.avatarAdapter == null || index < 0 || index >= activity.avatarAdapter.items.size()) {
            AppUtils.makeToast(activity, activity.getString(R.string.toast_veuillez_choisir_un_avatar), Toast.LENGTH_SHORT).show();
            return;
        }
        // An earlier name error is cleared only once both checks pass.
        nameLayout.setError(null);
        // Stored as the resource entry name, like the profile editor does.
        String avatar = activity.getResources().getResourceEntryName((Integer) activity.avatarAdapter.items.get(index));
        // The dialog is not closed here; it goes to the background task with the rest.
        activity.executeInBackground(new UserUpdateTask(activity, userId, userName, avatar, dialog, playlist,
                isXtreamPlaylist, autoProvisionEnabled, checkForAdditionalUser));
    }
}
