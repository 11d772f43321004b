package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Background tasks a screen started, so they can all be cancelled when it goes away.
 */
public final class TaskRegistry {

    private final List<Future<?>> tasks = new ArrayList<>();

    public synchronized void add(Future<?> task) {
        if (task != null) tasks.add(task);
    }
}
