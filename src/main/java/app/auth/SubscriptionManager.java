package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import device.DeviceIdentity;

import java.util.HashMap;

/**
 * Premium entitlement: an active purchase (BillingManager), a premium access code confirmed by the
 * server (pref "remotePremiumActive") or the one-time free trial. Kept in SharedPreferences
 * "subscription_prefs" and published through LiveData. One instance per process.
 */
public class SubscriptionManager {
    private static final String TAG = "SubscriptionManager";
    public static final long TRIAL_DURATION_MS = 7L * 24L * 60L * 60L * 1000L;

    private static volatile SubscriptionManager instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Context context;
    public final SharedPreferences prefs;
    /** Same object as prefs. */
    public final SharedPreferences sharedPreferences;

    /** Premium yes/no; the other names are the same stream. */
    public final MutableLiveData<Boolean> premiumLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> premiumState = premiumLiveData;
    public final MutableLiveData<Boolean> state = premiumLiveData;
    public final MutableLiveData<Boolean> statusLiveData = premiumLiveData;
    public final MutableLiveData<Boolean> stateLiveData = premiumLiveData;
    /** Premium through an access code only. */
    public final MutableLiveData<Boolean> codePremiumState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> processing = loadingLiveData;
    public final MutableLiveData<Boolean> revokeInProgress = new MutableLiveData<>(false);
    public final MutableLiveData<String> activeProductId = new MutableLiveData<>();
    /** Messages for the user (errors and billing status). */
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<String> deviceState = errorMessage;
    public final MutableLiveData<String> statusMessage = errorMessage;
    /** RedeemEvent values of the access-code redeem flow. */
    public final MutableLiveData<Object> redeemEvents = new MutableLiveData<>();
    public final MutableLiveData<Object> redeemState = redeemEvents;

    private volatile boolean updated;

    public SubscriptionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE);
        this.sharedPreferences = prefs;
        refresh();
    }

    public static SubscriptionManager getInstance(Context context) {
        SubscriptionManager local = instance;
        if (local == null) {
            synchronized (SubscriptionManager.class) {
                local = instance;
                if (local == null) {
                    local = new SubscriptionManager(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** Firebase uid of the signed-in (non-anonymous) user, or null. */
    public static String currentUserUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.isAnonymous()) {
            return null;
        }
        return user.getUid();
    }

    public static String getCurrentIdentity() {
        return currentUserUid();
    }

    private boolean isTrialActive() {
        long trialEnd = prefs.getLong("trialEndMillis", 0L);
        return trialEnd > System.currentTimeMillis();
    }

    private boolean isCodePremium() {
        return prefs.getBoolean("remotePremiumActive", false);
    }

    public boolean isPremiumActive() {
        return BillingManager.getInstance(context).queryActiveProductId() != null || isCodePremium() || isTrialActive();
    }

    public boolean isPremium() {
        return isPremiumActive();
    }

    /** The trial can be taken once per install, and not while premium is active. */
    public boolean isTrialAvailable() {
        return !prefs.getBoolean("trialUsed", false) && !isPremiumActive();
    }

    public void activateTrial() {
        if (prefs.getBoolean("trialUsed", false)) {
            throw new IllegalStateException("Trial already used");
        }
        long now = System.currentTimeMillis();
        prefs.edit().putBoolean("trialUsed", true).putLong("trialStartMillis", now)
                .putLong("trialEndMillis", now + TRIAL_DURATION_MS).apply();
        Log.d(TAG, "Trial activated until " + (now + TRIAL_DURATION_MS));
        refresh();
    }

    public String getLastRedeemCode() {
        return prefs.getString("remotePremiumAccessCode", null);
    }

    /** The access code this device uses for premium, only while the server confirmed it. */
    public String getAccessCode() {
        String code = getLastRedeemCode();
        return isCodePremium() && !TextUtils.isEmpty(code) ? code : null;
    }

    /** ANDROID_ID and the model of this device; null when the id is unavailable. */
    public DeviceIdentity getDeviceIdentity() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        return new DeviceIdentity(deviceId, info);
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void recordFeatureUse(String feature) {
        prefs.edit().putLong("featureUse_" + feature, System.currentTimeMillis()).apply();
        Log.d(TAG, "Feature used: " + feature);
    }

    public void recordAction(String action) {
        recordFeatureUse(action);
    }

    /** Re-reads the entitlement and publishes it. */
    public void refresh() {
        boolean premium = isPremiumActive();
        String productId = BillingManager.getInstance(context).queryActiveProductId();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            premiumLiveData.setValue(premium);
            codePremiumState.setValue(isCodePremium());
            activeProductId.setValue(productId);
        } else {
            premiumLiveData.postValue(premium);
            codePremiumState.postValue(isCodePremium());
            activeProductId.postValue(productId);
        }
    }

    /** Refreshes, then runs onDone on the main thread. */
    public void refresh(Runnable onDone) {
        refresh();
        if (onDone != null) {
            runOnMainThread(onDone);
        }
    }

    public void refreshStatus() {
        refresh();
    }

    public void refreshSubscription(String reason) {
        Log.d(TAG, "refreshSubscription: " + reason);
        refresh();
    }

    /** Whether an account (Firebase user) is signed in on this device. */
    public boolean isSignedIn() {
        return currentUserUid() != null;
    }

    /** Restores the entitlement (purchases, access code) before a backup restore; onDone runs on the main thread. */
    public void restoreBackup(Runnable onDone) {
        refresh(onDone);
    }

    /** The revoke call of SubscriptionActivity is running. */
    public final MutableLiveData<Boolean> isRevoking = revokeInProgress;
    /** Message shown after a device action (revoke ...). */
    public final MutableLiveData<String> feedbackMessage = statusMessage;
    /** Access-code backend calls (redeem, verify, revoke). */
    public final app.lookup.AccessCodeVerifier accessCodeVerifier = new app.lookup.AccessCodeVerifier();

    /** This device as the backend knows it: source = device id, target = device info; null without an id. */
    public app.support2.WorkHelper currentDevice() {
        return util.ServiceLocator.getInstance(context).getWorkHelper();
    }

    /** Drops the access-code entitlement of this device; with publish, the new state is published. */
    public void clearRemoteAccess(boolean publish) {
        prefs.edit()
                .remove("remotePremiumAccessCode")
                .remove("remotePremiumOwnerUid")
                .putBoolean("remotePremiumActive", false)
                .apply();
        if (publish) {
            refresh();
        }
    }

    public void refreshState() {
        refresh();
    }
}
