/*
 * Success listener shared by several callers, with kind choosing how the three slots and the task
 * result are read. Kind 15 stores the owner uid from an access-code lookup, then asks the
 * cloud-sync view model for a pairing code. Kind 9 reports a redeemed code through a callback.
 * Kind 11 hashes a confirmed PIN and saves it for each profile on the fragment's worker executor,
 * then refreshes the PIN status on the UI thread. Any other kind ignores the result.
 */
package androidx.media3.exoplayer.hls;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.lookup.CodeGenerateOptions;
import app.lookup.OwnerResult;
import app.support2.WorkHelper;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kinds 9, 11 and 14 join when their callers (SubscriptionActivity, ClickRunnable, PreferencesFragment) are in the build.
public final class a_2 implements OnSuccessListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public a_2(Object first, Object second, @androidx.annotation.Nullable Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 15: { /* lookupAccessCodeOwner() answered: keep the owner, then create the pairing code */
                CloudSyncViewModel viewModel = (CloudSyncViewModel) first;
                // A null result, or one that is not an OwnerResult, gives a null uid, so nothing
                // is stored.
                String uid = result instanceof OwnerResult ? ((OwnerResult) result).uid : null;
                if (!TextUtils.isEmpty(uid) && viewModel.sessionManager != null) {
                    viewModel.sessionManager.prefs.edit().putString("remotePremiumOwnerUid", uid).apply();
                }
                // Runs whether or not the uid was stored, so a missing owner does not block the
                // pairing code.
                viewModel.createPairingCode2((WorkHelper) second, (CodeGenerateOptions) third);
                return;
            }
            case 9: { /* redeemAccessCode answered: the code is this device's premium access */
                ((app.auth.FireRedeemCallback) third).onResult(new ui.RedeemResult(null, second, true));
                return;
            }
            case 11: { /* PIN dialog of PreferencesFragment confirmed: the PIN goes to every profile, then onSuccess */
                com.albevo.wave_iptv.PreferencesFragment fragment = (com.albevo.wave_iptv.PreferencesFragment) first;
                java.util.List<?> profiles = (java.util.List<?>) second;
                Runnable onSuccess = (Runnable) third;
                // The task result must be the PIN text, or this cast throws.
                String pin = (String) result;
                android.content.Context context = fragment.requireContext().getApplicationContext();
                // The database writes run off the calling thread; the UI step is posted back
                // afterwards.
                fragment.workerExecutor.execute(() -> {
                    com.albevo.wave_iptv.dao.ParentalCodeDao dao = com.albevo.wave_iptv.AppDatabase.getInstance(context).getParentalCodeDao();
                    // Hashed once, so every profile gets the same hash.
                    String hashed = app.auth.ActiveUserResolver.sha256(pin);
                    for (Object p : profiles) {
                        // Items that are not UserEntity are skipped without a code.
                        if (!(p instanceof com.albevo.wave_iptv.entity.UserEntity)) continue;
                        com.albevo.wave_iptv.entity.ParentalCodeEntity code = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
                        code.setUserId(((com.albevo.wave_iptv.entity.UserEntity) p).getUserId());
                        code.setPinCode(hashed);
                        code.setActive(true);
                        // Each saved code starts active with a zero failure count.
                        code.setFailedAttempts(0);
                        code.lastUpdated = new java.util.Date();
                        dao.saveCode(code);
                    }
                    // Checked after all writes, so a detached fragment keeps the saved codes but
                    // skips the UI refresh and onSuccess.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(() -> {
                            fragment.pinConfigured = true;
                            fragment.bindPinStatus();
                            fragment.restoreFocusAfterRefresh();
                            // onSuccess is optional and runs last, after the status is rebound.
                            if (onSuccess != null) onSuccess.run();
                        });
                    }
                });
                return;
            }
            default:
        }
    }
}
