package app.ui;

import android.content.Intent;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * Buttons of the profile screen once the profile is unlocked. Kind 0: playlist management, its
 * result refreshes the screen. Kind 1: choice of the active playlist; a result of 2 then loads
 * its content (onActivityResult).
 */
public final class ProfileSelectionTask implements Runnable {
    public final ProfileSelectionActivity activity;
    public final int kind;

    public ProfileSelectionTask(ProfileSelectionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, PlaylistManagementActivity.class);
        if (kind == 0) {
            activity.resultLauncher.launch(intent);
        } else {
            activity.startActivityForResult(intent, ProfileSelectionActivity.DEFAULT_REQUEST_CODE);
        }
    }
}
