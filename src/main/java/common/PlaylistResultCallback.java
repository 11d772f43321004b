package common;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.albevo.wave_iptv.PlaylistManagementActivity;

/**
 * Result of the add and edit screens started from the playlist management: on success the list
 * is read again from the database.
 */
public final class PlaylistResultCallback implements ActivityResultCallback<ActivityResult> {
    public final PlaylistManagementActivity activity;

    public PlaylistResultCallback(PlaylistManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK && activity.viewModel != null) {
            activity.viewModel.runAsync(activity.viewModel::loadPlaylists);
        }
    }
}
