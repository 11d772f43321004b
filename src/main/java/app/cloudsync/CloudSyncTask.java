/*
 * Runs the cloud sync fragment's background steps and their follow-up UI steps, with the
 * constructor mode picking which. Mode 0 loads the user's playlists and picks a default one. Mode
 * 1 works out whether the selected playlist is linked to a remote playlist, and mode 2 clears sync
 * mappings and the stored sync session id. Modes 0 to 2 post their UI work with runOnUiThread,
 * after checking isAdded because requireActivity throws on a detached fragment. Mode 3 reports
 * sync as disabled, while the default branch signs out of Firebase and reports the disconnect.
 */
package app.cloudsync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.video.k_2;

import com.apollogroup.tvplayer.R;
import com.google.firebase.auth.FirebaseAuth;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.auth.SessionManager;
import app.util.AppUtils;

import java.util.List;

public final class CloudSyncTask implements Runnable {
    /**
     * 0 loads playlists, 1 computes link status, 2 clears mappings, 3 shows the disabled message,
     * and any other value finishes a disconnect.
     */
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncTask(CloudSyncFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        long userId;
        long playlistId;
        switch (this.mode) {
            case 0: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                Context context;
                // Needs an attached fragment with a context to open the database.
                if (cloudSyncFragment.isAdded() && (context = cloudSyncFragment.getContext()) != null) {
                    AppDatabase database = AppDatabase.getInstance(context.getApplicationContext());
                    SessionManager sessionManager = cloudSyncFragment.playlistRepository;
                    if (sessionManager != null) {
                        userId = sessionManager.getActiveUserId();
                    } else {
                        userId = -1;
                    }
                    List<PlaylistEntity> playlists;
                    // With no active user, the playlists of all users are listed.
                    if (userId != -1) {
                        playlists = database.getPlaylistDao().getPlaylistsForUser(userId);
                    } else {
                        playlists = database.getPlaylistDao().getAllPlaylists();
                    }
                    SessionManager playlistSession = cloudSyncFragment.playlistRepository;
                    if (playlistSession != null) {
                        playlistId = playlistSession.getActivePlaylistId();
                    } else {
                        playlistId = -1;
                    }
                    // Without an active playlist, fall back to the first one listed.
                    if (playlistId == -1) {
                        // For a list with ids 4 and 7 and no active playlist, 4 is chosen; an
                        // empty list keeps -1.
                        playlistId = playlists.isEmpty() ? -1L : playlists.get(0).playlistId;
                    }
                    // Checked again because the fragment may have been detached while the queries
                    // ran.
                    if (cloudSyncFragment.isAdded()) {
                        cloudSyncFragment.requireActivity().runOnUiThread(new k_2(cloudSyncFragment, playlists, playlistId, 12));
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                SessionManager activeSession = cloudSyncFragment.playlistRepository;
                long activeUserId = activeSession != null ? activeSession.getActiveUserId() : -1;
                long selectedPlaylistId = cloudSyncFragment.selectedPlaylistId;
                // -1 means nothing was chosen in the picker, so the session's active playlist is
                // used, and that may also be -1.
                if (selectedPlaylistId == -1) {
                    SessionManager sessionManager = cloudSyncFragment.playlistRepository;
                    if (sessionManager != null) {
                        selectedPlaylistId = sessionManager.getActivePlaylistId();
                        if (selectedPlaylistId == -1) {
                            selectedPlaylistId = -1;
                        }
                    } else {
                        selectedPlaylistId = -1;
                    }
                }
                // The mapping is looked up through the DAO held by the sync client. Without a
                // playlist there is no lookup, and the playlist counts as unlinked.
                PlaylistSyncMappingEntity mapping = selectedPlaylistId != -1 ? ((PlaylistSyncMappingDao) cloudSyncFragment.cloudSyncClient.payload).getMappingForPlaylist(selectedPlaylistId) : null;
                String remotePlaylistUuid = mapping != null ? mapping.remotePlaylistUuid : null;
                // linked needs a non-empty remote uuid. It is passed as both the linked and the
                // hasBucket flag, so the bucket is only masked when a uuid exists.
                boolean linked = !TextUtils.isEmpty(remotePlaylistUuid);
                if (cloudSyncFragment.isAdded()) {
                    cloudSyncFragment.requireActivity().runOnUiThread(new CloudSyncStatusUpdater(cloudSyncFragment, linked, linked, remotePlaylistUuid, activeUserId));
                    return;
                }
                return;
            }
            case 2: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                Context context;
                if (cloudSyncFragment.cloudSyncClient != null && (context = cloudSyncFragment.getContext()) != null) {
                    try {
                        List<UserEntity> users = AppDatabase.getInstance(context.getApplicationContext()).getUserDao().getAllUsers();
                        // When the user table is empty, only the session's active user, if any,
                        // has its mappings deleted; otherwise the mappings of each non-null user
                        // are deleted.
                        if (users.isEmpty()) {
                            SessionManager sessionManager = cloudSyncFragment.playlistRepository;
                            if (sessionManager != null) {
                                userId = sessionManager.getActiveUserId();
                            } else {
                                userId = -1;
                            }
                            if (userId != -1) {
                                cloudSyncFragment.cloudSyncClient.deleteSyncMappings(userId);
                            }
                        } else {
                            for (UserEntity userEntity : users) {
                                if (userEntity != null) {
                                    cloudSyncFragment.cloudSyncClient.deleteSyncMappings(userEntity.userId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while deleting is logged, and the disconnect still goes on to
                        // clear the session id and update the UI.
                        Log.w("CloudSyncFragment", "clearAllSyncMappings failed", e);
                    }
                }
                SessionManager sessionManager = cloudSyncFragment.playlistRepository;
                if (sessionManager != null) {
                    // Cleared after the mappings, whether or not the deletion succeeded.
                    sessionManager.setSyncSessionId(null);
                }
                if (cloudSyncFragment.isAdded()) {
                    // The default branch finishes the disconnect on the UI thread.
                    cloudSyncFragment.requireActivity().runOnUiThread(new CloudSyncTask(cloudSyncFragment, 4));
                    return;
                }
                return;
            }
            case 3: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // Hides progress (8 is View.GONE), reports sync as disabled and reloads the screen
                // state.
                cloudSyncFragment.syncProgress.setVisibility(8);
                cloudSyncFragment.statusMessageText.setText(R.string.cloud_sync_disabled);
                cloudSyncFragment.refreshState();
                return;
            }
            default: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                try {
                    // Sign-out errors are ignored, so the UI is still restored.
                    FirebaseAuth.getInstance().signOut();
                } catch (Exception unused) {
                }
                // Reverses the feedback set by CloudSyncDialogListener mode 0. It hides progress
                // and re-enables the sign-out button, then shows success in the text and a toast
                // and refreshes the state.
                if (cloudSyncFragment.isAdded()) {
                    View view = cloudSyncFragment.syncProgress;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    TextView textView = cloudSyncFragment.statusMessageText;
                    if (textView != null) {
                        textView.setText(R.string.cloud_sync_disconnect_success);
                    }
                    View signOutButton = cloudSyncFragment.googleSignOutButton;
                    if (signOutButton != null) {
                        signOutButton.setEnabled(true);
                    }
                    AppUtils.makeToastFromResource(cloudSyncFragment.requireContext(), R.string.cloud_sync_disconnect_success, 0).show();
                    cloudSyncFragment.refreshState();
                    return;
                }
                return;
            }
        }
    }
}
