package androidx.recyclerview.widget;

/**
 * Pending focus request of a list row: the row's item id (b) and the ids of the views to try, in
 * order (c, an int[]).
 */
public final class PendingRowFocus {
    public final Object c;
    public final long b;

    public PendingRowFocus(Object c, long b) {
        this.c = c;
        this.b = b;
    }
}
