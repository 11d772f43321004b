package app.ui;

/**
 * Lets callers ask an item whether it is selected.
 */
public interface Selectable {
	boolean isSelected();
}
