/*
 * An immutable pair of long values, start and end, set once in the constructor.
 */
package app.ui;

public final class LongPair {
    public final long end;
    public final long start;

    public LongPair(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
