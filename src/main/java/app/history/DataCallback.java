package app.history;

/** Receives the data of a finished load. */
public interface DataCallback {

    void accept(Object value);
}
