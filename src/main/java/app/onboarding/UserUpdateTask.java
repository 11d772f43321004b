/*
 * Writes a new name and avatar to a user row, then posts DialogDismissTask on the UI thread so the
 * flow moves on to the rename-playlist dialog. The database read and write run on the calling
 * thread, so run() must not be called on the UI thread itself.
 */
package app.onboarding;

import android.util.Log;

import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

/** Updates the default user then continues the flow on the main thread. */
public final class UserUpdateTask implements Runnable {
    public final boolean hasPlaylist;
    public final AppIntroActivity activity;
    public final long userId;
    public final boolean isNewUser;
    public final AppDialog dialog;
    public final String avatar;
    public final PlaylistEntity playlist;
    public final String userName;
    public final boolean showSummary;

    public UserUpdateTask(AppIntroActivity activity, long userId, String userName, String avatar,
            AppDialog dialog, PlaylistEntity playlist, boolean isNewUser, boolean showSummary,
            boolean hasPlaylist) {
        this.activity = activity;
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
        this.dialog = dialog;
        this.isNewUser = isNewUser;
        this.showSummary = showSummary;
        this.hasPlaylist = hasPlaylist;
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        UserDao dao = activity.appDatabase.userDao();
        long userId = this.userId;
        UserEntity entity = dao.getUserById(userId);
        // A missing user skips the update and the log, but the flow still continues below, so an
        // unknown id does not stall onboarding.
        if (entity != null) {
            String userName = this.userName;
            entity.setName(userName);
            String avatar = this.avatar;
            entity.setAvatar(avatar);
            activity.appDatabase.userDao().updateUser(entity);
            Log.i("AppIntroActivity",
                    "Utilisateur par d\u00e9faut (ID: " + userId + ") mis \u00e0 jour avec Nom: " + userName + ", Avatar: " + avatar);
        }
        // The PlaylistEntity in third place picks DialogDismissTask's mode-1 constructor, which
        // leads to showRenamePlaylistDialog once the dialog is dismissed.
        activity.runOnUiThread(new DialogDismissTask(activity, this.dialog, this.playlist, this.isNewUser, this.showSummary, this.hasPlaylist));
    }
}
