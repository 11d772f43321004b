package app.ui;

/**
 * Work waiting for a films row's selection state: bind receives the row's selection controller
 * once it exists (FocusRetryTask2), applyTo the row's focus/selection state. A binder implements
 * the one it is handed to; the other one has nothing to do for it.
 */
public interface ItemBinder {
    default void bind(ListSelectionController controller) {
    }

    default void applyTo(ListItemState state) {
    }
}
