package app.auth;

import android.util.Log;

import androidx.leanback.widget.c0_2;

import app.lookup.AccessCodeCallback;
import app.lookup.AccessCodeError;
import app.ui.ResultWrapper;
import ui.RedeemResult;

/**
 * Kind 0: result of the redeemAccessCode call of SubscriptionActivity. A success keeps the code
 * as this device's premium access and publishes it; a failure counts toward the 60 s lock-out.
 * Both end in a redeem event (3 success, 4 failure).
 */
public final class FireRedeemCallback implements AccessCodeCallback {
    public final SubscriptionManager manager;
    public final Object identity;
    public final String code;
    public final int kind;

    public FireRedeemCallback(SubscriptionManager manager, Object identity, String code, int kind) {
        this.manager = manager;
        this.identity = identity;
        this.code = code;
        this.kind = kind;
    }

    public void onResult(RedeemResult result) {
        if (result != null && result.success) {
            manager.prefs.edit()
                    .putString("remotePremiumAccessCode", code)
                    .putBoolean("remotePremiumActive", true)
                    .putInt("fireRedeemFailureCount", 0)
                    .apply();
            manager.refresh();
            manager.redeemEvents.postValue(new RedeemEvent(3, result));
        } else {
            int failures = manager.prefs.getInt("fireRedeemFailureCount", 0) + 1;
            manager.prefs.edit().putInt("fireRedeemFailureCount", failures).apply();
            Log.w("SubscriptionManager", "Redeem failed: " + (result != null ? result.first : null));
            manager.redeemEvents.postValue(new RedeemEvent(4, result));
        }
    }

    /** A failed redeemAccessCode call (through analytics.a_2 kind 17). */
    @Override
    public void onVerifyResult(ResultWrapper result) {
        onResult(new RedeemResult((AccessCodeError) result.value, result.count, false));
    }

    @Override
    public void onPremiumSummary(c0_2 summary) {
        onResult(new RedeemResult(null, code, true));
    }
}
