/*
 * Drives cloud sync pairing and Google sign-in. It tracks the Firebase sign-in state through a
 * listener registered in the constructor and removed in onCleared, and it restores a stored
 * rate-limit deadline. generatePairingCode2 checks the device info, then that there is a Firebase
 * user or an access code, then the rate limit. It then either calls createPairingCode2 directly or
 * first looks up the owner of the access code through the lookupAccessCodeOwner callable function.
 * createPairingCode2 sends device and option data to createSyncPairingCode, and results come back
 * through listener objects created with this view model.
 */
package com.albevo.wave_iptv.viewmodels;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.work.WorkManager;
import androidx.media3.exoplayer.hls.a_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.albevo.wave_iptv.MyApplication;

import app.lookup.CloudSyncContinuation;
import app.lookup.CodeGenerateOptions;
import app.lookup.CloudSyncRepository;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;

import json.JsonFieldUtils;

import app.support2.WorkHelper;

import viewstate.AuthState;
import viewstate.AuthStateListener;
import viewstate.CloudSyncListener;
import viewstate.GenerateStatus;
import viewstate.PairingStatus;

import java.util.HashMap;
import java.util.Locale;

public class CloudSyncViewModel extends ViewModel {

    public final CloudSyncRepository cloudRepository;

    public final FirebaseAuth firebaseAuth;

    public final SubscriptionManager sessionManager;

    public final SessionManager preferenceManager;

    /**
     * The listener holds this view model. It is added to FirebaseAuth in the constructor and must
     * be removed in onCleared, or FirebaseAuth would keep a reference to a cleared view model.
     */
    public final AuthStateListener authStateListener = new AuthStateListener(this);

    /**
     * Starts at status 1. generatePairingCode2 switches it to status 2 once every check has passed
     * and a request is about to go out.
     */
    public final MutableLiveData pairingStatus = new MutableLiveData(new PairingStatus(1, null, null));

    public final MutableLiveData generateStatus = new MutableLiveData(new GenerateStatus(1,null, null));

    public final MutableLiveData googleSignInState;

    /**
     * Holds a deadline in epoch milliseconds; 0 means no rate limit is active.
     */
    public final MutableLiveData rateLimitUntil = new MutableLiveData(Long.valueOf(0L));

    public CloudSyncViewModel() {
        this.cloudRepository = CloudSyncRepository.getInstance();
        this.firebaseAuth = FirebaseAuth.getInstance();
        this.sessionManager = SubscriptionManager.getInstance(MyApplication.appContext());
        this.preferenceManager = SessionManager.getInstance(MyApplication.appContext());
        FirebaseUser currentUser = this.firebaseAuth.getCurrentUser();
        // The initial state is computed from the user present at construction, before the listener
        // is registered.
        this.googleSignInState = new MutableLiveData(resolveAuthState(currentUser));
        this.firebaseAuth.addAuthStateListener(this.authStateListener);
        // Without a session manager the deadline is taken as 0, meaning no limit.
        long loadedUntil  = preferenceManager !=null ? SessionManager.readLong(preferenceManager.prefs, "cloud_sync_rate_limit_until", 0L) : 0L;
        long now  = System.currentTimeMillis();
        // An expired rate limit is cleared instead of being restored
        if (loadedUntil > 0 && loadedUntil <= now) {
            if(preferenceManager !=null ) preferenceManager.setRateLimitUntil(0L);
            loadedUntil = 0L;
        }
        // Example: with a stored deadline of 1000 and now 2000, the stored value is reset and 0 is
        // published. With a stored deadline of 5000 and now 2000, 5000 is published. Because this
        // uses setValue, construction must happen on the main thread.
        rateLimitUntil.setValue(Long.valueOf(loadedUntil));
    }


    @Override
    public final void onCleared() {
        this.firebaseAuth.removeAuthStateListener(this.authStateListener);
    }


    /**
     * Clears the stored copy as well as the LiveData, so the next construction does not restore an
     * old deadline.
     */
    public final void clearRateLimit() {
        if (preferenceManager != null) preferenceManager.setRateLimitUntil(0L);
        rateLimitUntil.setValue(0L);
    }

