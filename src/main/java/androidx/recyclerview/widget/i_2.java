package androidx.recyclerview.widget;

/**
 * Pending focus request of a list row: the row's item id (b) and the ids of the views to try, in
 * order (c, an int[]).
 */
public final class i_2 {
    public final Object c;
    public final long b;

    public i_2(Object c, long b) {
        this.c = c;
        this.b = b;
    }
}
