package androidx.leanback.widget;

/** Items source of a grid: creates, adds and removes the item views and answers count, edge and size. */
public interface k_2 {
    /** Creates the view for index, attaches it and returns its size along the main axis. */
    int A(int index, boolean append, Object[] item, boolean disappearingItem);

    /** Number of items. */
    int B();

    /** Edge of the item at index. */
    int C(int index);

    /** Size of the item at index. */
    int E(int index);

    /** Removes the item at index. */
    void G(int index);

    /** Lays out a created item at the given edge. */
    void z(Object item, int index, int length, int rowIndex, int edge);
}
