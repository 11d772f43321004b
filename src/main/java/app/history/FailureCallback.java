package app.history;

/** Receives the error of a failed load. */
public interface FailureCallback {

    void accept(Object error);
}
