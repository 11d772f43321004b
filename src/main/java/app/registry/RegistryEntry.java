/*
 * Each create call builds a new executor wrapped in a Handle, with the pool shape chosen by kind.
 */
package app.registry;

import java.util.concurrent.Executors;

import handle.Handle;

/** One shared scheduler of the registry: 0 computation, 1 I/O, 2 new thread, 3 single thread. */
public final class RegistryEntry {
    public final int kind;

    public RegistryEntry(int kind) {
        this.kind = kind;
    }

    public Handle create() {
        switch (kind) {
            case 0:
                // One thread per available processor, and at least one.
                return new Handle(Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors())));
            case 3:
                return new Handle(Executors.newSingleThreadExecutor());
            // Kinds 1 and 2, and any other value, all get a cached pool that adds threads as tasks
            // arrive.
            default:
                return new Handle(Executors.newCachedThreadPool());
        }
    }
}
