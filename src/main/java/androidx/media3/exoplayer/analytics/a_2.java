package androidx.media3.exoplayer.analytics;

import com.google.android.gms.tasks.OnFailureListener;

import app.bridge.TaggedHolder;
import app.lookup.AccessCodeCallback;
import app.lookup.AccessCodeVerifier;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kinds 17 and 18: failure of an access-code callable, turned into its AccessCodeError result
// (17: verify/redeem callback, 18: device revoke of SubscriptionActivity). The other kinds the
// app constructs (19, 21, 27, 29) come with their screens.
public final class a_2 implements OnFailureListener {
    public final Object first;
    public final Object second;
    public final int kind;

    public a_2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 17:
                ((AccessCodeCallback) second).onVerifyResult(AccessCodeVerifier.toResult(e));
                break;
            case 18:
                ((TaggedHolder) second).onRevokeResult(AccessCodeVerifier.toResult(e));
                break;
            default:
                break;
        }
    }
}
