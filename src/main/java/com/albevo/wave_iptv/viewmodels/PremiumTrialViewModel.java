/*
 * Holds the state of the trial walkthrough: the activation result, a loading flag and error
 * messages, all exposed as LiveData beside the SubscriptionManager instance. Each alias field
 * refers to the same LiveData object, so a value posted through either name reaches the observers
 * of both.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.auth.SubscriptionManager;

/** Trial walkthrough state: activation result, loading flag and error messages. */
public class PremiumTrialViewModel extends AndroidViewModel {
    public final SubscriptionManager subscriptionManager;
    /**
     * Starts at false so an observer gets a definite value at once, before any activation result
     * is posted.
     */
    public final MutableLiveData<Boolean> trialActivated = new MutableLiveData<>(false);
    /** Same stream as trialActivated. */
    public final MutableLiveData<Boolean> trialState = trialActivated;
    /**
     * Has no initial value, so observers are not called until a message is actually set.
     */
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /** Same stream as errorMessage. */
    public final MutableLiveData<String> navigationEvent = errorMessage;
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    public PremiumTrialViewModel(@NonNull Application application) {
        super(application);
        subscriptionManager = SubscriptionManager.getInstance(application);
    }
}
