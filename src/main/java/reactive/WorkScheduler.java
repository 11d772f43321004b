package reactive;

import disposal.Handle;

/** Runs work on some thread; scheduleDirect gives a handle that cancels it. */
public abstract class WorkScheduler {
    public abstract Handle scheduleDirect(Runnable run);
}
