/*
 * Creates named threads in one of two styles, chosen by the mode passed in. Mode 0 names threads
 * "NavigatorWorker-" plus a number starting at 1 and sets priority 4. Any other mode names them
 * "arch_disk_io_" plus a number that starts at 0 for mode 1 and at 1 for every other mode.
 */
package app.ui;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

    public final int mode;
    /**
     * getAndIncrement is atomic, so concurrent calls to newThread get distinct numbers.
     */
    public final AtomicInteger counter;
    public NamedThreadFactory(int i) {
        mode = i;
        switch (i) {
        case 1: // '\001'
            counter = new AtomicInteger(0);
            return;

        default:
            counter = new AtomicInteger(1);
            return;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (mode) {
        default:
            Thread thread = new Thread(runnable);
            thread.setName("arch_disk_io_" + counter.getAndIncrement());
            return thread;

        case 0: // '\0'
            break;
        }
        Thread thread1 = new Thread(runnable, "NavigatorWorker-" + counter.getAndIncrement());
        // Priority 4 is one step below Thread.NORM_PRIORITY.
        thread1.setPriority(4);
        return thread1;
    }
}
