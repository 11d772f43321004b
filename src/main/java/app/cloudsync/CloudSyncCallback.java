/*
 * Handles the results of asynchronous cloud sync work for a CloudSyncFragment: the Google sign-in
 * activity result, and the success or failure of sync tasks. One class serves several callbacks.
 * The mode given at construction picks the branch in onSuccess and onFailure, while
 * onActivityResult ignores it. Every branch writes back to the fragment's view model or to its
 * progress view and status text. Success branches then call refreshState so the fragment redraws
 * its state.
 */
package app.cloudsync;

import android.content.Intent;
import android.util.Log;

import androidx.leanback.widget.SyncError;
import androidx.media3.exoplayer.audio.m_2;

import com.apollogroup.tvplayer.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.lookup.CloudSyncRepository;
import app.sync.ExportResult;

public final class CloudSyncCallback implements androidx.activity.result.ActivityResultCallback, OnSuccessListener, OnFailureListener {
    /**
     * Picks the branch. In onSuccess, 1 means an export result and any other value a pull result
     * carrying a Long. In onFailure, 2 means an export failure and any other value an error to be
     * mapped.
     */
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncCallback(CloudSyncFragment cloudSyncFragment, int i) {
        this.mode = i;
        this.fragment = cloudSyncFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
        CloudSyncFragment cloudSyncFragment = this.fragment;
        StringBuilder sb = new StringBuilder("Google sign-in resultCode=");
        sb.append(activityResult.getResultCode());
        sb.append(" data=");
        Intent intent = activityResult.getData();
        m_2.x(sb, intent != null, "CloudSyncFragment");
        int resultCode = activityResult.getResultCode();
        // Result code 0 is Activity.RESULT_CANCELED, so a user backing out gets the cancelled
        // message rather than a generic error.
        if (resultCode == 0) {
            cloudSyncFragment.viewModel.clearGoogleState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_cancelled));
        } else if (intent == null) {
            cloudSyncFragment.viewModel.clearGoogleState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_error_generic));
        } else {
            try {
                // getResult(ApiException.class) rethrows a sign-in failure as ApiException, so a
                // failed account lookup lands in the catch and clears the Google state instead of
                // reaching the view model.
                cloudSyncFragment.viewModel.signInWithGoogle(GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w("CloudSyncFragment", "Google sign-in failed", e);
                cloudSyncFragment.viewModel.clearGoogleState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_error_generic));
            }
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (this.mode) {
            case 2: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                Log.w("CloudSyncFragment", "startExport() failed", exc);
                // Visibility 8 is View.GONE; the progress view is hidden before the error text is
                // shown.
                cloudSyncFragment.syncProgress.setVisibility(8);
                cloudSyncFragment.statusMessageText.setText(R.string.cloud_sync_error_generic);
                return;
            }
            default: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                cloudSyncFragment.syncProgress.setVisibility(8);
                // mapError turns the exception into a SyncError so errorMessageFor can pick a
                // message for that kind of failure, while the export branch always shows the
                // generic error.
                SyncError error = CloudSyncRepository.mapError(exc);
                cloudSyncFragment.statusMessageText.setText(cloudSyncFragment.errorMessageFor(error));
                return;
            }
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.mode) {
            case 1: {
                ExportResult exportResult = (ExportResult) obj;
                CloudSyncFragment cloudSyncFragment = this.fragment;
                Log.d("CloudSyncFragment", "startExport() success");
                cloudSyncFragment.syncProgress.setVisibility(8);
                // The export result object is not read; the status only says the result is
                // pending, and refreshState reloads the screen state.
                cloudSyncFragment.statusMessageText.setText(R.string.cloud_sync_result_pending);
                cloudSyncFragment.refreshState();
                return;
            }
            default: {
                // The cast throws ClassCastException if this mode is given anything but a Long;
                // the value itself is not read further.
                Long pullResult = (Long) obj;
                CloudSyncFragment cloudSyncFragment = this.fragment;
                cloudSyncFragment.syncProgress.setVisibility(8);
                cloudSyncFragment.statusMessageText.setText(R.string.cloud_sync_pull_success);
                cloudSyncFragment.refreshState();
                return;
            }
        }
    }
}
