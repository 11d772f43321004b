package codec;

import java.util.concurrent.Executors;

import handle.Handle;

/** The registry's shared I/O scheduler: threads are created as needed and reused. */
public final class Encoder extends Handle {
    public Encoder() {
        super(Executors.newCachedThreadPool());
    }
}
