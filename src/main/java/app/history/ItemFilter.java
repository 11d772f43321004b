package app.history;

/** Callback on one list item (a long click); true when handled. */
public interface ItemFilter {
    boolean matches(Object item);
}
