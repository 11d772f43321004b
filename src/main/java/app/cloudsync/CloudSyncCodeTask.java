/*
 * Continues the pairing-code request after the subscription refresh started by
 * CloudSyncClickListener. Mode 0 is the refresh callback, and it only hops to the UI thread by
 * posting a copy of itself in mode 1. Mode 1 ends the busy state, then either generates the code
 * for a premium user or shows why it cannot.
 */
package app.cloudsync;

import android.view.View;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.auth.SubscriptionManager;
import app.lookup.CodeGenerateOptions;

import androidx.appcompat.app.AlertDialog;

public final class CloudSyncCodeTask implements Runnable {
    /**
     * 0 forwards to the UI thread; any other value does the UI work.
     */
    public final int mode;
    public final CloudSyncFragment fragment;
    public final SubscriptionManager session;
    public final CodeGenerateOptions options;

    public CloudSyncCodeTask(CloudSyncFragment cloudSyncFragment, SubscriptionManager subscriptionManager, CodeGenerateOptions codeGenerateOptions, int i) {
        this.mode = i;
        this.fragment = cloudSyncFragment;
        this.session = subscriptionManager;
        this.options = codeGenerateOptions;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Runs after the subscription refresh; continue on the UI thread.
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // A detached fragment gets no UI work, since requireActivity would throw.
                if (cloudSyncFragment.isAdded()) {
                    cloudSyncFragment.requireActivity().runOnUiThread(new CloudSyncCodeTask(cloudSyncFragment, this.session, this.options, 1));
                    return;
                }
                return;
            }
            default: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                CodeGenerateOptions codeGenerateOptions = this.options;
                // Clears the busy flag set by the click before either outcome, so the generate
                // button returns whether or not the user is premium.
                cloudSyncFragment.isSyncing = false;
                cloudSyncFragment.updateGenerateButtonState();
                SubscriptionManager subscriptionManager = this.session;
                if (subscriptionManager.isPremium()) {
                    // Use is recorded only on the premium path, just before the request goes to
                    // the view model.
                    subscriptionManager.recordFeatureUse("cloud_sync_generate");
                    cloudSyncFragment.viewModel.generatePairingCode2(cloudSyncFragment.syncManager, codeGenerateOptions);
                    return;
                }
                // For a user who is not premium: hide progress, show the reason in the status
                // text, and offer the subscription screen.
                View view = cloudSyncFragment.syncProgress;
                if (view != null) {
                    view.setVisibility(8);
                }
                TextView textView = cloudSyncFragment.statusMessageText;
                if (textView != null) {
                    textView.setText(R.string.cloud_sync_error_not_premium);
                }
                if (cloudSyncFragment.isAdded()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cloudSyncFragment.requireContext(), R.style.CustomDialogTheme);
                    dialogBuilder.setTitle(R.string.cloud_sync_premium_required_title);
                    dialogBuilder.setMessage(R.string.cloud_sync_premium_required_message);
                    // The positive button uses mode 3 of CloudSyncDialogListener, whose default
                    // branch starts SubscriptionActivity.
                    dialogBuilder.setPositiveButton(R.string.cloud_sync_premium_required_action, new CloudSyncDialogListener(cloudSyncFragment, 3)).setNegativeButton(android.R.string.cancel, null).show();
                    return;
                }
                return;
            }
        }
    }
}
