package com.google.firebase.appcheck.internal;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

// Clase de uso múltiple: el primer argumento elige el comportamiento.
// Kind 2: Firebase sign-in of SubscriptionActivity failed; the error toast only when asked for.
public final class a_2 implements OnFailureListener {
    public final int kind;
    public final Object target;
    public final boolean showErrors;

    public a_2(int kind, Object target, boolean showErrors) {
        this.kind = kind;
        this.target = target;
        this.showErrors = showErrors;
    }

    @Override
    public void onFailure(Exception e) {
        SubscriptionActivity activity = (SubscriptionActivity) target;
        Log.w("SubscriptionActivity", "Firebase sign-in failed", e);
        if (showErrors && !activity.isFinishing()) {
            AppUtils.makeToast(activity, activity.getString(R.string.cloud_sync_sign_in_error_generic), 0).show();
        }
    }
}
