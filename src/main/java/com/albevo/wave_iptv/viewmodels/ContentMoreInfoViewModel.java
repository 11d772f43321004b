/*
 * Holds the state for a content details screen, covering details, cast, similar items, trailer,
 * favorite flag, reviews and rating, with a ContentRepository created per view model. Requests are
 * guarded in two ways: a counter whose current value marks the latest request, checked by
 * isCurrentRequest, and a list of pending futures that cancelPendingRequests cancels. onCleared
 * bumps the counter, cancels the pending futures and stops the repository's executor.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import repository.ContentRepository;

import app.ui.ResultCallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ContentMoreInfoViewModel extends AndroidViewModel {

    public final ContentRepository contentRepository;

    public final MutableLiveData detailsState = new MutableLiveData();

    public final MutableLiveData castState = new MutableLiveData();

    public final MutableLiveData similarState = new MutableLiveData();

    public final MutableLiveData trailerState = new MutableLiveData();

    public final MutableLiveData isFavorite = new MutableLiveData(false);

    public final MutableLiveData reviewsState = new MutableLiveData();

    public final MutableLiveData ratingState = new MutableLiveData();

    public final AtomicLong requestCounter = new AtomicLong(0);

    public final CopyOnWriteArrayList<CompletableFuture<?>> pendingRequests = new CopyOnWriteArrayList<>();

    public ContentMoreInfoViewModel(Application application) {
        super(application);
        contentRepository = new ContentRepository(application);
    }


    @Override
    public final void onCleared() {
        // The counter goes up first, so any result that arrives later for an older id fails
        // isCurrentRequest.
        requestCounter.incrementAndGet();
        cancelPendingRequests();
        // shutdownNow interrupts running tasks and drops queued ones, unlike shutdown.
        contentRepository.executor.shutdownNow();
    }

    public final void cancelPendingRequests() {
        for (CompletableFuture<?> future : pendingRequests) {
            // For a CompletableFuture, cancel completes it with a CancellationException; the true
            // argument does not interrupt running work.
            if (future != null && !future.isDone()) future.cancel(true);
        }
        // The list iterates over a snapshot, so futures added or removed during the loop cause no
        // ConcurrentModificationException.
        pendingRequests.clear();
    }

    public final boolean isCurrentRequest(long requestId) {
        // Example: after three requests the counter is 3, so request id 2 returns false and only
        // id 3 counts as current.
        return requestCounter.get() == requestId;
    }

    public final void trackRequest(CompletableFuture<?> future) {
        pendingRequests.add(future);
        // The callback is built with this view model and the same future, and it runs however the
        // future completes, including on cancellation.
        future.whenComplete(new ResultCallback(this, future, 3));
    }

}
