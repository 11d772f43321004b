/*
 * Routes clicks on the cloud sync screen's buttons to actions on a CloudSyncFragment, with one
 * listener class whose constructor mode picks the button. It covers generating a pairing code
 * after a premium check, choosing a playlist, and the Google sign-in button. It also hands the
 * session, playlist and user ids to a job on the fragment's I/O executor, and builds confirmation
 * dialogs for disabling sync and for disconnecting. Dialog choices and the premium check continue
 * in CloudSyncDialogListener and CloudSyncCodeTask. These receive the same fragment and read and
 * write its shared fields such as isSyncing and selectedPlaylistId.
 */
package app.cloudsync;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;
import app.lookup.CodeGenerateOptions;
import app.support2.WorkHelper;
import app.util.AppUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;

public final class CloudSyncClickListener implements View.OnClickListener {
    /**
     * 0 generates a code, 1 opens the playlist picker, 2 is Google sign-in, 3 queues the executor
     * job, 4 opens the disable-sync dialog, and any other value opens the disconnect dialog.
     */
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncClickListener(CloudSyncFragment cloudSyncFragment, int i) {
        this.mode = i;
        this.fragment = cloudSyncFragment;
    }

    @Override
    public final void onClick(View view) {
        boolean includeHistory;
        switch (this.mode) {
            case 0: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // isSyncing blocks a second click while a premium check is in flight; it is set
                // true below and cleared by CloudSyncCodeTask when the check returns.
                if (cloudSyncFragment.viewModel != null && !cloudSyncFragment.isSyncing) {
                    // A missing history checkbox counts as unchecked.
                    CompoundButton compoundButton = cloudSyncFragment.historyProgressCheckBox;
                    if (compoundButton != null && compoundButton.isChecked()) {
                        includeHistory = true;
                    } else {
                        includeHistory = false;
                    }
                    // The history choice is passed for both the third and the fourth option.
                    CodeGenerateOptions codeGenerateOptions = new CodeGenerateOptions(cloudSyncFragment.playlistsCheckBox.isChecked(), cloudSyncFragment.favoritesCheckBox.isChecked(), includeHistory, includeHistory);
                    StringBuilder sb = new StringBuilder("Generate code click options=");
                    sb.append(codeGenerateOptions);
                    sb.append(" device=");
                    WorkHelper workHelper = cloudSyncFragment.syncManager;
                    String device = "null";
                    if (workHelper != null) {
                        // The log shows the helper's source as the device, or the text null when
                        // there is no helper.
                        device = (String) workHelper.source;
                    }
                    Log.d("CloudSyncFragment", sb.append(device).toString());
                    Context context = cloudSyncFragment.getContext();
                    // Without a context or a subscription manager there is no premium check, and
                    // the code is generated straight away with the same options.
                    if (context == null) {
                        cloudSyncFragment.viewModel.generatePairingCode2(cloudSyncFragment.syncManager, codeGenerateOptions);
                        return;
                    }
                    SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context.getApplicationContext());
                    if (subscriptionManager == null) {
                        cloudSyncFragment.viewModel.generatePairingCode2(cloudSyncFragment.syncManager, codeGenerateOptions);
                        return;
                    }
                    // Marks the fragment busy and shows progress before the asynchronous refresh,
                    // so the button state reflects the pending check.
                    cloudSyncFragment.isSyncing = true;
                    cloudSyncFragment.updateGenerateButtonState();
                    View progressView = cloudSyncFragment.syncProgress;
                    if (progressView != null) {
                        progressView.setVisibility(0);
                    }
                    TextView textView = cloudSyncFragment.statusMessageText;
                    if (textView != null) {
                        textView.setText(R.string.cloud_sync_loading);
                    }
                    // Check the premium status before generating the code.
                    subscriptionManager.refresh(new CloudSyncCodeTask(cloudSyncFragment, subscriptionManager, codeGenerateOptions, 0));
                    return;
                }
                return;
            }
            case 1: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // An empty list shows a toast instead of an empty dialog.
                if (cloudSyncFragment.playlists.isEmpty()) {
                    AppUtils.makeToastFromResource(cloudSyncFragment.requireContext(), R.string.cloud_sync_playlist_none, 0).show();
                    return;
                }
                String[] names = new String[cloudSyncFragment.playlists.size()];
                // Preselects the row whose id equals selectedPlaylistId, else the first row. For
                // ids 5, 9 and 12 with 9 selected, checkedIndex is 1; with -1 selected it stays 0.
                int checkedIndex = 0;
                for (int index = 0; index < cloudSyncFragment.playlists.size(); index++) {
                    PlaylistEntity playlistEntity = cloudSyncFragment.playlists.get(index);
                    names[index] = cloudSyncFragment.getPlaylistDisplayName(playlistEntity);
                    if (playlistEntity.playlistId == cloudSyncFragment.selectedPlaylistId) {
                        checkedIndex = index;
                    }
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cloudSyncFragment.requireContext(), R.style.CustomDialogTheme);
                dialogBuilder.setTitle(R.string.cloud_sync_select_playlist);
                // The names array keeps the order of playlists, so the index reported to mode 1 of
                // CloudSyncDialogListener maps back to the same entry.
                dialogBuilder.setSingleChoiceItems(names, checkedIndex, new CloudSyncDialogListener(cloudSyncFragment, 1));
                dialogBuilder.setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 2: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // This branch never launches a sign-in flow; when the view model and context
                // exist, it clears the Google state with the unavailable message.
                Log.d("CloudSyncFragment", "Google sign-in click allow=false client=false");
                if (cloudSyncFragment.viewModel == null) {
                    Log.w("CloudSyncFragment", "Google sign-in click ignored (viewModel null)");
                    return;
                } else if (cloudSyncFragment.getContext() == null) {
                    Log.w("CloudSyncFragment", "Google sign-in click ignored (context null)");
                    return;
                } else {
                    Log.w("CloudSyncFragment", "Google sign-in blocked (allowGoogleSignIn=false)");
                    cloudSyncFragment.viewModel.clearGoogleState(cloudSyncFragment.getString(R.string.cloud_sync_sign_in_unavailable));
                    return;
                }
            }
            case 3: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // Needs both the repository and the sync client; otherwise the click does nothing.
                if (cloudSyncFragment.playlistRepository != null && cloudSyncFragment.cloudSyncClient != null) {
                    long activeUserId = cloudSyncFragment.playlistRepository.getActiveUserId();
                    long playlistId = cloudSyncFragment.selectedPlaylistId;
                    // -1 means no playlist was chosen. It then falls back to the session's active
                    // playlist, which can also be -1 and is passed on as is.
                    if (playlistId == -1) {
                        SessionManager sessionManager = cloudSyncFragment.playlistRepository;
                        if (sessionManager != null) {
                            playlistId = sessionManager.getActivePlaylistId();
                            if (playlistId == -1) {
                                playlistId = -1;
                            }
                        } else {
                            playlistId = -1;
                        }
                    }
                    // Without an active user, only a toast is shown and no job starts.
                    if (activeUserId == -1) {
                        AppUtils.makeToastFromResource(cloudSyncFragment.requireContext(), R.string.toast_user_session_error, 0).show();
                        return;
                    }
                    String syncSessionId = cloudSyncFragment.playlistRepository.getSyncSessionId();
                    ExecutorService executorService = cloudSyncFragment.ioExecutor;
                    // A shut-down executor would throw RejectedExecutionException on execute, so
                    // the click is dropped instead.
                    if (!executorService.isShutdown()) {
                        executorService.execute(new androidx.media3.exoplayer.audio.h_2(cloudSyncFragment, syncSessionId, 8, playlistId, activeUserId));
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // Checked before requireContext, which throws when the fragment is not attached.
                if (!cloudSyncFragment.isAdded() || cloudSyncFragment.playlistRepository == null) {
                    return;
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cloudSyncFragment.requireContext(), R.style.CustomDialogTheme);
                dialogBuilder.setTitle(R.string.cloud_sync_disable_title);
                dialogBuilder.setMessage(R.string.cloud_sync_disable_message);
                // Confirming runs mode 2 of CloudSyncDialogListener; cancel only closes the
                // dialog.
                dialogBuilder.setPositiveButton(R.string.cloud_sync_disable_confirm, new CloudSyncDialogListener(cloudSyncFragment, 2)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            default: {
                CloudSyncFragment cloudSyncFragment = this.fragment;
                // The disconnect dialog needs an attached fragment for requireContext; confirming
                // runs mode 0 of CloudSyncDialogListener.
                if (cloudSyncFragment.isAdded()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cloudSyncFragment.requireContext(), R.style.CustomDialogTheme);
                    dialogBuilder.setTitle(R.string.cloud_sync_disconnect_title);
                    dialogBuilder.setMessage(R.string.cloud_sync_disconnect_message);
                    dialogBuilder.setPositiveButton(R.string.cloud_sync_disconnect_confirm, new CloudSyncDialogListener(cloudSyncFragment, 0)).setNegativeButton(android.R.string.cancel, null).show();
                    return;
                }
                return;
            }
        }
    }
}
