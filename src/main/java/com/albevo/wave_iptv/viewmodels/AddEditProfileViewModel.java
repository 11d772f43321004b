/*
 * Holds the state for a profile add/edit screen: LiveData for the name, a name state, the save
 * result, a loading flag and the avatar choices, plus one-shot events for success, navigation
 * back, errors and toasts. The constructor gets the user and playlist DAOs from the app database,
 * the session manager and a single-thread executor for background work, then publishes the avatar
 * drawable list. The executor lives until onCleared shuts it down.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SingleLiveEvent;
import androidx.lifecycle.MutableLiveData;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import app.auth.SessionManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddEditProfileViewModel extends AndroidViewModel {

    /**
     * Starts as null, so an observer sees no name state until something sets one.
     */
    public final MutableLiveData nameState      = new MutableLiveData(null);

    public final MutableLiveData nameInput      = new MutableLiveData("");

    public final MutableLiveData saveResult = new MutableLiveData();

    public final MutableLiveData isLoading      = new MutableLiveData(Boolean.FALSE);

    public final MutableLiveData avatarIds = new MutableLiveData();

    public final SingleLiveEvent showSuccessEvent;

    public final SingleLiveEvent navigateBackEvent;

    public final SingleLiveEvent showErrorEvent;

    public final SingleLiveEvent showToastEvent;

    public final UserDao userDao;

    public final PlaylistDao playlistDao;

    public final ExecutorService executor;

    public final SessionManager preferenceManager;

    public AddEditProfileViewModel(Application application) {
        super(application);
        new SingleLiveEvent(1);
        showSuccessEvent = new SingleLiveEvent(1);
        navigateBackEvent = new SingleLiveEvent(1);
        showErrorEvent = new SingleLiveEvent(1);
        showToastEvent = new SingleLiveEvent(1);
        AppDatabase database = AppDatabase.getInstance(application);
        userDao          = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        // A single-thread executor runs submitted tasks one at a time, in the order they were
        // submitted.
        executor    = Executors.newSingleThreadExecutor();
        preferenceManager= SessionManager.getInstance(application);

        // Arrays.asList returns a fixed-size list, so an observer that tries to add or remove
        // avatars gets UnsupportedOperationException. Observers receive the avatars in exactly
        // this order.
        List<Integer> allAvatars = Arrays.asList(
                R.drawable.profil6, R.drawable.profil8, R.drawable.profil9, R.drawable.profil10,
                R.drawable.profil11, R.drawable.profil12, R.drawable.profil13, R.drawable.profil14,
                R.drawable.profil15, R.drawable.profil16, R.drawable.profil17, R.drawable.profil18,
                R.drawable.profil20, R.drawable.profil21, R.drawable.profil22, R.drawable.profil23,
                R.drawable.profil24, R.drawable.profil25, R.drawable.profil26, R.drawable.profil27,
                R.drawable.profil28, R.drawable.profil29, R.drawable.profil30, R.drawable.profil31,
                R.drawable.profil32, R.drawable.profil33, R.drawable.profil34,
                R.drawable.profil1, R.drawable.profil2, R.drawable.profil3, R.drawable.profil4,
                R.drawable.profil5
        );

        // postValue hands the list to the main thread, so getValue can still return null right
        // after construction, until the main thread has run the post.
        avatarIds.postValue(allAvatars);
    }

    @Override
    public final void onCleared() {
        // shutdown lets tasks already queued finish but rejects new ones, so a later execute call
        // would throw RejectedExecutionException.
        executor.shutdown();
    }

}
