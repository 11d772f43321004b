/*
 * Handles button and item clicks in the cloud sync dialogs built by CloudSyncClickListener and
 * CloudSyncCodeTask, with the constructor mode naming the dialog. Mode 0 confirms a disconnect, 1
 * picks a playlist, 2 confirms disabling sync, and any other value opens the subscription screen.
 * Work that touches storage is handed to the fragment's ioExecutor.
 */
package app.cloudsync;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

public final class CloudSyncDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncDialogListener(CloudSyncFragment cloudSyncFragment, int i) {
        this.mode = i;
        this.fragment = cloudSyncFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                ExecutorService executorService = cloudSyncFragment.ioExecutor;
                // Feedback is only shown when the job can be queued. The sign-out button stays
                // disabled until the default branch of CloudSyncTask re-enables it on the UI
                // thread.
                if (!executorService.isShutdown()) {
                    View view = cloudSyncFragment.syncProgress;
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    TextView textView = cloudSyncFragment.statusMessageText;
                    if (textView != null) {
                        textView.setText(R.string.cloud_sync_disconnect_in_progress);
                    }
                    View signOutButton = cloudSyncFragment.googleSignOutButton;
                    if (signOutButton != null) {
                        signOutButton.setEnabled(false);
                    }
                    // Mode 2 of CloudSyncTask clears the mappings off the UI thread, then posts
                    // its default branch back to finish the disconnect.
                    executorService.execute(new CloudSyncTask(cloudSyncFragment, 2));
                    return;
                }
                return;
            }
            case 1: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // i is the row index in the single-choice list, which follows the same playlists
                // order used to build the names.
                cloudSyncFragment.selectedPlaylistId = cloudSyncFragment.playlists.get(i).playlistId;
                cloudSyncFragment.updatePlaylistSelection();
                cloudSyncFragment.refreshState();
                // A single-choice list does not close by itself on selection, so the dialog is
                // dismissed after the pick is saved.
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                if (cloudSyncFragment.playlistRepository != null && cloudSyncFragment.cloudSyncClient != null) {
                    // The user id is read on the UI thread and handed to the executor job; without
                    // the repository or the sync client nothing is queued.
                    long activeUserId = cloudSyncFragment.playlistRepository.getActiveUserId();
                    ExecutorService executorService = cloudSyncFragment.ioExecutor;
                    if (!executorService.isShutdown()) {
                        executorService.execute(new androidx.media3.exoplayer.audio.c_2(cloudSyncFragment, activeUserId, 5));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // Skipped when the fragment is detached; if no activity can handle the intent, a
                // generic error toast is shown instead.
                if (cloudSyncFragment.isAdded()) {
                    try {
                        cloudSyncFragment.startActivity(new Intent(cloudSyncFragment.requireContext(), SubscriptionActivity.class));
                        return;
                    } catch (ActivityNotFoundException unused) {
                        AppUtils.makeToastFromResource(cloudSyncFragment.requireContext(), R.string.cloud_sync_error_generic, 0).show();
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }
}
