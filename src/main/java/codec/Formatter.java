package codec;

import java.util.concurrent.Executors;

import handle.Handle;

/** The registry's shared new-thread scheduler: each task gets a fresh thread. */
public final class Formatter extends Handle {
    public Formatter() {
        super(Executors.newCachedThreadPool());
    }
}
