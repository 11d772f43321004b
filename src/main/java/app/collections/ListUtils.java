package app.collections;

import java.util.List;

/** List helpers. */
public final class ListUtils {
    private ListUtils() {
    }

    /** The n-th element from the end (1 = last). */
    public static Object getFromEnd(int n, List<?> list) {
        return list.get(list.size() - n);
    }
}
