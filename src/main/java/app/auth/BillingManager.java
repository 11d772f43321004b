package app.auth;

import android.content.Context;
import android.util.Log;

/**
 * Play Billing side of the subscription. The billing service is not reachable from this build:
 * every query answers "no active purchase" and the service counts as unavailable.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    private static volatile BillingManager instance;

    public final Context context;

    protected BillingManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static BillingManager getInstance(Context context) {
        BillingManager local = instance;
        if (local == null) {
            synchronized (BillingManager.class) {
                local = instance;
                if (local == null) {
                    local = new BillingManager(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    /** Product id of the active purchase, or null when nothing is owned. */
    public String queryActiveProductId() {
        Log.d(TAG, "Billing service unavailable: no active purchase");
        return null;
    }
}
