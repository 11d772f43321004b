package app.ui;

/** Long-click callback of a list item; true when the click was handled. */
public interface ItemClickCallback {
    boolean onItemLongClick(Object item);
}
