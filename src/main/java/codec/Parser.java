package codec;

import java.util.concurrent.Executors;

import handle.Handle;

/** The registry's shared single-thread scheduler: tasks run one after another. */
public final class Parser extends Handle {
    public Parser() {
        super(Executors.newSingleThreadExecutor());
    }
}
