package app.futures;

/** Where an asynchronous job stands. */
public enum PendingState {
    PENDING, RUNNING, DONE, CANCELLED
}
