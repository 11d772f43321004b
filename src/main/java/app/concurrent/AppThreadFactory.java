package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory for the app's own executors. Kind 1 names BackgroundExecutor threads, kind 2 the
 * surface hot-swap probe thread; both are daemon threads.
 */
public final class AppThreadFactory implements ThreadFactory {
    private final int kind;
    private final AtomicInteger count = new AtomicInteger();

    public AppThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name = (kind == 2 ? "HotSwapProbe-" : "BackgroundExecutor-") + count.incrementAndGet();
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
