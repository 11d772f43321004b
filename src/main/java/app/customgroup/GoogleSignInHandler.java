/*
 * Handles two callbacks for the subscription screen: the result of the Google sign-in activity and
 * a success signal from a Play services task. A successful sign-in passes the account to the
 * activity's Firebase sign-in. A later success signal queues a subscription refresh on the main
 * thread through SubscriptionActionRunnable kind 5.
 */
package app.customgroup;

import android.content.Intent;
import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.auth.BillingManager;
import app.auth.SubscriptionManager;
import app.util.AppUtils;

public final class GoogleSignInHandler implements ActivityResultCallback, OnSuccessListener {
    public final SubscriptionActivity activity;

    public GoogleSignInHandler(SubscriptionActivity subscriptionActivity) {
        this.activity = subscriptionActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        SubscriptionActivity subscriptionActivity = this.activity;
        Intent intent = activityResult.getData();
        // A result code of 0 is Activity.RESULT_CANCELED. That case, and a missing data intent,
        // both show the cancelled toast rather than an error.
        if (activityResult.getResultCode() != 0 && intent != null) {
            try {
                // getResult with ApiException.class rethrows a failed sign-in as an ApiException,
                // which the catch turns into a generic error toast.
                subscriptionActivity.signInToFirebase(GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class), true);
            } catch (ApiException e) {
                Log.w("SubscriptionActivity", "Google sign-in failed in subscription flow", e);
                AppUtils.makeToast(subscriptionActivity, subscriptionActivity.getString(R.string.cloud_sync_sign_in_error_generic), 0).show();
            }
        } else {
            AppUtils.makeToast(subscriptionActivity, subscriptionActivity.getString(R.string.cloud_sync_sign_in_cancelled), 0).show();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        SubscriptionActivity subscriptionActivity = this.activity;
        SubscriptionManager subscriptionManager = subscriptionActivity.subscriptionManager;
        // If the activity has no subscription manager yet, the success signal is dropped and no
        // refresh is queued.
        if (subscriptionManager != null) {
            SubscriptionActionRunnable runnable = new SubscriptionActionRunnable(subscriptionActivity, 5);
            BillingManager.getInstance(subscriptionManager.context);
            SubscriptionManager.runOnMainThread(runnable);
        }
    }
}
