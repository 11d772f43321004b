package app.ui;

/**
 * Lets callers ask an item whether it is selected.
 */
public interface Selectable {
	boolean isSelected();

	/** False while the adapter still prepares its rows; focus waits for it. */
	boolean isReady();
}
