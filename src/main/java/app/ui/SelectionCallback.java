package app.ui;

/** An item picked in a list (playlist chooser and similar). */
public interface SelectionCallback {
    void onSelected(Object item);
}
