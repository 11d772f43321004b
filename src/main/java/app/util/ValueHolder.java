package app.util;

/**
 * Mutable state cell of a screen (load or scroll state); kind names which one it is.
 */
public final class ValueHolder {
    public final int kind;
    public volatile int value;

    public ValueHolder(int kind) {
        this.kind = kind;
    }
}
