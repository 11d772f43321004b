/*
 * Runs a Callable when scheduled and reports its result to a SingleObserver: a non-null value goes
 * to onSuccess, a null result or a thrown failure to onError. If the task is disposed before run
 * starts, the call is skipped.
 */
package app.rx.operators;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;

import java.util.concurrent.Callable;

/**
 * Runs the source where it is scheduled and hands its value (or its failure) downstream.
 * resource holds the scheduled work, so disposing the task cancels it.
 */
public final class SubscribeTask implements Runnable, Disposable {
    public final SingleObserver<Object> downstream;
    public final Callable<?> source;
    public final SequentialDisposable resource = new SequentialDisposable();

    @SuppressWarnings("unchecked")
    public SubscribeTask(SingleObserver<?> downstream, Callable<?> source) {
        this.downstream = (SingleObserver<Object>) downstream;
        this.source = source;
    }

    @Override
    public void run() {
        if (resource.isDisposed()) {
            return;
        }
        Object value;
        try {
            value = source.call();
            // A null result becomes a NullPointerException, so downstream never receives a null
            // value.
            if (value == null) {
                throw new NullPointerException("The callable returned a null value");
            }
        } catch (Throwable t) {
            // Fatal errors such as VirtualMachineError are rethrown instead of being passed to
            // onError.
            Exceptions.throwIfFatal(t);
            downstream.onError(t);
            return;
        }
        // Called outside the try, so an exception thrown by downstream's onSuccess is not reported
        // to its onError.
        downstream.onSuccess(value);
    }

    @Override
    public void dispose() {
        resource.dispose();
    }

    @Override
    public boolean isDisposed() {
        return resource.isDisposed();
    }
}
