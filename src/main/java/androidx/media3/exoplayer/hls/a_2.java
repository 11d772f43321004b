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

    public a_2(Object first, Object second, Object third, int kind) {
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
                String uid = result instanceof OwnerResult ? ((OwnerResult) result).uid : null;
                if (!TextUtils.isEmpty(uid) && viewModel.sessionManager != null) {
                    viewModel.sessionManager.prefs.edit().putString("remotePremiumOwnerUid", uid).apply();
                }
                viewModel.createPairingCode2((WorkHelper) second, (CodeGenerateOptions) third);
                return;
            }
            default:
        }
    }
}
