/*
 * Acts as both success and failure callback for the cloud-sync view model's Firebase tasks. The
 * kind fixed at construction selects the outcome that matters and what it writes into the view
 * model's LiveData state, so one instance reacts either to success or to failure.
 */
package viewstate;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.lookup.CloudSyncRepository;

/** Outcomes of the cloud-sync view model's Firebase calls, one kind per call and outcome. */
public final class CloudSyncListener implements OnSuccessListener, OnFailureListener {
    public final CloudSyncViewModel viewModel;
    public final int kind;

    public CloudSyncListener(CloudSyncViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        // Only kinds 0 and 5 react to success; kind 5 publishes status 3 with the task's raw
        // result as data, and any other kind leaves the state untouched.
        switch (kind) {
            case 0: /* signInWithCredential */
                viewModel.googleSignInState.setValue(viewModel.resolveAuthState(viewModel.firebaseAuth.getCurrentUser()));
                return;
            case 5: /* createSyncPairingCode */
                viewModel.pairingStatus.setValue(new PairingStatus(3, result, null));
                return;
            default:
        }
    }

    @Override
    public void onFailure(Exception error) {
        // Every failure is logged with its kind before the switch, so kinds without a case still
        // leave a trace.
        Log.w("CloudSyncViewModel", "cloud sync call " + kind + " failed", error);
        switch (kind) {
            case 1: /* signInWithCredential */
                viewModel.clearGoogleState(error.getMessage());
                return;
            case 4: /* lookupAccessCodeOwner */
            // Kinds 4 and 6 share this branch: mapError turns the exception into a SyncError,
            // which is published as a status-4 PairingStatus.
            case 6: /* createSyncPairingCode */
                viewModel.pairingStatus.setValue(PairingStatus.error(CloudSyncRepository.mapError(error)));
                return;
            default:
        }
    }
}
