/*
 * Adapts a completion outcome to two callbacks: success runs a Runnable, and failure goes to a
 * Play services OnFailureListener. onSubscribe ignores the handle, so this observer cannot cancel
 * the work it watches.
 */
package observers;

import com.google.android.gms.tasks.OnFailureListener;

import disposal.Handle;
import errors.ErrorReporter;
import reactive.CompletionListener;

/** Runs onComplete when the work is done, hands a failure to onError. */
public final class ActionObserver implements CompletionListener {
    public final Runnable onComplete;
    public final OnFailureListener onError;

    public ActionObserver(Runnable onComplete, OnFailureListener onError) {
        this.onComplete = onComplete;
        this.onError = onError;
    }

    @Override
    public void onSubscribe(Handle handle) {
    }

    @Override
    public void onComplete() {
        // An exception from the success callback is reported here rather than thrown back into the
        // code that signalled completion.
        try {
            onComplete.run();
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    @Override
    public void onError(Throwable error) {
        // OnFailureListener takes an Exception, so other throwables are wrapped in a
        // RuntimeException.
        onError.onFailure(error instanceof Exception ? (Exception) error : new RuntimeException(error));
    }
}
