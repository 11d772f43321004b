package app.ui;

import java.util.List;

/** Receives three lists in a single call. */
public interface TripleListCallback {
    /**
     * Channels, movies and series arrive in one call instead of three separate callbacks.
     */
    void accept(List channels, List movies, List series);
}
