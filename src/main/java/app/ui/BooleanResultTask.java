package app.ui;

import java.util.function.Consumer;

/**
 * Hands one boolean answer to a callback on the thread that runs it (posted to the main thread by
 * its senders). The kind only tells the senders apart; every kind delivers the same way.
 */
public final class BooleanResultTask implements Runnable {

    public final int kind;
    public final Consumer callback;
    public final boolean value;

    public BooleanResultTask(Consumer callback, boolean value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        if (this.callback != null) {
            this.callback.accept(Boolean.valueOf(this.value));
        }
    }
}
