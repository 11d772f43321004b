/*
 * Loads the wave content for the active profile and playlist. loadWave publishes a loading state,
 * then runs a MatchTask on the ContentMatcher's executor with the filter, view mode and device
 * language taken at call time. The outcome goes to a LoadCallback tagged with the request id. The
 * counter lets newer loads and onCleared mark older ids as stale, and refresh simply repeats
 * loadWave.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.lookup.ContentMatcher;
import repository.MatchTask;

import app.auth.SessionManager;

import app.support2.MatchFilter;
import app.support2.MyWaveUiState;

import viewstate.LoadCallback;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

public class MyWaveViewModel extends AndroidViewModel {

    public final ContentMatcher repository;

    public final SessionManager preferenceManager;

    public final MutableLiveData stateLive = new MutableLiveData();

    public final AtomicLong requestCounter = new AtomicLong(0);

    /**
     * Starts at 1; each load uses the value it has when loadWave is called.
     */
    public int viewMode = 1;

    public MatchFilter filter = MatchFilter.defaults();


    public MyWaveViewModel(Application application) {
        super(application);
        repository = new ContentMatcher(application);
        preferenceManager = SessionManager.getInstance(application);
    }


    @Override
    public final void onCleared() {

        // The counter is bumped before shutdown, so a result still arriving carries an id that is
        // no longer current.
        requestCounter.incrementAndGet();

        // shutdownNow interrupts running match work and drops queued tasks.
        repository.executor.shutdownNow();

    }

    public final void loadWave() {

        long profileId = preferenceManager.getActiveUserId();
        long playlistId = preferenceManager.getActivePlaylistId();
        long requestId = requestCounter.incrementAndGet();
        // postValue allows loadWave to be called from any thread. The loading state starts with
        // two empty lists in the current view mode.
        stateLive.postValue(new MyWaveUiState(true, java.util.Collections.emptyList(), java.util.Collections.emptyList(), viewMode));
        // Local copies are taken here, so changing the filter or view mode later does not affect
        // this request.
        int viewMode = this.viewMode;
        // This gives a BCP 47 tag of the default locale, for example "en-US".
        String languageCode = Locale.getDefault().toLanguageTag();
        MatchFilter initialFilter = this.filter;
        // Example: two quick loads get ids 1 and 2. By the time the first completes, the counter
        // is at 2, and its callback holds the older id.
        CompletableFuture.supplyAsync(new MatchTask(repository,profileId,playlistId,initialFilter,viewMode,languageCode),repository.executor).whenComplete(new LoadCallback(this, requestId));

    }

    /** Loads the wave again with the current filter and view mode. */
    public final void refresh() {
        loadWave();
    }

}
