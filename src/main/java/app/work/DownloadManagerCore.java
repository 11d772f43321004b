package app.work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs download tasks one after another on its own thread. */
public final class DownloadManagerCore {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(DownloadTask task) {
        executor.execute(task);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
