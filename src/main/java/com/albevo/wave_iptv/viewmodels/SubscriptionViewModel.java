/*
 * Gives the subscription screen a SubscriptionManager obtained once for the ViewModel's lifetime,
 * so the screen observes its LiveData.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.auth.SubscriptionManager;

/** Subscription screen state: the process-wide SubscriptionManager and its LiveData. */
public class SubscriptionViewModel extends AndroidViewModel {
    public final SubscriptionManager subscriptionManager;

    public SubscriptionViewModel(@NonNull Application application) {
        super(application);
        // Built from the Application, not an activity, so the reference stays valid after
        // configuration changes.
        subscriptionManager = SubscriptionManager.getInstance(application);
    }
}
