/*
 * Hands a Single's outcome to downstream on a scheduler: onSuccess or onError stores the result
 * and schedules this object, whose run delivers it. The inherited reference holds the upstream
 * subscription, then the scheduled task, so dispose cancels whichever is current.
 */
package app.rx.operators;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/** Delivers the value or the failure to downstream on the given scheduler (the main thread). */
public final class ObserveOnSource extends AtomicReference<Disposable> implements SingleObserver<Object>, Disposable, Runnable {
    public final SingleObserver<Object> downstream;
    public final Scheduler scheduler;
    public Object value;
    public Throwable error;

    @SuppressWarnings("unchecked")
    public ObserveOnSource(SingleObserver<?> downstream, Scheduler scheduler) {
        this.downstream = (SingleObserver<Object>) downstream;
        this.scheduler = scheduler;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Only the first subscription is kept; downstream receives this object as its handle.
        if (DisposableHelper.setOnce(this, d)) {
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onSuccess(Object result) {
        value = result;
        // The result is stored before scheduling so run sees it; replace does not dispose the
        // finished upstream.
        DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        DisposableHelper.replace(this, scheduler.scheduleDirect(this));
    }

    @Override
    public void run() {
        // A set error wins; otherwise the stored value goes out.
        if (error != null) {
            downstream.onError(error);
        } else {
            downstream.onSuccess(value);
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }
}
