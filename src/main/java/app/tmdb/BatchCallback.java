package app.tmdb;

import java.util.ArrayList;

/**
 * Receives the items of a streamed provider list one batch at a time, with the number of items
 * read so far.
 */
public interface BatchCallback {
    void onBatch(int count, ArrayList items);
}
