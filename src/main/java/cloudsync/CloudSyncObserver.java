/*
 * Forwards LiveData changes to the cloud-sync screen; the kind set at construction picks which
 * branch reads the value and which fields of the fragment it writes. The fragment owns the code
 * and rate-limit timers. Each branch cancels the old timer before replacing it, so only one
 * countdown writes to a view at a time. The pairing and rate-limit branches both end with
 * updateGenerateButtonState, so the button reflects both states.
 */
package cloudsync;

import android.view.View;

import androidx.lifecycle.Observer;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.cloudsync.CloudSyncCallback;
import app.lookup.PairingCreateResult;
import app.sync.ExportResult;
import com.google.android.gms.tasks.Tasks;
import viewstate.PairingStatus;

// Clase de uso múltiple: the cloud-sync screen's observers. 0 = sign-in state (the screen reloads);
// 1 = pairing-code request (pending, the code with its countdown and the export of the playlist,
// or the error); 2 = rate limit.
public final class CloudSyncObserver implements Observer<Object> {
    public final CloudSyncFragment fragment;
    public final int kind;

    public CloudSyncObserver(CloudSyncFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        CloudSyncFragment f = fragment;
        switch (kind) {
            case 0:
                f.refreshState();
                return;
            case 1: {
                // A null status is ignored; a value of another type would fail this cast.
                PairingStatus status = (PairingStatus) value;
                if (status == null) return;
                // Recomputed on every status, so any status other than 2 clears the pending flag.
                f.isCodeRequestPending = status.status == 2;
                // Status 3 only shows the code when it carries a PairingCreateResult; otherwise
                // only the button state is updated.
                if (status.status == 3 && status.data instanceof PairingCreateResult) {
                    PairingCreateResult result = (PairingCreateResult) status.data;
                    f.generatedCodeText.setText(result.code);
                    f.codeContainer.setVisibility(View.VISIBLE);
                    // Cancelling first stops an earlier code's countdown from overwriting the new
                    // one or hiding the container early; formatRes 0 shows the bare m:ss.
                    if (f.codeCountdownTimer != null) f.codeCountdownTimer.cancel();
                    f.codeCountdownTimer = new CountdownTimer(result.expiresAt, f.codeCountdownText, 0,
                            () -> f.codeContainer.setVisibility(View.GONE));
                    f.codeCountdownTimer.start();
                    // startExport(): the code's session gets the selected playlist (the active one
                    // by default) pushed for the other device; CloudSyncCallback 1/2 show the outcome.
                    long playlistId = f.selectedPlaylistId != -1 ? f.selectedPlaylistId : f.playlistRepository.getActivePlaylistId();
                    f.syncProgress.setVisibility(View.VISIBLE);
                    // onSuccessTask maps a successful push to a fresh ExportResult for callback 1;
                    // a failed push skips the mapping and reaches callback 2.
                    f.cloudSyncSettings.pushPlaylists2(result.sessionId, f.playlistRepository.getActiveUserId(), playlistId, false)
                            .onSuccessTask(pushed -> Tasks.forResult(new ExportResult()))
                            .addOnSuccessListener(new CloudSyncCallback(f, 1)).addOnFailureListener(new CloudSyncCallback(f, 2));
                } else if (status.status == 4) {
                    // Status 4 shows the error text while leaving any code already shown in place.
                    f.statusMessageText.setText(f.errorMessageFor(status.error));
                }
                f.updateGenerateButtonState();
                return;
            }
            case 2: {
                Long until = (Long) value;
                // A null value clears the limit to 0, which is never in the future, so the else
                // branch hides the text.
                f.rateLimitUntil = until == null ? 0L : until;
                if (f.rateLimitTimer != null) f.rateLimitTimer.cancel();
                f.rateLimitTimer = null;
                if (f.rateLimitUntil > System.currentTimeMillis()) {
                    f.rateLimitText.setVisibility(View.VISIBLE);
                    f.rateLimitTimer = new CountdownTimer(f.rateLimitUntil, f.rateLimitText, R.string.cloud_sync_rate_limit_retry_in,
                            () -> f.viewModel.clearRateLimit());
                    f.rateLimitTimer.start();
                } else {
                    f.rateLimitText.setVisibility(View.GONE);
                }
                f.updateGenerateButtonState();
                return;
            }
            default:
        }
    }
}