    public final void generatePairingCode2(WorkHelper deviceInfo, final CodeGenerateOptions options) {
        // Missing device info fails at once with an unknown sync error, and no network call is
        // made.
        if (deviceInfo == null) {

            this.pairingStatus.setValue(PairingStatus.error(androidx.leanback.widget.SyncError.unknown()));
            return;
        }
        FirebaseUser user = this.firebaseAuth.getCurrentUser();
        // This fails with error 4 when there is no Firebase user and also no access code. A
        // missing subscription manager counts as no access code.
        if (user == null && (this.sessionManager == null ? true : TextUtils.isEmpty(this.sessionManager.getAccessCode()))) {
            this.pairingStatus.setValue(PairingStatus.error(new androidx.leanback.widget.SyncError(4)));
            return;
        }
        Long rateUntil = (Long) this.rateLimitUntil.getValue();
        // Example: if the deadline is 5000 and now is 2000, the call fails with error 3 and stops.
        // If now is 6000, the deadline is cleared and the request goes on.
        if (rateUntil != null && rateUntil.longValue() > 0L) {
            long now = System.currentTimeMillis();
            if (rateUntil.longValue() > now) {
                this.pairingStatus.setValue(PairingStatus.error(new androidx.leanback.widget.SyncError(3)));
                return;
            } else {
                clearRateLimit();
            }
        }
        // The action is recorded only after all checks pass, so rejected attempts are not counted.
        if (this.sessionManager != null) this.sessionManager.recordAction("cloud_sync_generate");
        this.pairingStatus.setValue(new PairingStatus(2, null, null));
        String requestedAccessCode = this.sessionManager == null ? null : this.sessionManager.getAccessCode();
        String requestedPremiumCode = this.sessionManager == null ? null : this.sessionManager.prefs.getString("remotePremiumOwnerUid", null);
        // A lookup is needed only when there is no Firebase user, an access code is present, and
        // no premium owner uid is stored.
        boolean needsLookup = this.firebaseAuth.getCurrentUser() == null && !TextUtils.isEmpty(requestedAccessCode) && TextUtils.isEmpty(requestedPremiumCode);
        JsonFieldUtils.appendAndLog(new StringBuilder("generatePairingCode() options=").append(options).append(" device="),
                (String) deviceInfo.source, "CloudSyncViewModel");
        if (needsLookup) {
            // Resolve the owner of the access code before creating the pairing code
            CloudSyncRepository repository = this.cloudRepository;
            // Trimming and upper-casing with Locale.US keeps the result independent of the device
            // locale. For example, " ab12 " becomes "AB12".
            String normalizedCode = requestedAccessCode != null ? requestedAccessCode.trim().toUpperCase(Locale.US) : "";
            Task task;
            if (TextUtils.isEmpty(normalizedCode)) {
                // An already-failed task sends an empty code down the same failure-listener path
                // as a failed network call.
                task = Tasks.forException(new IllegalArgumentException("accessCode is required"));
            } else {
                HashMap<String, Object> request = new HashMap<>();
                request.put("accessCode", normalizedCode);
                Log.d("CloudSyncRepository", "lookupAccessCodeOwner() request");
                task = repository.functions.getHttpsCallable("lookupAccessCodeOwner").call(request)
                        .continueWith(new CloudSyncContinuation(repository, 0));
            }
            // Listeners are attached to the lookup task, and deviceInfo and options are handed to
            // the success listener.
            task.addOnSuccessListener(new a_2(this, deviceInfo, options, 15))
                    .addOnFailureListener(new CloudSyncListener(this, 4));
            // Returning here keeps the lookup path from also calling createPairingCode2 directly.
            return;
        }
        createPairingCode2(deviceInfo, options);
    }

    public final void clearGoogleState(String errorMessage) {
        googleSignInState.setValue(new AuthState());
    }

    public final AuthState resolveAuthState(FirebaseUser user) {
        if (user != null) {
            return new AuthState();
        }
        if (sessionManager != null && !TextUtils.isEmpty(sessionManager.getAccessCode())) {
            return new AuthState();
        } else {
            return new AuthState();
        }
    }

    public final void signInWithGoogle(GoogleSignInAccount account) {
        // A null account or an empty ID token sets the state and returns without contacting
        // Firebase.
        if (account == null) {
            googleSignInState.setValue(new AuthState());
            return;
        }
        String idToken = account.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
            googleSignInState.setValue(new AuthState());
            return;
        }

        googleSignInState.setValue(new AuthState());
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        this.firebaseAuth.signInWithCredential(credential).addOnSuccessListener(new CloudSyncListener(this, 0))
                .addOnFailureListener(new CloudSyncListener(this, 1));
    }

    public final void createPairingCode2(WorkHelper deviceInfo, final CodeGenerateOptions options) {
        CloudSyncRepository repository = this.cloudRepository;
        HashMap<String, Object> payload = new HashMap<>();
        // source is cast to String and target to HashMap, so a value of any other type throws
        // ClassCastException. Copying target into a new map means later changes to deviceInfo do
        // not alter the payload.
        payload.put("deviceId", (String) deviceInfo.source);
        payload.put("deviceInfo", new HashMap<>((HashMap) deviceInfo.target));
        HashMap<String, Object> optionMap = new HashMap<>();
        optionMap.put("playlists", options.playlists);
        optionMap.put("favorites", options.favorites);
        optionMap.put("progress", options.progress);
        optionMap.put("history", options.history);
        // preferences is sent as false whatever the options hold; only the other four flags come
        // from options.
        optionMap.put("preferences", Boolean.FALSE);
        payload.put("options", optionMap);
        CloudSyncRepository.attachAuthContext(payload);
        Log.d("CloudSyncRepository", "createPairingCode() payload=" + payload);
        // The callable's raw result first goes through the continuation with kind 2, and the
        // listeners then receive its output.
        repository.functions.getHttpsCallable("createSyncPairingCode").call(payload)
                .continueWith(new CloudSyncContinuation(repository, 2))
                .addOnSuccessListener(new CloudSyncListener(this, 5))
                .addOnFailureListener(new CloudSyncListener(this, 6));
    }

    /** WorkManager of the app; TaskRunnable kind 12 cancels the "cloud_sync_auth" work through it. */
    public WorkManager getWorkManager() {
        return WorkManager.getInstance(MyApplication.appContext());
    }
}
