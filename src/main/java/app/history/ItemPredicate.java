package app.history;

/** Callback on one list item (a click or a page request); true when handled. */
public interface ItemPredicate {
    boolean matches(Object item);
}
