package app.ui;

import java.util.concurrent.Callable;

/** Wraps a step for a background source; kind 29 returns what the wrapped callable computes. */
public final class DispatchConsumer implements Callable<Object> {
    public final Object target;
    public final int kind;

    public DispatchConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 29:
                return ((Callable<?>) target).call();
            default:
                return null;
        }
    }
}
