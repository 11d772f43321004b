/*
 * An enum with the single constant SELECTION; its constructor does nothing.
 */
package app.ui;

public enum SelectionState {
    SELECTION;

    SelectionState() {
    }
}
