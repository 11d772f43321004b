package reactive;

import disposal.Handle;

/** Receiver of a piece of work's outcome: subscribed, then completed or failed. */
public interface CompletionListener {
    void onSubscribe(Handle handle);

    void onComplete();

    void onError(Throwable error);
}
