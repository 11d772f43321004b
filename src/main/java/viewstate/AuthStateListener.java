/*
 * Passes Firebase Auth's change notice to the cloud-sync view model: on each change the current
 * user, possibly null, goes through resolveAuthState and the result is posted to
 * googleSignInState.
 */
package viewstate;

import com.google.firebase.auth.FirebaseAuth;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

/** Republishes the sign-in state whenever Firebase Auth's user changes. */
public final class AuthStateListener implements FirebaseAuth.AuthStateListener {
    public final CloudSyncViewModel viewModel;

    public AuthStateListener(CloudSyncViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        viewModel.googleSignInState.postValue(viewModel.resolveAuthState(auth.getCurrentUser()));
    }
}
