package app.ui;

/**
 * Process-wide access point of the watch history shown on the films and history cards. The
 * long-press tooltips touch it before they ask (TaskRunnable2 kind 13) whether the item was
 * watched, so it exists before the first check.
 */
public final class WatchHistoryRepository {
    private static volatile WatchHistoryRepository instance;

    private WatchHistoryRepository() {
    }

    public static WatchHistoryRepository getInstance() {
        WatchHistoryRepository local = instance;
        if (local == null) {
            synchronized (WatchHistoryRepository.class) {
                local = instance;
                if (local == null) {
                    local = new WatchHistoryRepository();
                    instance = local;
                }
            }
        }
        return local;
    }
}
