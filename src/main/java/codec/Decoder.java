package codec;

import java.util.concurrent.Executors;

import handle.Handle;

/** The registry's shared computation scheduler: one thread per processor. */
public final class Decoder extends Handle {
    public Decoder() {
        super(Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors())));
    }
}
