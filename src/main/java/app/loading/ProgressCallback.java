package app.loading;

/**
 * Work step of the import screen that runs on a worker thread (run) and reports the chosen list
 * item back to the screen.
 */
public interface ProgressCallback extends Runnable {
    void onItemSelected(int position);
}
